/*
 * Immutable playable item: URI, optional subtitle track details, quality label, byte size (default
 * 0) and offline flag (default true).
 */
package com.quanolix.app.player

data class ResolvedMedia(
    val mediaId: String,
    val title: String,
    val uri: String,
    val subtitleUri: String? = null,
    val subtitleMimeType: String? = null,
    val subtitleLanguage: String? = null,
    val subtitleLabel: String? = null,
    val qualityLabel: String? = null,
    val sizeBytes: Long = 0L,
    val isOffline: Boolean = true
)
