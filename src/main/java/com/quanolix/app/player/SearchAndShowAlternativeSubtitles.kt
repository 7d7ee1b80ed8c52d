/*
 * Searches for at most ten alternative subtitles for the offline media in one language. It matches
 * on title, id, episode and video file, then shows the results in a picker.
 */
package com.quanolix.app.player

import com.quanolix.app.download.OpenSubtitlesHelper
import com.quanolix.app.download.searchAlternativeSubtitles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerActivity.searchAndShowAlternativeSubtitles(
    info: PlayerViewModel.OfflineMediaInfo,
    langCode: String,
) {
    val candidates = OpenSubtitlesHelper.searchAlternativeSubtitles(
        title = info.title,
        mediaId = info.mediaId,
        season = info.season,
        episode = info.episode,
        language = langCode,
        videoFile = info.videoFile,
        limit = 10,
    )
    // The search runs off the main thread when the caller does so, but building the dialog must
    // happen on Main.
    withContext(Dispatchers.Main) {
        showAlternativeSubtitles(langCode, candidates, info)
    }
}
