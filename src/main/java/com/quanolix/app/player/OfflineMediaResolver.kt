/*
 * Resolves a playback request to a verified local file, or to a typed failure, doing all file work
 * on the I/O dispatcher. It locates the file, canonicalizes it and confines it to the app's
 * storage roots. It then tells missing files from cut downloads by looking for a `.part` sibling
 * and gates success on MediaFileInspector. Only after a valid inspection is a sidecar subtitle
 * looked up, sanitized into the cache and typed by extension or content.
 */
package com.quanolix.app.player

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Turns a request into a [ResolvedMedia] that is verified playable, or a
 * [PlaybackFailure]. Nothing is emitted without a successful inspection.
 *
 * Responsibilities:
 * - Find the local or downloaded file (never the network for the main media).
 * - Reject files outside the app sandbox.
 * - Treat missing / partial / corrupt files as distinct failures.
 * - Pick up a sidecar subtitle, sanitize it, detect its format, and emit it
 *   as a separate subtitle track.
 */
class OfflineMediaResolver(
    context: Context,
    private val downloadsDir: File,
    private val subtitleCacheDir: File = File(context.cacheDir, "player/subtitles"),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : MediaResolver {

    private val appContext = context.applicationContext
    /**
     * Roots are canonicalized the same way as the media file, so the string prefix test compares
     * like with like; external directories that return null are dropped.
     */
    private val allowedRoots: List<File> = listOfNotNull(
        appContext.filesDir,
        appContext.cacheDir,
        appContext.getExternalFilesDir(null),
        appContext.externalCacheDir,
    ).map { runCatching { it.canonicalFile }.getOrDefault(it) }

    /**
     * Every early return yields a Failure; Success is built only from a Valid inspection.
     */
    override suspend fun resolve(request: PlaybackRequest): MediaResolution = withContext(ioDispatcher) {
        val located = locate(request)
            ?: return@withContext failure(
                kind = PlaybackFailureKind.MISSING_FILE,
                detail = "No local path supplied and no download file for mediaId=${request.mediaId}",
            )

        // Canonicalizing resolves ".." and symlinks before the root check; if that throws, the raw
        // path is checked instead.
        val canonical = runCatching { located.canonicalFile }.getOrDefault(located)
        if (!isInsideAllowedRoot(canonical)) {
            return@withContext failure(
                kind = PlaybackFailureKind.UNREADABLE_FILE,
                detail = "Refusing to read a file outside app storage: ${canonical.absolutePath}",
            )
        }

        if (!canonical.exists()) {
            val partial = partialFileFor(canonical)
            // A missing final file with a non-empty `.part` sibling reads as a cut download; an
            // empty or absent `.part` reads as missing.
            return@withContext if (partial != null && partial.exists() && partial.length() > 0) {
                failure(
                    kind = PlaybackFailureKind.INCOMPLETE_FILE,
                    detail = "Download is incomplete (${partial.name} has ${partial.length()} bytes, no final file)",
                )
            } else {
                failure(
                    kind = PlaybackFailureKind.MISSING_FILE,
                    detail = "Downloaded file is missing: ${canonical.absolutePath}",
                )
            }
        }

        // A non-empty `.part` sibling next to an empty final file means the
        // download was cut.
        val partial = partialFileFor(canonical)
        // A zero-byte final file without a non-empty `.part` is not rejected here and goes on to
        // the inspector.
        if (partial != null && partial.exists() && partial.length() > 0 && canonical.length() == 0L) {
            return@withContext failure(
                kind = PlaybackFailureKind.INCOMPLETE_FILE,
                detail = "Download is incomplete: ${partial.name}",
            )
        }

        // Inspect the file against the expected size before accepting it.
        when (val inspection = MediaFileInspector.inspect(canonical, request.expectedBytes)) {
            is MediaInspection.Invalid -> MediaResolution.Failure(
                PlaybackFailure.of(inspection.kind, inspection.detail),
            )
            is MediaInspection.Valid -> {
                // A missing or unusable subtitle never fails resolution; the subtitle fields are
                // just left null.
                val subtitle = resolveSubtitle(canonical, request)
                MediaResolution.Success(
                    ResolvedMedia(
                        mediaId = request.mediaId,
                        title = request.title,
                        uri = Uri.fromFile(canonical).toString(),
                        subtitleUri = subtitle?.file?.let { Uri.fromFile(it).toString() },
                        subtitleMimeType = subtitle?.mimeType,
                        subtitleLanguage = subtitle?.language,
                        subtitleLabel = subtitle?.label,
                        qualityLabel = request.qualityLabel,
                        sizeBytes = inspection.sizeBytes,
                        isOffline = true,
                    ),
                )
            }
        }
    }

    /**
     * An explicit offlinePath wins; otherwise mediaId "abc" maps to downloadsDir/abc.mp4, and a
     * blank mediaId gives null, which becomes MISSING_FILE.
     */
    private fun locate(request: PlaybackRequest): File? {
        val explicit = request.offlinePath
        if (!explicit.isNullOrBlank()) {
            return File(explicit)
        }
        if (request.mediaId.isBlank()) return null
        return File(downloadsDir, "${request.mediaId}.mp4")
    }

    /**
     * Example: /d/abc.mp4 maps to /d/abc.part, so only the last extension is swapped.
     */
    private fun partialFileFor(file: File): File? {
        val parent = file.parentFile ?: return null
        return File(parent, file.nameWithoutExtension + ".part")
    }

    private fun isInsideAllowedRoot(file: File): Boolean {
        val path = file.path
        // The appended separator stops sibling prefixes matching: with root /x/files,
        // /x/files/a.mp4 passes but /x/filesX/a.mp4 fails.
        return allowedRoots.any { root -> path == root.path || path.startsWith(root.path + File.separator) }
    }

    // -------------------------------------------------------------------------
    // Subtitles
    // -------------------------------------------------------------------------

    private data class SubtitleSource(
        val file: File,
        val mimeType: String,
        val language: String,
        val label: String,
    )

    /**
     * Candidates are tried in order: the request's subtitlePath, then stem.srt, .vtt, .ass and
     * .ssa beside the video, then mediaId-named .srt and .vtt.
     */
    private fun resolveSubtitle(video: File, request: PlaybackRequest): SubtitleSource? {
        val directory = video.parentFile ?: return null
        val stem = video.nameWithoutExtension

        /**
         * Deduplicating by canonical path drops repeats, such as a subtitlePath that points at
         * stem.srt.
         */
        val candidates = buildList {
            request.subtitlePath?.let { add(File(it)) }
            add(File(directory, "$stem.srt"))
            add(File(directory, "$stem.vtt"))
            add(File(directory, "$stem.ass"))
            add(File(directory, "$stem.ssa"))
            if (request.mediaId.isNotBlank() && request.mediaId != stem) {
                add(File(directory, "${request.mediaId}.srt"))
                add(File(directory, "${request.mediaId}.vtt"))
            }
        }.distinctBy { runCatching { it.canonicalPath }.getOrDefault(it.absolutePath) }

        /**
         * Only the first readable, non-empty candidate is used; if sanitizing it fails, later
         * candidates are not tried.
         */
        val source = candidates.firstOrNull { it.isFile && it.canRead() && it.length() > 0 } ?: return null

        /**
         * The sanitized copy in subtitleCacheDir is what gets played, and its type is detected
         * from that copy.
         */
        val prepared = SubtitleSanitizer.prepare(source, subtitleCacheDir) ?: return null
        val mime = detectMimeType(prepared)

        /**
         * Every returned subtitle is tagged with this fixed language and label.
         */
        return SubtitleSource(
            file = prepared,
            mimeType = mime,
            language = "ar",
            label = "Arabic",
        )
    }

    /**
     * An ass or ssa extension decides alone; otherwise the first 16 bytes are sniffed, enough for
     * a byte-order mark plus "WEBVTT".
     */
    private fun detectMimeType(file: File): String {
        val extension = file.extension.lowercase()
        if (extension == "ass" || extension == "ssa") return "text/x-ssa"
        val head = runCatching {
            file.inputStream().use { stream ->
                val buffer = ByteArray(16)
                val read = stream.read(buffer)
                if (read > 0) String(buffer, 0, read, Charsets.UTF_8).trimStart('\uFEFF', ' ', '\r', '\n') else ""
            }
        }.getOrDefault("")
        // Anything not starting with WEBVTT, including a failed read that yields "", is typed as
        // SubRip.
        return if (head.startsWith("WEBVTT", ignoreCase = true)) "text/vtt" else "application/x-subrip"
    }

    private fun failure(kind: PlaybackFailureKind, detail: String): MediaResolution =
        MediaResolution.Failure(PlaybackFailure.of(kind, detail))
}
