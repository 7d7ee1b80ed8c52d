/*
 * Supplies PlaybackEngine instances through one method, so a lambda can implement it.
 */
package com.quanolix.app.player

fun interface PlaybackEngineFactory {
    fun create(): PlaybackEngine
}
