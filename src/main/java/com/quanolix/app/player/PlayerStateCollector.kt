/*
 * Wraps the activity as a FlowCollector, so each emitted PlayerUiState goes straight to render.
 */
package com.quanolix.app.player

import kotlinx.coroutines.flow.FlowCollector

internal class PlayerStateCollector(
    private val activity: PlayerActivity,
) : FlowCollector<PlayerUiState> {
    override suspend fun emit(value: PlayerUiState) = activity.render(value)
}
