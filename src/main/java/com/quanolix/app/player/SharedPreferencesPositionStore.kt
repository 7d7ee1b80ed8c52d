/*
 * Persists playback positions per media key in a private SharedPreferences file, with three
 * prefixed entries for position, duration and update time. load reads this file first and falls
 * back to an older file, keyed by a path hash, only when no position entry exists; save and clear
 * write synchronously with commit.
 */
package com.quanolix.app.player

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesPositionStore(context: Context) : PlaybackPositionStore {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val legacyPrefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)

    override fun load(mediaKey: String, legacyPath: String?): SavedPosition? {
        val key = key(mediaKey)
        // MISSING (Long.MIN_VALUE) separates an absent entry from a stored 0, so a saved position
        // of 0 returns here instead of falling back.
        val positionMs = prefs.getLong(PREFIX_POSITION + key, MISSING)
        if (positionMs != MISSING) {
            return SavedPosition(
                positionMs = positionMs,
                durationMs = prefs.getLong(PREFIX_DURATION + key, 0L),
                updatedAt = prefs.getLong(PREFIX_UPDATED + key, 0L)
            )
        }

        if (legacyPath.isNullOrBlank()) return null
        // The legacy entry holds only a position; zero or negative counts as absent, and duration
        // and timestamp come back as 0.
        val legacyPositionMs = legacyPrefs.getLong("pos_${legacyPath.hashCode()}", -1L)
        return legacyPositionMs.takeIf { it > 0L }?.let {
            SavedPosition(positionMs = it, durationMs = 0L, updatedAt = 0L)
        }
    }

    override fun save(mediaKey: String, positionMs: Long, durationMs: Long) {
        val key = key(mediaKey)
        // Negative inputs are clamped to 0; commit blocks until the write finishes.
        prefs.edit()
            .putLong(PREFIX_POSITION + key, positionMs.coerceAtLeast(0L))
            .putLong(PREFIX_DURATION + key, durationMs.coerceAtLeast(0L))
            .putLong(PREFIX_UPDATED + key, System.currentTimeMillis())
            .commit()
    }

    override fun clear(mediaKey: String) {
        val key = key(mediaKey)
        prefs.edit()
            .remove(PREFIX_POSITION + key)
            .remove(PREFIX_DURATION + key)
            .remove(PREFIX_UPDATED + key)
            .commit()
    }

    /**
     * Every blank key shares the single "unknown" slot.
     */
    private fun key(mediaKey: String): String =
        mediaKey.ifBlank { "unknown" }

    companion object {
        const val PREFS_NAME = "pulsar_playback_positions"
        const val LEGACY_PREFS_NAME = "pulsar_player_prefs"
        private const val MISSING = Long.MIN_VALUE
        private const val PREFIX_POSITION = "pos_v2_"
        private const val PREFIX_DURATION = "dur_v2_"
        private const val PREFIX_UPDATED = "upd_v2_"
    }
}
