/*
 * Shows a dialog of alternative subtitle candidates for one language. With no candidates it offers
 * only changing language or closing. Otherwise each row lists rank, release name, source, fps and
 * download count. Tapping a row starts a background download through downloadAndApplySubtitle.
 * Closing or cancelling either dialog restarts the controls timeout.
 */
package com.quanolix.app.player

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.quanolix.app.download.OpenSubtitlesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun PlayerActivity.showAlternativeSubtitles(
    langCode: String,
    candidates: List<OpenSubtitlesHelper.SubtitleCandidate>,
    info: PlayerViewModel.OfflineMediaInfo,
) {
    // Results can arrive after the activity starts finishing, so no dialog is shown on a dying
    // window.
    if (isFinishing || isDestroyed) return
    val title = getString(
        com.quanolix.app.R.string.player_switch_subtitle_title,
        languageDisplayLabel(langCode),
    )

    if (candidates.isEmpty()) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(com.quanolix.app.R.string.player_no_alt_subtitles)
            .setNeutralButton(com.quanolix.app.R.string.player_change_language) { _, _ ->
                showSubtitleLanguagePicker()
            }
            .setNegativeButton(com.quanolix.app.R.string.player_close) { _, _ ->
                resetControlsTimeout()
            }
            .setOnCancelListener { resetControlsTimeout() }
            .show()
        return
    }

    val rows = candidates.mapIndexed { i, candidate ->
        buildString {
            append("${i + 1}. ")
            // A star marks candidates matched by video hash, so they stand out in the list.
            if (candidate.matchedByHash) append("★ ")
            append(candidate.releaseName)
            append("\n    ")
            append(candidate.source)
            // For example, fps 23.976 renders as " • 23.98fps". A null fps adds nothing.
            candidate.fps?.let { append(" • ${"%.2f".format(it)}fps") }
            // A count of zero is left out instead of shown as 0.
            if (candidate.downloadCount > 0) append(" • ⬇ ${candidate.downloadCount}")
        }
    }.toTypedArray()

    AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(rows) { _, which ->
            val chosen = candidates[which]
            android.widget.Toast.makeText(
                this,
                com.quanolix.app.R.string.player_downloading_subtitle,
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            // lifecycleScope cancels this download if the activity is destroyed before it
            // finishes.
            lifecycleScope.launch(Dispatchers.IO) { downloadAndApplySubtitle(chosen, info) }
        }
        .setNeutralButton(com.quanolix.app.R.string.player_change_language) { _, _ ->
            showSubtitleLanguagePicker()
        }
        .setNegativeButton(com.quanolix.app.R.string.player_close) { _, _ ->
            resetControlsTimeout()
        }
        .setOnCancelListener { resetControlsTimeout() }
        .show()
}
