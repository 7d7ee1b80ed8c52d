/*
 * Fetches a subtitle from a URL on the IO dispatcher and gunzips it when the URL ends in .gz. It
 * then normalizes it for the given language and delay, keeping the timing rate at 1.0, and returns
 * UTF-8 text or null.
 */
package com.quanolix.app.download

import android.util.Log
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OpenSubtitlesHelper.downloadDirectSubtitleText(
    downloadUrl: String,
    language: String,
    delayMs: Long,
): String? = withContext(Dispatchers.IO) {
    if (downloadUrl.isBlank()) return@withContext null
    try {
        val response = OpenSubtitlesHelper.client.newCall(buildSubtitleDownloadRequest(downloadUrl)).execute()
        if (!response.isSuccessful) { response.close(); return@withContext null }
        val body = response.body ?: return@withContext null
        val bytes = body.byteStream().use { raw ->
            val stream = if (downloadUrl.endsWith(".gz", ignoreCase = true)) GZIPInputStream(raw) else raw
            stream.use { it.readBytes() }
        }
        val normalized = normalizeSubtitleText(bytes, language, 1.0, delayMs)
        // Null is returned when the normalized text is empty or only whitespace, so callers never
        // receive blank subtitles.
        String(normalized, Charsets.UTF_8).takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        Log.w("OpenSubtitlesHelper", "Failed direct subtitle fetch: ${e.message}")
        null
    }
}
