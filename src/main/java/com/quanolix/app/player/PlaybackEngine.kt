package com.quanolix.app.player

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks

/**
 * The playback engine behind the player screen. The only Media3 player type
 * it exposes is [Player].
 */
interface PlaybackEngine {

    /**
     * Callers that need the Media3 player see only the Player interface.
     */
    val player: Player

    var listener: Listener?

    fun prepare(media: ResolvedMedia, startPositionMs: Long)
    fun play()
    fun pause()
    fun seekTo(positionMs: Long)
    fun release()

    /** Select a specific track of [type] by group index and track index. */
    fun selectTrack(type: Int, groupIndex: Int, trackIndex: Int)
    fun setTrackTypeEnabled(type: Int, enabled: Boolean)
    fun clearTrackOverride(type: Int)

    fun setPlaybackSpeed(speed: Float)
    val playbackSpeed: Float

    val isPlaying: Boolean
    val playWhenReady: Boolean
    val playbackState: Int
    val currentPosition: Long
    val bufferedPosition: Long
    val duration: Long

    /**
     * Every callback has an empty default, so implementers override only the events they handle.
     */
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onTracksChanged(tracks: Tracks) {}
        fun onPlayerError(error: PlaybackException) {}

        /** Called when the playback position jumps. */
        fun onPositionDiscontinuity(reason: Int) {}
    }
}
