/*
 * Holds one download's record: identity, request and media details are fixed, while status,
 * progress, byte counts, file location and error can change.
 */
package com.quanolix.app.download

/**
 * Being a data class gives value equality and copy(); both timestamps default to the construction
 * time in epoch milliseconds.
 */
data class DownloadTaskEntity(
    val downloadId: String,
    val mediaId: String,
    val title: String,
    val type: String,
    val season: Int? = null,
    val episode: Int? = null,
    val quality: String = "1080p",
    var status: String = "QUEUED",
    var progress: Int = 0,
    var downloadedBytes: Long = 0,
    var totalBytes: Long = 0,
    var filePath: String? = null,
    var fileUri: String? = null,
    val url: String,
    val headersJson: String = "{}",
    val posterUrl: String? = null,
    var error: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    var updatedAt: Long = System.currentTimeMillis()
)
