package com.quanolix.app.download

import android.util.Log
import java.io.File
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns true only when destFile ends up non-empty. Any exception is logged and reported as
 * false.
 */
internal suspend fun OpenSubtitlesHelper.downloadCandidateToFile(
    candidate: OpenSubtitlesHelper.SubtitleCandidate,
    videoFile: File,
    destFile: File,
): Boolean = withContext(Dispatchers.IO) {
    try {
        val response = client.newCall(buildSubtitleDownloadRequest(candidate.downloadUrl)).execute()
        if (!response.isSuccessful) { response.close(); return@withContext false }
        
        val body = response.body ?: return@withContext false
        // Only a ".gz" suffix on the URL triggers gunzip. A compressed body served from another
        // URL is passed on still compressed. Closing the raw stream also covers the gzip wrapper.
        val bytes = body.byteStream().use { raw ->
            if (candidate.downloadUrl.endsWith(".gz", ignoreCase = true)) {
                GZIPInputStream(raw).use { it.readBytes() }
            } else {
                raw.readBytes()
            }
        }
        if (bytes.isEmpty()) return@withContext false

        // Rescale timings only when the subtitle and video frame rates are close but not equal
        val videoFps = detectVideoFps(videoFile)
        val candidateFps = candidate.fps
        var ratio = 1.0
        if (videoFps != null && candidateFps != null) {
            // Example: 25.0 / 23.976 ≈ 1.0427, inside the band, so timings are scaled. Equal
            // rates, or ratios outside 0.9..1.1, keep 1.0.
            val candidateRatio = candidateFps / videoFps
            if (candidateRatio in 0.9..1.1 && kotlin.math.abs(candidateRatio - 1.0) > 0.0005) {
                ratio = candidateRatio
            }
        }
        val normalized = normalizeSubtitleText(bytes, candidate.language, ratio, 0L)
        if (normalized.isEmpty()) return@withContext false
        
        destFile.parentFile?.takeIf { !it.exists() }?.mkdirs()
        // The text goes to a sibling temp file first, so a write that throws leaves any existing
        // destFile untouched.
        val tmp = File(destFile.parentFile, "${destFile.name}.switch.tmp")
        tmp.outputStream().use { it.write(normalized) }
        
        if (tmp.exists() && tmp.length() > 0L) {
            if (destFile.exists()) destFile.delete()
            // If the rename fails, the bytes are written to destFile directly and the temp file is
            // removed.
            if (!tmp.renameTo(destFile)) {
                destFile.writeBytes(normalized)
                tmp.delete()
            }
        }
        destFile.exists() && destFile.length() > 0L
    } catch (e: Exception) {
        Log.w("OpenSubtitlesHelper", "Failed to download candidate ${candidate.releaseName}", e)
        false
    }
}
