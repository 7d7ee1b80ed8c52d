/*
 * These are the failure categories assigned by PlaybackFailure.from, with UNKNOWN catching
 * unmatched codes.
 */
package com.quanolix.app.player

enum class PlaybackFailureKind {
    MISSING_FILE,
    UNREADABLE_FILE,
    INCOMPLETE_FILE,
    CORRUPT_FILE,
    UNSUPPORTED_CODEC,
    DRM,
    SOURCE_UNAVAILABLE,
    UNKNOWN,
}
