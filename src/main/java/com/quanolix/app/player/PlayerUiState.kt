/*
 * Holds one immutable snapshot of the player screen's state, and its derived properties turn the
 * flags into what the screen shows: a spinner, a retry option or a quality choice.
 */
package com.quanolix.app.player

data class PlayerUiState(
    val mediaKey: String = "",
    val title: String = "",
    val qualityLabel: String? = null,
    val isStreaming: Boolean = false,
    val isLoading: Boolean = false,
    val isReady: Boolean = false,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val isEnded: Boolean = false,
    val isStuck: Boolean = false,
    val isScrubbing: Boolean = false,
    val durationMs: Long = 0L,
    val failure: PlaybackFailure? = null,
    val subtitleTracks: List<TrackOption> = emptyList(),
    val audioTracks: List<TrackOption> = emptyList(),
    val videoTracks: List<TrackOption> = emptyList(),
    val subtitlesEnabled: Boolean = false,
    val playbackSpeed: Float = 1.0f,
) {
    /**
     * A failure hides the spinner even while loading or buffering.
     */
    val showLoading: Boolean
        get() = (isLoading || isBuffering) && failure == null

    val canRetry: Boolean
        get() = failure != null || isStuck

    /**
     * Labels are deduplicated, so two tracks with the same label offer no choice.
     */
    val hasVideoQualityChoices: Boolean
        get() = videoTracks.distinctBy { it.label }.size > 1
}
