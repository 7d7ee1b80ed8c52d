/*
 * Retimes a subtitle file to its video, trying a sibling reference subtitle first and falling back
 * to aligning with the audio, then reports the result on the main thread.
 */
package com.quanolix.app.player

import com.quanolix.app.download.AudioSubtitleSyncer
import com.quanolix.app.download.ReferenceSubtitleSyncer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PlayerActivity.runAudioAutoSync(
    videoFile: File,
    srtFile: File,
) {
    var applied = false
    var message = ""
    val refFile = File(videoFile.parentFile, videoFile.nameWithoutExtension + ".ref.srt")
    // For movie.mkv this is movie.ref.srt in the same folder, and reference files of 64 bytes or
    // fewer are ignored.
    if (refFile.exists() && refFile.length() > 64) {
        val refRes =
            ReferenceSubtitleSyncer.syncToReference(
                refFile.readText(Charsets.UTF_8),
                srtFile,
            )
        // A confident but unapplied result keeps its message, which skips the audio fallback.
        if (refRes.applied || refRes.confidenceZ >= 3.5) {
            applied = refRes.applied
            message = refRes.message
        }
    }
    if (!applied && message.isBlank()) {
        val audioRes = AudioSubtitleSyncer.syncSubtitleToVideo(videoFile, srtFile)
        applied = audioRes.applied
        message = audioRes.message
    }
    withContext(Dispatchers.Main) {
        reportAudioSyncResult(applied, srtFile, message)
    }
}
