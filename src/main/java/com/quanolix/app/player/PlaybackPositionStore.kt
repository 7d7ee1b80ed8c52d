package com.quanolix.app.player

/**
 * Persistent, per-video resume positions.
 */
interface PlaybackPositionStore {
    /**
     * Returns null for a key with no stored position.
     */
    fun load(mediaKey: String, legacyPath: String? = null): SavedPosition?
    fun save(mediaKey: String, positionMs: Long, durationMs: Long)
    fun clear(mediaKey: String)
}
