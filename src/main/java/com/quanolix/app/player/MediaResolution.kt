/*
 * Holds a resolver's outcome: either resolved media or a playback failure.
 */
package com.quanolix.app.player

sealed interface MediaResolution {
    data class Success(val media: ResolvedMedia) : MediaResolution
    data class Failure(val failure: PlaybackFailure) : MediaResolution
}
