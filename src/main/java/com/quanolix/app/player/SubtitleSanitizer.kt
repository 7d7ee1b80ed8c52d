/*
 * Makes subtitle files readable as UTF-8 without a byte order mark. prepare returns the source
 * unchanged when it is already BOM-free UTF-8 or over 16 MiB, or when windows-1256 is unavailable;
 * otherwise it writes a UTF-8 copy into cacheDir. null means the source is unreadable, empty,
 * blank or the copy failed.
 */
package com.quanolix.app.player

import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets

object SubtitleSanitizer {
    private const val MAX_BYTES = 16L * 1024L * 1024L
    private val WINDOWS_1256: Charset? =
        runCatching { Charset.forName("windows-1256") }.getOrNull()

    fun prepare(source: File, cacheDir: File): File? {
        if (!source.isFile || source.length() <= 0L || !source.canRead()) return null
        // Oversized files pass through unread instead of being rejected.
        if (source.length() > MAX_BYTES) return source

        val bytes = runCatching { source.readBytes() }.getOrNull() ?: return null
        if (bytes.isEmpty()) return null

        val hasUtf8Bom = bytes.size >= 3 &&
            bytes[0] == 0xEF.toByte() &&
            bytes[1] == 0xBB.toByte() &&
            bytes[2] == 0xBF.toByte()
        val payload = if (hasUtf8Bom) bytes.copyOfRange(3, bytes.size) else bytes
        // Plain UTF-8 without a BOM needs no copy.
        if (!hasUtf8Bom && isValidUtf8(payload)) return source

        val text = if (isValidUtf8(payload)) {
            payload.toString(StandardCharsets.UTF_8)
        } else {
            val fallbackCharset = WINDOWS_1256 ?: return source
            payload.toString(fallbackCharset)
        }
        if (text.isBlank()) return null

        val extension = source.extension.ifBlank { "srt" }
        val suffix = if (hasUtf8Bom) "nobom" else "cp1256"
        // Size and modification time in the name give an edited source a new cache file, e.g.
        // ep1-2048-5000-nobom.srt.
        val cached = File(
            cacheDir,
            "${source.nameWithoutExtension}-${source.length()}-${source.lastModified()}-$suffix.$extension"
        )

        return runCatching {
            if (!cacheDir.exists()) cacheDir.mkdirs()
            cached.writeText(text, StandardCharsets.UTF_8)
            // An empty written file or any write error yields null.
            cached.takeIf { it.length() > 0L }
        }.getOrNull()
    }

    fun isValidUtf8(bytes: ByteArray): Boolean {
        return try {
            StandardCharsets.UTF_8
                .newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
            true
        } catch (_: CharacterCodingException) {
            false
        }
    }
}
