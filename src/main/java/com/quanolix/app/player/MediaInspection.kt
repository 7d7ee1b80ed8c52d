package com.quanolix.app.player

/** Result of a pre-play [MediaFileInspector.inspect] call. */
sealed interface MediaInspection {
    /** The file looks structurally complete and matches a recognized container. */
    data class Valid(
        val container: MediaContainer,
        val sizeBytes: Long,
    ) : MediaInspection

    /** The file failed inspection; [kind] classifies the failure and [detail] describes it. */
    data class Invalid(
        val kind: PlaybackFailureKind,
        val detail: String,
    ) : MediaInspection
}
