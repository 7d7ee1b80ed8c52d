package com.quanolix.app.download

import android.content.Context
import android.content.Intent
import android.util.Log
import com.quanolix.app.player.PlaybackRequest
import com.quanolix.app.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * JavaScript interface bridge exposed to the WebView via @JavascriptInterface
 * Allows JS code to control download operations
 */
class PulsarDownloaderBridge(private val context: Context) {

    private data class MatchedCaption(
        val url: String,
        val delayMs: Long = 0L,
    )

    private data class CaptionPair(
        val target: MatchedCaption? = null,
        val referenceEn: MatchedCaption? = null,
    )

    private val repository = DownloadRepository.getInstance(context)
    private val scope = CoroutineScope(Dispatchers.IO)

    /** OkHttp client with disk cache, shared across all bridge calls. */
    private val okHttpClient = okhttp3.OkHttpClient.Builder()
        .cache(okhttp3.Cache(
            directory = java.io.File(context.cacheDir, "pulsar_http_cache"),
            maxSize   = 30L * 1024 * 1024  // 30 MB disk cache
        ))
        .connectTimeout(45, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .build()

    // Set from the web app when the user picks a subtitle option / dubbed version before download.
    @Volatile private var pendingSubtitleLang: String = "ar"   // ar / fr / en / hi / tr ... or "none"
    @Volatile private var pendingVersionDetailPath: String = ""
    @Volatile private var pendingVersionLabel: String = ""

    @android.webkit.JavascriptInterface
    fun setResolverUrl(url: String) {
        if (url.isNotBlank()) {
            MOVIEBOX_RESOLVER_URL = url.trim()
        }
    }

    /**
     * Stores the chosen subtitle language and dubbed-version detailPath/label,
     * used by the next resolveAndDownloadMovieBox call.
     */
    @android.webkit.JavascriptInterface
    fun setDownloadPreferences(subtitleLang: String, versionDetailPath: String, versionLabel: String) {
        pendingSubtitleLang = subtitleLang.ifBlank { "ar" }.lowercase().trim()
        pendingVersionDetailPath = versionDetailPath.trim()
        pendingVersionLabel = versionLabel.trim()
    }

    @android.webkit.JavascriptInterface
    fun fetchMovieBoxVersions(title: String, type: String): String = runBlocking(Dispatchers.IO) {
        PulsarMovieBox.fetchVersions(title, okHttpClient)
    }

    /**
     * Fetches MovieBox's caption list for a stream from its caption API
     * (note `id` is the STREAM ID, NOT the subjectId) and picks the captions
     * for the preferred language plus an English reference.
     */
    private fun fetchMovieBoxCaptions(streamId: String, subjectId: String, detailPath: String, preferredLang: String): CaptionPair {
        if (preferredLang == "none" || subjectId.isBlank()) return CaptionPair()
        return try {
            val urlBuilder = StringBuilder("${PulsarMovieBox.API_BASE_URL}/wefeed-h5api-bff/subject/caption?format=MP4")
            if (streamId.isNotBlank()) urlBuilder.append("&id=").append(streamId)
            urlBuilder.append("&subjectId=").append(subjectId)
            if (detailPath.isNotBlank()) urlBuilder.append("&detailPath=").append(detailPath)
            val req = okhttp3.Request.Builder()
                .url(urlBuilder.toString())
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .header("Referer","https://themoviebox.xyz/")
                .header("Accept", "application/json")
                .build()
            val res = okHttpClient.newCall(req).execute()
            if (!res.isSuccessful) { res.close(); return CaptionPair() }
            val json = JSONObject(res.body?.string() ?: "{}")
            val captions = json.optJSONObject("data")?.optJSONArray("captions") ?: return CaptionPair()
            pickCaptions(captions, preferredLang)
        } catch (_: Exception) {
            CaptionPair()
        }
    }

    /**
     * Selects the caption in the requested language and an English reference caption,
     * preferring regular English over SDH/CC/Hearing Impaired variations.
     */
    private fun pickCaptions(arr: JSONArray, preferredLang: String): CaptionPair {
        if (preferredLang == "none") return CaptionPair()
        val pref = preferredLang.lowercase().trim()
        val langKeywords = when (pref) {
            "ar" -> listOf("ar","ara","arabic","العربية","\u0627\u064e\u0644\u0652\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629\u064f")
            "fr" -> listOf("fr","fre","fra","french","français")
            "en" -> listOf("en","eng","english")
            "hi" -> listOf("hi","hin","hindi","हिन्दी")
            "tr" -> listOf("tr","tur","turkish","türkçe")
            "es" -> listOf("es","spa","spanish","español")
            "de" -> listOf("de","ger","deu","german","deutsch")
            "it" -> listOf("it","ita","italian","italiano")
            "pt" -> listOf("pt","por","portuguese","português")
            "ru" -> listOf("ru","rus","russian","русский")
            "id" -> listOf("id","ind","indonesian")
            else -> listOf(pref)
        }
        var target: MatchedCaption? = null
        var referenceEn: MatchedCaption? = null
        var referenceEnIsSdh = true
        for (i in 0 until arr.length()) {
            val c = arr.optJSONObject(i) ?: continue
            val subUrl = c.optString("url").ifBlank { c.optString("file") }
            if (subUrl.isBlank()) continue
            val delayMs = c.optLong("delay", 0L)
            
            val lanCode = c.optString("languageCode").ifBlank { c.optString("lan") }.ifBlank { c.optString("lang") }.lowercase().trim()
            val lanTag = (lanCode + " " + c.optString("language") + " " + c.optString("lanName") + " " + c.optString("label")).lowercase()

            // Keywords match whole words, so "hi" is not found in "chinese".
            val lanWords = lanTag.split(NON_LETTERS)
            if (target == null && (lanCode == pref || langKeywords.any { it in lanWords })) {
                target = MatchedCaption(subUrl, delayMs)
            }

            if (lanCode == "en" || lanCode == "eng" || lanTag.contains("english")) {
                val isSdh = lanTag.contains("sdh") || lanTag.contains("cc") || lanTag.contains("hearing")
                if (referenceEn == null || (referenceEnIsSdh && !isSdh)) {
                    referenceEn = MatchedCaption(subUrl, delayMs)
                    referenceEnIsSdh = isSdh
                }
            }
        }
        return CaptionPair(target ?: if (pref == "en") referenceEn else null, referenceEn)
    }

    /**
     * One-tap download for a MovieBox title. Resolves the direct MP4 via the
     * resolver in a background coroutine and returns the download ID immediately.
     */
    @android.webkit.JavascriptInterface
    fun resolveAndDownloadMovieBox(
        detailPath: String, type: String, season: Int, episode: Int, quality: String,
        title: String, posterUrl: String, mediaId: String,
    ): String {
        val safeMediaId = mediaId.ifBlank { "mb-${System.currentTimeMillis()}" }
        val safeTitle = if (title.isBlank()) "Movie" else title
        val internalSeason = if (season > 0) season else null
        val internalEpisode = if (episode > 0) episode else null
        
        val downloadId = "${safeMediaId}_${internalSeason ?: 0}_${internalEpisode ?: 0}_${System.currentTimeMillis()}"
        
        scope.launch {
            try {
                val safeQuality = if (quality.isBlank()) "1080p" else quality
                val safePosterUrl = posterUrl.ifEmpty { null }

                // insert an initial queued record before the link is resolved
                repository.createQueuedTask(
                    downloadId = downloadId, mediaId = safeMediaId, title = safeTitle, type = type,
                    quality = safeQuality, season = internalSeason, episode = internalEpisode,
                    posterUrl = safePosterUrl
                )

                val subtitleLang = pendingSubtitleLang.ifBlank { "ar" }
                val versionPath = pendingVersionDetailPath
                val versionLabel = pendingVersionLabel

                // A picked version's detailPath wins; "/movie/" and "/tv/" paths
                // and blank ones are sent as an empty detailPath.
                val effectiveDetailPath =
                    when {
                        versionPath.isNotBlank() -> versionPath
                        detailPath.startsWith("/movie/") || detailPath.startsWith("/tv/") || detailPath.isBlank() -> ""
                        else -> detailPath
                    }

                val queryObj = JSONObject().apply {
                    put("detailPath", effectiveDetailPath)
                    put("type", type)
                    put("season", season)
                    put("episode", episode)
                    put("quality", quality)
                    put("title", safeTitle)
                    put("query", safeTitle)
                    if (subtitleLang != "none") put("subtitleLang", subtitleLang)
                    if (versionLabel.isNotBlank()) put("version", versionLabel)
                }

                val endpoints = listOf(MOVIEBOX_RESOLVER_URL, FALLBACK_RESOLVER_URL).distinct()
                var resolvedUrl = ""
                var proxyUrl = ""
                var targetCaption: MatchedCaption? = null
                var referenceEnCaption: MatchedCaption? = null
                var resolvedSubjectId = ""
                var resolvedStreamId = ""
                var resolvedDetailPath = effectiveDetailPath
                var resolvedHeadersJson = "{}"
                var resolvedFileName = "$safeTitle.mp4"

                for (endpoint in endpoints) {
                    try {
                        val body = queryObj.toString().toRequestBody("application/json".toMediaType())
                        val req = okhttp3.Request.Builder().url(endpoint).post(body).build()
                        val res = okHttpClient.newCall(req).execute()
                        if (res.isSuccessful) {
                            val responseText = res.body?.string().orEmpty()
                            val json = JSONObject(responseText)
                            val resolvedSource = json.optString("url")
                            if (resolvedSource.isNotBlank()) {
                                resolvedUrl = resolvedSource
                                proxyUrl = json.optString("proxyUrl")
                                resolvedHeadersJson = json.optJSONObject("headers")?.toString() ?: "{}"
                                resolvedFileName = json.optString("fileName", resolvedFileName)

                                resolvedSubjectId = json.optString("subjectId", "")
                                resolvedStreamId = json.optString("streamId", json.optString("id", ""))
                                val dp = json.optString("detailPath")
                                if (dp.isNotBlank()) resolvedDetailPath = dp

                                if (subtitleLang != "none") {
                                    val subsArr = json.optJSONArray("subtitles")
                                        ?: json.optJSONArray("captions")
                                        ?: json.optJSONArray("tracks")
                                    if (subsArr != null && subsArr.length() > 0) {
                                        val cp = pickCaptions(subsArr, subtitleLang)
                                        targetCaption = cp.target
                                        referenceEnCaption = cp.referenceEn
                                    }
                                    if (targetCaption == null) {
                                        val topSub = json.optString("subtitleUrl", "")
                                        if (topSub.isNotBlank()) {
                                            targetCaption = MatchedCaption(topSub, json.optLong("subtitleDelay", 0L))
                                        }
                                    }
                                }
                                break
                            }
                        } else res.close()
                    } catch (e: Exception) {
                        android.util.Log.w("PulsarDownloader", "Endpoint $endpoint failed: ${e.message}")
                    }
                }

                if (subtitleLang != "none" && resolvedSubjectId.isNotBlank() && (targetCaption == null || (subtitleLang != "en" && referenceEnCaption == null))) {
                    val cp = fetchMovieBoxCaptions(resolvedStreamId, resolvedSubjectId, resolvedDetailPath, subtitleLang)
                    if (targetCaption == null) targetCaption = cp.target
                    if (referenceEnCaption == null) referenceEnCaption = cp.referenceEn
                }

                if (resolvedUrl.isBlank()) {
                    if (!repository.isDeleted(downloadId)) {
                        android.util.Log.e("PulsarDownloader", "Failed to resolve MovieBox URL for $safeTitle")
                        repository.failDownload(downloadId, "Could not resolve download link from MovieBox")
                    }
                    return@launch
                }

                var finalHeadersJson: String = try {
                    val json = JSONObject(resolvedHeadersJson)
                    if (proxyUrl.isNotBlank()) {
                        json.put("X-Proxy-Url", proxyUrl)
                    }
                    json.put("X-Subtitle-Lang", subtitleLang)
                    if (targetCaption != null && targetCaption.url.isNotBlank()) {
                        json.put("X-Subtitle-Url", targetCaption.url)
                        json.put("X-Subtitle-Delay-Ms", targetCaption.delayMs)
                    }
                    if (referenceEnCaption != null && referenceEnCaption.url.isNotBlank()) {
                        json.put("X-Ref-Subtitle-Url", referenceEnCaption.url)
                        json.put("X-Ref-Subtitle-Delay-Ms", referenceEnCaption.delayMs)
                    }
                    json.toString()
                } catch (e: Exception) {
                    resolvedHeadersJson
                }

                val mediaTitle = if (safeTitle.isNotBlank() && safeTitle != "Movie" && !safeTitle.startsWith("Episode")) {
                    safeTitle
                } else {
                    resolvedFileName.removeSuffix(".mp4").replace('_', ' ')
                }

                if (repository.isDeleted(downloadId)) {
                    return@launch
                }

                // Attach the resolved link and start the transfer
                repository.attachUrlAndStart(
                    downloadId = downloadId, url = resolvedUrl, headersJson = finalHeadersJson, resolvedTitle = mediaTitle
                )
            } catch (e: Exception) {
                android.util.Log.e("PulsarDownloader", "Error in async resolveAndDownloadMovieBox", e)
                repository.failDownload(downloadId, e.message ?: "Download resolution failed")
            }
        }
        
        return downloadId
    }

    /**
     * Start downloading a file from JavaScript
     * @param url The video URL to download
     * @param headersJson JSON string of headers
     * @param fileName Human-readable file name
     * @param mediaId Media ID
     * @param mediaType Media type
     * @return downloadId for tracking
     */
    @android.webkit.JavascriptInterface
    fun startDownload(
        url: String,
        headersJson: String,
        fileName: String,
        mediaId: String,
        mediaType: String
    ): String {
        return runBlocking(Dispatchers.IO) {
            repository.startDownload(
                mediaId = mediaId,
                title = fileName,
                type = mediaType,
                url = url,
                headersJson = headersJson,
                quality = "1080p",
                season = null,
                episode = null,
                posterUrl = null
            )
        }
    }

    /**
     * Start downloading with full metadata from JavaScript
     * @param url The video URL to download
     * @param headersJson JSON string of headers
     * @param title Media title
     * @param mediaId Media ID
     * @param mediaType Media type
     * @param quality Quality string (e.g., "1080p")
     * @param season Season number (0 or less for none)
     * @param episode Episode number (0 or less for none)
     * @param posterUrl Thumbnail/poster URL
     * @return downloadId for tracking
     */
    @android.webkit.JavascriptInterface
    fun startMediaDownload(
        url: String,
        headersJson: String,
        title: String,
        mediaId: String,
        mediaType: String,
        quality: String,
        season: Int,
        episode: Int,
        posterUrl: String
    ): String {
        val internalSeason = if (season > 0) season else null
        val internalEpisode = if (episode > 0) episode else null
        val safePosterUrl = posterUrl.ifEmpty { null }

        return runBlocking(Dispatchers.IO) {
            repository.startDownload(
                mediaId = mediaId,
                title = title,
                type = mediaType,
                url = url,
                headersJson = headersJson,
                quality = quality,
                season = internalSeason,
                episode = internalEpisode,
                posterUrl = safePosterUrl
            )
        }
    }

    /**
     * Pause an active download
     * @param downloadId The download ID to pause
     */
    @android.webkit.JavascriptInterface
    fun pauseDownload(downloadId: String) {
        scope.launch {
            repository.pauseDownload(downloadId)
        }
    }

    /**
     * Resume a paused download
     * @param downloadId The download ID to resume
     */
    @android.webkit.JavascriptInterface
    fun resumeDownload(downloadId: String) {
        scope.launch {
            repository.resumeDownload(downloadId)
        }
    }

    /**
     * Cancel a download
     * @param downloadId The download ID to cancel
     */
    @android.webkit.JavascriptInterface
    fun cancelDownload(downloadId: String) {
        scope.launch {
            repository.cancelDownload(downloadId)
        }
    }

    /**
     * Delete a downloaded file and metadata
     * @param downloadId The download ID to delete
     * @param deleteFile Whether to delete the actual file (true) or just metadata (false)
     */
    @android.webkit.JavascriptInterface
    fun deleteDownload(downloadId: String, deleteFile: Boolean) {
        // Mark as deleted right away so a pending resolve stops before attaching
        repository.markDeletedInMemory(downloadId)
        
        scope.launch {
            repository.deleteDownload(downloadId, deleteFile)
        }
    }

    /**
     * Get download status for a specific download
     * @param downloadId The download ID to check
     * @return JSON string with download status
     */
    @android.webkit.JavascriptInterface
    fun getDownloadStatus(downloadId: String): String {
        return runBlocking(Dispatchers.IO) {
            repository.getDownloadStatusJson(downloadId)
        }
    }

    /**
     * Get all downloads
     * @return JSON array of all downloads with their status
     */
    @android.webkit.JavascriptInterface
    fun getAllDownloads(): String {
        // Served from the repository's cached JSON
        return repository.getAllDownloadsJsonCached()
    }

    /**
     * Get the playable URI for a downloaded file
     * @param downloadId The download ID
     * @return The playable URI of the local file
     */
    @android.webkit.JavascriptInterface
    fun getPlayableUri(downloadId: String): String {
        return repository.getPlayableUri(downloadId)
    }

    /**
     * Get the playable subtitle URI for a downloaded file, if available.
     * @param downloadId The download ID
     * @return The subtitle URI
     */
    @android.webkit.JavascriptInterface
    fun getPlayableSubtitleUri(downloadId: String): String {
        return repository.getPlayableSubtitleUri(downloadId)
    }

    /**
     * Play an offline downloaded file using the native PlayerActivity
     * @param downloadId The ID of the download to play
     * @param title The title of the media
     */
    @android.webkit.JavascriptInterface
    fun playOfflineMedia(downloadId: String, title: String?, subtitleUrl: String?) {
        val downloadsDir = repository.getDownloadsDir()
        val videoFile = fileInDir(downloadsDir, "$downloadId.mp4")
        if (videoFile == null) {
            Log.w("PulsarDownloader", "Invalid download id: $downloadId")
            return
        }

        // Load the download record so the request carries the media id, season and episode.
        val task = try {
            runBlocking(Dispatchers.IO) { repository.getTask(downloadId) }
        } catch (e: Exception) {
            Log.w("PulsarDownloader", "Could not load download record for $downloadId", e)
            null
        }

        // Pick up a non-empty subtitle file saved next to the video.
        val subtitleFile = listOf(".srt", ".vtt")
            .asSequence()
            .mapNotNull { fileInDir(downloadsDir, downloadId + it) }
            .firstOrNull { it.isFile && it.length() > 0L }

        val req = PlaybackRequest(
            mediaKey = task?.mediaId?.let { "$it:${task.season ?: 0}:${task.episode ?: 0}" } ?: downloadId,
            mediaId = task?.mediaId ?: downloadId,
            title = title?.takeIf { it.isNotBlank() } ?: task?.title ?: videoFile.nameWithoutExtension,
            offlinePath = videoFile.absolutePath,
            subtitlePath = subtitleFile?.absolutePath,
            expectedBytes = task?.totalBytes ?: 0L,
            qualityLabel = task?.quality,
            season = task?.season,
            episode = task?.episode,
        )
        val intent = PlayerActivity.createIntent(context, req)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Get the available storage bytes on the device
     * @return Available bytes
     */
    @android.webkit.JavascriptInterface
    fun getAvailableStorageBytes(): Long {
        return repository.getAvailableStorageBytes()
    }

    @android.webkit.JavascriptInterface
    fun saveToGallery(downloadId: String): String {
        return repository.saveToGallery(downloadId)
    }

    /**
     * Aligns the downloaded subtitle of a download.
     * Priority:
     * 1. The reference English subtitle, when present and its result is applied or confident enough
     * 2. Syncing against the video's audio
     */
    @android.webkit.JavascriptInterface
    fun autoSyncSubtitle(downloadId: String): String = runBlocking(Dispatchers.IO) {
        try {
            val downloadsDir = repository.getDownloadsDir()
            val videoFile = fileInDir(downloadsDir, "$downloadId.mp4")
                ?: throw IllegalArgumentException("Invalid download id")
            val targetSrtFile = fileInDir(downloadsDir, "$downloadId.srt")
                ?: throw IllegalArgumentException("Invalid download id")
            
            // Check if we have a reference English subtitle file
            val refSrtFile = fileInDir(downloadsDir, "$downloadId.ref.srt")
                ?: throw IllegalArgumentException("Invalid download id")
            if (refSrtFile.exists() && refSrtFile.length() > 64L) {
                val refText = refSrtFile.readText(Charsets.UTF_8)
                val refRes = ReferenceSubtitleSyncer.syncToReference(refText, targetSrtFile)
                if (refRes.applied || refRes.confidenceZ >= 3.5) {
                    return@runBlocking JSONObject().apply {
                        put("success", refRes.success)
                        put("applied", refRes.applied)
                        put("offsetMs", refRes.offsetMs)
                        put("fpsScale", refRes.fpsScale)
                        put("anchorCount", refRes.anchorCount)
                        put("confidenceZ", refRes.confidenceZ)
                        put("elapsedMs", refRes.elapsedMs)
                        put("message", refRes.message)
                    }.toString()
                }
            }

            // Fall back to syncing against the video's audio
            val dspResult = AudioSubtitleSyncer.syncSubtitleToVideo(videoFile, targetSrtFile)
            JSONObject().apply {
                put("success", dspResult.success)
                put("applied", dspResult.applied)
                put("offsetMs", dspResult.offsetMs)
                put("fpsScale", dspResult.fpsScale)
                put("confidenceZ", dspResult.confidenceZ)
                put("elapsedMs", dspResult.elapsedMs)
                put("message", dspResult.message)
            }.toString()
        } catch (e: Exception) {
            JSONObject().apply {
                put("success", false)
                put("applied", false)
                put("message", e.message ?: "Sync failed")
            }.toString()
        }
    }

    /** Returns the file [name] under [dir], or null when it would resolve outside [dir]. */
    private fun fileInDir(dir: java.io.File, name: String): java.io.File? {
        val base = dir.canonicalFile
        val resolved = java.io.File(base, name).canonicalFile
        return if (resolved.path.startsWith(base.path + java.io.File.separator)) java.io.File(dir, name) else null
    }

    @android.webkit.JavascriptInterface
    fun isNativeDownloaderSupported(): Boolean {
        return true
    }

    companion object {
        var MOVIEBOX_RESOLVER_URL = System.getProperty("quanolix.moviebox.url", "http://resolver.example:61151/api/moviebox/resolve")
        /** Fallback resolver, tried after MOVIEBOX_RESOLVER_URL. */
        val FALLBACK_RESOLVER_URL = System.getProperty("quanolix.moviebox.fallback.url", "https://fallback-resolver.example/api/moviebox/resolve")
        /** What lies between the words of a caption's language tag. */
        private val NON_LETTERS = Regex("[^\\p{L}\\p{M}]+")
    }
}
