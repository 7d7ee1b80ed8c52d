/*
 * Stored playback position and duration in milliseconds, plus save time.
 */
package com.quanolix.app.player

data class SavedPosition(
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
)
