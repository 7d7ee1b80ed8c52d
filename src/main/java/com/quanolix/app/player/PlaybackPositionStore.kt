package com.quanolix.app.player

/**
 * Persistent, per-video resume positions.
 */
interface PlaybackPositionStore {
    /**
     * Never returns null, so callers get a SavedPosition even for unknown keys.
     */
    fun load(mediaKey: String, legacyPath: String? = null): SavedPosition
    fun save(mediaKey: String, positionMs: Long, durationMs: Long)
    fun clear(mediaKey: String)
}
