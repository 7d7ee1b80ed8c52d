package com.quanolix.app.download

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shared pieces of the subtitle search and download: the HTTP client, language codes, the file
 * hash, the video frame rate and the text normalisation of fetched subtitles.
 */
object OpenSubtitlesHelper {

    /** Base URLs of the subtitle sites; each is read once from a system property. */
    val OPENSUBTITLES_BASE_URL: String = System.getProperty("quanolix.opensubtitles.url", "https://rest.opensubtitles.org")
    val WYZIE_BASE_URL: String = System.getProperty("quanolix.wyzie.url", "https://sub.wyzie.ru")

    private const val HASH_CHUNK_SIZE = 64 * 1024

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    data class SubtitleCandidate(
        val id: String,
        val releaseName: String,
        val source: String,
        val language: String,
        val downloadUrl: String,
        val fps: Double?,
        val downloadCount: Int,
        val rating: Double,
        val matchedByHash: Boolean,
    )

    /** ISO 639-1 code, ISO 639-2/B code and other names of each language, as in downloadSubtitle. */
    private val LANGUAGES = listOf(
        listOf("en", "eng", "english"),
        listOf("tr", "tur", "turkish"),
        listOf("ru", "rus", "russian"),
        listOf("es", "spa", "spanish"),
        listOf("de", "ger", "deu", "german"),
        listOf("fr", "fre", "french"),
        listOf("it", "ita", "italian"),
        listOf("pt", "por", "portuguese"),
        listOf("ar", "ara", "arabic"),
        listOf("id", "ind", "indonesian"),
        listOf("hi", "hin", "hindi"),
    )

    // Unrecognised languages fall back to Arabic, as in downloadSubtitle.
    private fun findLanguage(language: String): List<String> =
        LANGUAGES.firstOrNull { language.lowercase().trim() in it } ?: LANGUAGES.first { it[0] == "ar" }

    fun toIso2Lang(language: String): String = findLanguage(language)[0]

    fun toIso3Lang(language: String): String = findLanguage(language)[1]

    /** The digits of a TMDB media id such as "603" or "tmdb-603"; IMDb ids ("tt...") give null. */
    fun extractNumericTmdbId(mediaId: String?): String? {
        if (mediaId.isNullOrBlank() || mediaId.trim().startsWith("tt", ignoreCase = true)) return null
        return Regex("\\d+").find(mediaId)?.value
    }

    /** Strips extension, resolution and SxxEyy tags; "Show.Name.S01E02.1080p.mkv" becomes "Show Name". */
    fun cleanSearchTitle(title: String): String = title
        .replace(Regex("(?i)\\.(mp4|mkv|avi)$"), "")
        .replace(Regex("(?i)\\b(1080p|720p|480p|2160p|4k|s\\d+\\s*e\\d+)\\b"), " ")
        .replace(Regex("[^a-zA-Z0-9\\s]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()

    fun buildSubtitleDownloadRequest(url: String): Request = Request.Builder()
        .url(url)
        .header("User-Agent", "Subloader v1.0")
        .build()

    /** Frame rate of the first video track, or null when the file or the rate is unknown. */
    fun detectVideoFps(file: File?): Double? {
        if (file == null || !file.exists()) return null
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(file.absolutePath)
            val format = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }.firstOrNull {
                it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true && it.containsKey(MediaFormat.KEY_FRAME_RATE)
            } ?: return null
            // The rate is stored as an integer by some extractors and as a float by others.
            val fps = try {
                format.getInteger(MediaFormat.KEY_FRAME_RATE).toDouble()
            } catch (_: ClassCastException) {
                format.getFloat(MediaFormat.KEY_FRAME_RATE).toDouble()
            }
            fps.takeIf { it > 0.0 }
        } catch (_: Exception) {
            null
        } finally {
            extractor.release()
        }
    }

    /**
     * The OpenSubtitles hash: the file size plus the sums of the first and the last 64 KiB read as
     * little-endian 64-bit words, as 16 hex digits. Null when the file can't be read.
     */
    fun computeOpenSubtitlesHash(file: File): String? = try {
        RandomAccessFile(file, "r").use { raf ->
            val size = raf.length()
            val chunk = minOf(HASH_CHUNK_SIZE.toLong(), size).toInt()
            val buf = ByteArray(chunk)
            var hash = size
            for (start in longArrayOf(0L, size - chunk)) {
                raf.seek(start)
                raf.readFully(buf)
                val words = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                while (words.remaining() >= 8) hash += words.long
            }
            java.lang.Long.toHexString(hash).padStart(16, '0')
        }
    } catch (_: Exception) {
        null
    }

    private val srtTimeRegex = Regex("""(\d{1,2}):(\d{2}):(\d{2})[,.](\d{1,3})""")

    /**
     * Decodes fetched subtitle bytes to text (a BOM, else UTF-8, else the language's legacy code
     * page), unifies line endings and maps every SRT cue time t to t * fpsScale + delayMs.
     * Returns UTF-8 bytes.
     */
    fun normalizeSubtitleText(bytes: ByteArray, language: String, fpsScale: Double, delayMs: Long): ByteArray {
        fun startsWith(vararg prefix: Int) = bytes.size >= prefix.size && prefix.indices.all { bytes[it] == prefix[it].toByte() }
        val decoded = when {
            startsWith(0xEF, 0xBB, 0xBF) -> String(bytes, 3, bytes.size - 3, Charsets.UTF_8)
            startsWith(0xFF, 0xFE) -> String(bytes, 2, bytes.size - 2, Charsets.UTF_16LE)
            startsWith(0xFE, 0xFF) -> String(bytes, 2, bytes.size - 2, Charsets.UTF_16BE)
            else -> try {
                Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString()
            } catch (_: CharacterCodingException) {
                val legacy = when (toIso2Lang(language)) {
                    "ar" -> "windows-1256"
                    "ru" -> "windows-1251"
                    "tr" -> "windows-1254"
                    else -> "windows-1252"
                }
                String(bytes, Charset.forName(legacy))
            }
        }
        val text = decoded.replace("\r\n", "\n").replace('\r', '\n')
        if (fpsScale == 1.0 && delayMs == 0L) return text.toByteArray(Charsets.UTF_8)
        val shifted = text.split("\n").joinToString("\n") { line ->
            if (!line.contains("-->")) return@joinToString line
            srtTimeRegex.replace(line) { m ->
                val (h, min, s, frac) = m.destructured
                val ms = ((h.toLong() * 60 + min.toLong()) * 60 + s.toLong()) * 1000 + frac.padEnd(3, '0').toLong()
                val t = (ms * fpsScale + delayMs).toLong().coerceAtLeast(0L)
                String.format(Locale.US, "%02d:%02d:%02d,%03d", t / 3_600_000, t / 60_000 % 60, t / 1000 % 60, t % 1000)
            }
        }
        return shifted.toByteArray(Charsets.UTF_8)
    }
}
