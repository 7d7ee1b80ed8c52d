/*
 * Turns a Media3 PlaybackException into an app-level failure record by sorting its error code into
 * a PlaybackFailureKind, while keeping the raw code, its name, the message and the exception
 * itself. A second factory builds a failure from a kind and free-text detail alone, leaving the
 * code at 0 and the name and cause null.
 */
package com.quanolix.app.player

import androidx.media3.common.PlaybackException

data class PlaybackFailure(
    val kind: PlaybackFailureKind,
    val errorCode: Int = 0,
    val errorCodeName: String? = null,
    val technicalDetail: String? = null,
    val cause: Throwable? = null,
) {
    companion object {
        fun from(exception: PlaybackException): PlaybackFailure {
            // The specific codes are matched first and the when takes the first branch that
            // matches, so an I/O code such as ERROR_CODE_IO_FILE_NOT_FOUND becomes MISSING_FILE
            // rather than SOURCE_UNAVAILABLE from the range branch below.
            val kind = when (exception.errorCode) {
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ->
                    PlaybackFailureKind.MISSING_FILE
                PlaybackException.ERROR_CODE_IO_NO_PERMISSION ->
                    PlaybackFailureKind.UNREADABLE_FILE
                PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE ->
                    PlaybackFailureKind.INCOMPLETE_FILE
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> PlaybackFailureKind.CORRUPT_FILE
                // Decoder setup faults and decoding faults all map to one kind.
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
                PlaybackException.ERROR_CODE_DECODING_FAILED,
                PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
                PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> PlaybackFailureKind.UNSUPPORTED_CODEC
                // DRM error codes (6xxx).
                in 6000 until 7000 ->
                    PlaybackFailureKind.DRM
                // Remaining I/O error codes (2xxx).
                in 2000 until 3000 ->
                    PlaybackFailureKind.SOURCE_UNAVAILABLE
                else -> PlaybackFailureKind.UNKNOWN
            }

            // The cause keeps the original exception so its stack trace stays reachable.
            return PlaybackFailure(
                kind = kind,
                errorCode = exception.errorCode,
                errorCodeName = exception.errorCodeName,
                technicalDetail = exception.message,
                cause = exception,
            )
        }

        fun of(kind: PlaybackFailureKind, detail: String): PlaybackFailure =
            PlaybackFailure(kind = kind, technicalDetail = detail)
    }
}
