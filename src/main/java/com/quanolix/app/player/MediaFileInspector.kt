package com.quanolix.app.player

import java.io.File
import java.util.Locale

/**
 * Stateless pre-play inspection of a locally cached media file. Runs entirely against the local
 * file system and a small prefix read.
 *
 * Checks performed, in order:
 *  1. existence, being a regular file, and readability,
 *  2. non-zero length,
 *  3. completeness against the expected byte length, when one is given,
 *  4. a recognized container signature in the first bytes.
 *
 * It does not parse audio/video tracks.
 */
object MediaFileInspector {
    /** Prefix needed to distinguish every container we recognize. */
    private const val HEADER_SIZE = 32

    /**
     * Inspects [file]. [expectedBytes] is the expected byte length and must be positive to
     * enable the truncation check; the file may fall short of it by up to 1% (at least 1024
     * bytes) before it is reported as truncated.
     */
    fun inspect(file: File, expectedBytes: Long = 0L): MediaInspection {
        if (!file.exists()) {
            return MediaInspection.Invalid(
                PlaybackFailureKind.MISSING_FILE,
                "File does not exist: ${file.absolutePath}",
            )
        }
        if (!file.isFile) {
            return MediaInspection.Invalid(
                PlaybackFailureKind.UNREADABLE_FILE,
                "Not a regular file: ${file.absolutePath}",
            )
        }
        if (!file.canRead()) {
            return MediaInspection.Invalid(
                PlaybackFailureKind.UNREADABLE_FILE,
                "File is not readable: ${file.absolutePath}",
            )
        }

        val size = file.length()
        if (size <= 0L) {
            return MediaInspection.Invalid(
                PlaybackFailureKind.CORRUPT_FILE,
                "File is empty: ${file.absolutePath}",
            )
        }

        if (expectedBytes > 0L) {
            // Tolerate tiny container/metadata differences, but reject clearly truncated copies.
            val tolerance = maxOf(1024L, expectedBytes / 100L)
            // Example: expecting 500,000 bytes gives a tolerance of 5,000, so 494,999 bytes on
            // disk is truncated and 495,000 passes. Files larger than expected always pass.
            if (size + tolerance < expectedBytes) {
                return MediaInspection.Invalid(
                    PlaybackFailureKind.INCOMPLETE_FILE,
                    "Truncated file: $size bytes on disk, expected $expectedBytes",
                )
            }
        }

        // Sniffing runs after the size checks, so empty or truncated files are reported as such
        // rather than as unrecognized.
        val header = readHeader(file)
        val container = sniff(header)
        if (container == MediaContainer.UNKNOWN) {
            return MediaInspection.Invalid(
                PlaybackFailureKind.CORRUPT_FILE,
                "Unrecognized media container, header=${header.toHex()}",
            )
        }
        return MediaInspection.Valid(container = container, sizeBytes = size)
    }

    private fun readHeader(file: File): ByteArray {
        val buffer = ByteArray(HEADER_SIZE)
        val read =
            try {
                file.inputStream().use { input ->
                    var total = 0
                    while (total < buffer.size) {
                        val n = input.read(buffer, total, buffer.size - total)
                        // read returns -1 at end of stream. Stopping on 0 as well avoids looping
                        // without progress.
                        if (n <= 0) break
                        total += n
                    }
                    total
                }
            } catch (exception: Exception) {
                // Any read failure yields an empty header, which sniff reports as UNKNOWN and
                // inspect then reports as CORRUPT_FILE.
                0
            }
        // A file shorter than HEADER_SIZE yields only the bytes actually read, so sniff never
        // matches on zero padding.
        return if (read == buffer.size) buffer else buffer.copyOf(read)
    }

    private fun sniff(header: ByteArray): MediaContainer {
        if (header.size < 4) return MediaContainer.UNKNOWN

        // Matroska / WebM: EBML header 1A 45 DF A3.
        if (header[0] == 0x1A.toByte() &&
            header[1] == 0x45.toByte() &&
            header[2] == 0xDF.toByte() &&
            header[3] == 0xA3.toByte()
        ) {
            return MediaContainer.MATROSKA
        }

        // RIFF....AVI
        if (ascii(header, 0, 4) == "RIFF" && ascii(header, 8, 3) == "AVI") {
            return MediaContainer.AVI
        }

        // MPEG-TS: sync byte 0x47 every 188 bytes (check the first two when available).
        if (header[0] == 0x47.toByte()) {
            // Headers hold at most HEADER_SIZE (32) bytes, so the second sync byte is never
            // checked and any leading 0x47 counts as MPEG-TS.
            val looksLikeTs =
                header.size < 189 || header[188] == 0x47.toByte()
            if (looksLikeTs) {
                return MediaContainer.MPEG_TS
            }
        }

        // MP4/MOV: a top-level box whose 4-byte type is a known ISO base media box.
        if (header.size >= 8) {
            // Bytes 0-3 hold the box size, and the type follows in bytes 4-7.
            val boxType = ascii(header, 4, 4)
            if (boxType in MP4_FIRST_BOX_TYPES) {
                return MediaContainer.MP4
            }
        }
        return MediaContainer.UNKNOWN
    }

    /**
     * An out-of-range slice returns a string that matches no signature, so a short header fails
     * the check instead of throwing.
     */
    private fun ascii(bytes: ByteArray, offset: Int, length: Int): String =
        if (offset < 0 || length <= 0 || offset + length > bytes.size) {
            ""
        } else {
            String(bytes, offset, length, Charsets.US_ASCII)
        }

    private fun ByteArray.toHex(): String =
        joinToString(separator = "") { "%02x".format(Locale.US, it.toInt() and 0xFF) }

    private val MP4_FIRST_BOX_TYPES =
        setOf("ftyp", "styp", "moov", "mdat", "free", "skip", "wide", "pnot", "uuid")
}
