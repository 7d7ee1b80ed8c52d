/*
 * Downloads the chosen candidate into the media's subtitle file, then hands the success flag to
 * applySubtitleSwitch.
 */
package com.quanolix.app.player

import com.quanolix.app.download.OpenSubtitlesHelper
import com.quanolix.app.download.downloadCandidateToFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerActivity.downloadAndApplySubtitle(
    chosen: OpenSubtitlesHelper.SubtitleCandidate,
    info: PlayerViewModel.OfflineMediaInfo,
) {
    val ok = OpenSubtitlesHelper.downloadCandidateToFile(
        chosen,
        info.videoFile,
        info.subtitleFile,
    )
    // The download runs on the caller's dispatcher (IO when launched from the picker). Toasts and
    // view-model reloads need the main thread.
    withContext(Dispatchers.Main) {
        applySubtitleSwitch(ok, info)
    }
}
