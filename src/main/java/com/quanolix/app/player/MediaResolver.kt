package com.quanolix.app.player

/** Turns a [PlaybackRequest] into a [MediaResolution]. */
interface MediaResolver {
    /**
     * Suspends until resolved. Callers branch on the sealed Success or Failure result.
     */
    suspend fun resolve(request: PlaybackRequest): MediaResolution
}
