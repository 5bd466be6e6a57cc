/*
 * Listener interface with one method for each edge of the pull.
 */
package unnamed;

/**
 * Called by BounceLayout once a released pull has settled on the header (refresh) or the footer
 * (load more).
 */
public interface BounceCallback {
    void startRefresh();

    void startLoadingMore();
}
