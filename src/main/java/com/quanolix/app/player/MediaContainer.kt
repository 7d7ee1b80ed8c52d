package com.quanolix.app.player

/**
 * Enumerates four media container formats plus an UNKNOWN value.
 */
enum class MediaContainer {
    MP4, MPEG_TS, MATROSKA, AVI, UNKNOWN,
}
