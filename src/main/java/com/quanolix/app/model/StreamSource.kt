/*
 * Holds a quality label and URL for one feed, read by MatchStream.
 */
package com.quanolix.app.model

data class StreamSource(
    val quality: String,
    val url: String
)
