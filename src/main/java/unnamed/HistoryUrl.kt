package unnamed

/**
 * One row of the browser_rul table.
 */
class HistoryUrl(val id: Int, val url: String)
