/*
 * Reports an audio-sync attempt. When applied, it reloads the adjusted SRT and shows a long
 * check-marked toast. Otherwise it shows the message briefly, or a default text when the message
 * is blank.
 */
package com.quanolix.app.player

internal fun PlayerActivity.reportAudioSyncResult(
    applied: Boolean,
    srtFile: java.io.File,
    message: String,
) {
    if (applied) {
        viewModel.reloadSubtitle(srtFile)
        android.widget.Toast.makeText(this, "✓ $message", android.widget.Toast.LENGTH_LONG).show()
    } else {
        android.widget.Toast.makeText(
            this,
            message.ifBlank { "Already in sync" },
            android.widget.Toast.LENGTH_SHORT,
        ).show()
    }
}
