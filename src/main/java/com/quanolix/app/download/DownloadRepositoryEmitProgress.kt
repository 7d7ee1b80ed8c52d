/*
 * Builds a JSON status snapshot for one download and pushes it into the WebView page through
 * window.__pulsarDownloadUpdate, if the page defines it. On state-changing statuses it first
 * rebuilds the cached all-downloads JSON from the DAO, leaving out deleted entries, and fills
 * missing metadata from the stored task.
 */
package com.quanolix.app.download

import android.util.Log
import org.json.JSONObject

internal suspend fun DownloadRepository.emitProgress(
    downloadId: String,
    status: String,
    progress: Int,
    downloadedBytes: Long,
    totalBytes: Long,
    error: String? = null,
    title: String? = null,
    type: String? = null,
    posterUrl: String? = null,
    season: Int? = null,
    episode: Int? = null,
    mediaId: String
) {
    // A download already marked deleted gets no further updates, except the DELETED notice itself.
    if (status != "DELETED" && isDeleted(downloadId)) return
    if (status in setOf("COMPLETED", "FAILED", "PAUSED", "CANCELED", "DELETED", "QUEUED")) {
        runCatching {
            // runCatching swallows any DAO or serialization failure, so the previous cache value
            // stays.
            cachedAllDownloadsJson = gson.toJson(dao.getAllDownloads().filterNot { isDeleted(it.downloadId) })
        }
    }

    // We need to know the metadata if it's not provided
    val task = if (title == null || posterUrl == null) dao.getDownloadById(downloadId) else null
    // Caller arguments win. When both title and posterUrl are given, task is null, so type, season
    // and episode come only from the arguments.
    val title = title ?: task?.title
    val posterUrl = posterUrl ?: task?.posterUrl
    val type = type ?: task?.type
    val season = season ?: task?.season
    val episode = episode ?: task?.episode

    val payload = JSONObject().apply {
        put("downloadId", downloadId)
        put("mediaId", mediaId)
        put("status", status)
        put("progress", progress)
        put("downloadedBytes", downloadedBytes)
        put("totalBytes", totalBytes)
        // JSONObject.NULL keeps the key present as a JSON null instead of dropping it.
        put("error", error ?: JSONObject.NULL)
        put("playableUri", getPlayableUri(downloadId))
        getPlayableSubtitleUri(downloadId).takeIf { it.isNotEmpty() }?.let { subtitleUri ->
            put("subtitleUrl", subtitleUri)
            put("subtitleLanguage", "ar")
        }
        // createdAt appears only when the task was loaded above.
        task?.let { put("createdAt", it.createdAt) }
        if (!title.isNullOrBlank()) put("title", title)
        if (!type.isNullOrBlank()) put("mediaType", type)
        if (!posterUrl.isNullOrBlank()) put("posterUrl", posterUrl)
        if (season != null) put("season", season)
        if (episode != null) put("episode", episode)
    }
    
    val jsonStr = payload.toString()
    // Posting runs the script on the WebView's thread; a null webViewRef silently drops the
    // update.
    webViewRef?.post {
        try {
            webViewRef?.evaluateJavascript(
                "if (window.__pulsarDownloadUpdate) { window.__pulsarDownloadUpdate($jsonStr); }",
                null
            )
        } catch (e: Exception) {
            Log.w("DownloadRepository", "Could not emit progress to WebView", e)
        }
    }
}
