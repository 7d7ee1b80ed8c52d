package com.quanolix.app.player

/**
 * A single selectable audio/video/text track, flattened out of the player's
 * track-group tree.
 */
data class TrackOption(
    /** One of the [C] track types (audio/video/text). */
    val type: Int,
    val groupIndex: Int,
    val trackIndex: Int,
    /** Human label — resolution, or language name, or a numbered fallback. */
    val label: String,
    /** BCP-47 language code when the stream declares one. */
    val language: String?,
    val isSelected: Boolean,
    val isDefault: Boolean,
    /** Frame height when the format declares a positive one; null otherwise. */
    val height: Int? = null,
)
