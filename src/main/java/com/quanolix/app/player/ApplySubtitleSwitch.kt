/*
 * Reports the result of a subtitle swap. On success it reloads the new subtitle file into the view
 * model and shows a long toast. On failure it shows only a failure toast. Either way it restarts
 * the controls timeout.
 */
package com.quanolix.app.player

internal fun PlayerActivity.applySubtitleSwitch(
    ok: Boolean,
    info: PlayerViewModel.OfflineMediaInfo,
) {
    if (ok) {
        viewModel.reloadSubtitle(info.subtitleFile)
        android.widget.Toast.makeText(
            this, com.quanolix.app.R.string.player_subtitle_switched, android.widget.Toast.LENGTH_LONG
        ).show()
    } else {
        android.widget.Toast.makeText(
            this, com.quanolix.app.R.string.player_subtitle_switch_failed, android.widget.Toast.LENGTH_LONG
        ).show()
    }
    resetControlsTimeout()
}
