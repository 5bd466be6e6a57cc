package com.alrilio.downloader.videodownloader.videofinder

/**
 * One found video: its page, its file URL and what the quality dialog shows of it. A video split
 * into pieces (isPiece) lists the piece URLs in allPieces.
 */
class VideoBean(
    var pageUrl: String?,
    var videoUrl: String?,
    var videoSize: Long,
    var videoLength: Int,
    var videoThumb: String?,
    var videoTitle: String?,
    var videoDesc: String?,
    var quality: String?,
    var isPiece: Boolean,
    var mimeType: String?,
    var allPieces: MutableList<String>?
)
