/*
 * Pairs a subtitle candidate with its numeric ranking score.
 */
package com.quanolix.app.download

internal data class ScoredCandidate(
    val score: Double,
    val candidate: OpenSubtitlesHelper.SubtitleCandidate,
)
