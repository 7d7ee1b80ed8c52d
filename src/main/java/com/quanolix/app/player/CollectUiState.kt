/*
 * Feeds each UI state from the view model into the activity's render through PlayerStateCollector.
 */
package com.quanolix.app.player

internal suspend fun PlayerActivity.collectUiState() {
    viewModel.uiState.collect(PlayerStateCollector(this))
}
