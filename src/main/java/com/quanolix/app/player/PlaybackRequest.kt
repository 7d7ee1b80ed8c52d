package com.quanolix.app.player

data class PlaybackRequest(
    val mediaKey: String,
    val mediaId: String,
    val title: String,
    val offlinePath: String? = null,
    val subtitlePath: String? = null,
    val expectedBytes: Long = 0L,
    val qualityLabel: String? = null,
    // Remote stream URL; null or blank means offline playback.
    val streamUrl: String? = null,
    // Optional start position.
    val startPositionMs: Long? = null,
    // Season/episode of the item, if any.
    val season: Int? = null,
    val episode: Int? = null,
) {
    /**
     * A blank streamUrl already counts as offline, before sanitized() turns it into null.
     */
    val isOffline: Boolean get() = streamUrl.isNullOrBlank()

    // Media key plus the source (stream URL, else offline path).
    val identity: String get() = "$mediaKey|${streamUrl ?: offlinePath.orEmpty()}"

    /**
     * Returns a copy with blank keys and title replaced by fallbacks and blank
     * optional strings turned into nulls.
     */
    fun sanitized(): PlaybackRequest {
        // Each key falls back to the other first. If only mediaId is set, mediaKey becomes
        // mediaId; "unknown" is used only when both are blank.
        val safeMediaKey = mediaKey.ifBlank { mediaId.ifBlank { "unknown" } }
        val safeMediaId = mediaId.ifBlank { mediaKey.ifBlank { "unknown" } }
        val safeTitle = title.ifBlank { "Unknown" }
        val safeOfflinePath = offlinePath?.takeIf { it.isNotBlank() }
        val safeSubtitlePath = subtitlePath?.takeIf { it.isNotBlank() }
        val safeStreamUrl = streamUrl?.takeIf { it.isNotBlank() }
        val safeQualityLabel = qualityLabel?.takeIf { it.isNotBlank() }
        // expectedBytes, startPositionMs, season and episode are copied unchanged.
        return copy(
            mediaKey = safeMediaKey,
            mediaId = safeMediaId,
            title = safeTitle,
            offlinePath = safeOfflinePath,
            subtitlePath = safeSubtitlePath,
            qualityLabel = safeQualityLabel,
            streamUrl = safeStreamUrl,
        )
    }
}
