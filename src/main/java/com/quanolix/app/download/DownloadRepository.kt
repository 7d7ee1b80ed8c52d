/*
 * Manages offline video downloads as a single shared instance: task rows live in a database
 * reached through `dao`, each transfer runs as unique WorkManager work named by its download id,
 * and state changes are pushed to an attached WebView through JavaScript callbacks. Most changing
 * methods update the row first, then rebuild the cached JSON list on the IO scope, enqueue or
 * cancel work, and finally emit a progress payload. An in-memory set of deleted ids is checked by
 * the cache builders and by late callers. This keeps a removed task from being listed or
 * restarted. Finished files can also be copied into public Movies storage.
 */
package com.quanolix.app.download

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.WebView
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository facade for offline download workflow.
 */
class DownloadRepository private constructor(private val context: Context) {

    /**
     * Holds the shared instance and helpers that need only a Context, so they can be used before
     * the repository exists.
     */
    companion object {
        @Volatile
        private var instance: DownloadRepository? = null

        /**
         * Uses the app-specific external Movies directory when it is available, and falls back to
         * internal `filesDir` otherwise. Every call makes sure the `PulsarApp` subfolder and its
         * `.nomedia` marker exist.
         */
        fun downloadsDir(context: Context): File {
            val baseDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES)
                ?: context.filesDir
            val dir = File(baseDir, "PulsarApp")
            // The result of `mkdirs` is not checked, so callers get the File even if creation
            // failed.
            if (!dir.exists()) dir.mkdirs()
            
            // Create .nomedia to strictly hide from any gallery scanning
            val noMedia = File(dir, ".nomedia")
            if (!noMedia.exists()) {
                // A failure to create the marker is ignored; the directory is still returned.
                try { noMedia.createNewFile() } catch (e: Exception) {}
            }
            return dir
        }

        /**
         * WorkManager's own startup provider is not merged into the app, so it is initialised
         * here with the default configuration, once.
         */
        fun initWorkManager(context: Context): WorkManager = synchronized(this) {
            try {
                // `getInstance` throws `IllegalStateException` while WorkManager is not
                // initialised, and that exception selects the fallback branch.
                WorkManager.getInstance(context)
            } catch (e: IllegalStateException) {
                WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
                WorkManager.getInstance(context)
            }
        }

        fun getInstance(context: Context): DownloadRepository {
            // Double-checked locking: the `@Volatile` field lets the fast path skip the lock once
            // the instance is published. The second null check inside the lock stops a second
            // construction.
            return instance ?: synchronized(this) {
                // Keeps only the application context, so the long-lived instance does not hold on
                // to an Activity.
                instance ?: DownloadRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    private val db = AppDatabase.getInstance(context)
    internal val dao = db.downloadDao()
    /**
     * Calls the companion helper, so building the repository also sets up WorkManager if nothing
     * else has.
     */
    private val workManager = initWorkManager(context)
    /**
     * Coroutines here are unstructured and never cancelled; the scope lives as long as the
     * instance.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    internal val gson = Gson()
    @Volatile internal var webViewRef: WebView? = null
    /**
     * A value of 0 means "never checked" and forces the next storage query to call StatFs again.
     */
    @Volatile private var lastFreeStorageCheckMs: Long = 0L
    // Cached free-storage value to skip a repeated StatFs call; refreshed at most every 10 s.
    @Volatile private var cachedFreeStorageBytes: Long = 1024L * 1024L * 1024L
    /**
     * Always replaced as a whole string, so readers see either the old list or the new one. Until
     * the first refresh finishes it is an empty array.
     */
    @Volatile internal var cachedAllDownloadsJson: String = "[]"

    // Track IDs deleted in this session to prevent ghost items from being resurrected
    private val deletedDownloadIds = ConcurrentHashMap.newKeySet<String>()

    init {
        // Fills the cache in the background, so `getAllDownloadsJsonCached` can return the empty
        // array for a short time after construction.
        refreshDownloadsCacheAsync()
    }

    fun refreshDownloadsCacheAsync() {
        // Any DAO or serialisation failure is swallowed, and the cache keeps its previous content.
        scope.launch {
            runCatching {
                cachedAllDownloadsJson = gson.toJson(dao.getAllDownloads().filter { !isDeleted(it.downloadId) })
            }
        }
    }

    /**
     * Never touches the database, so it is safe to call on the main thread; it may lag behind the
     * rows by one async refresh.
     */
    fun getAllDownloadsJsonCached(): String = cachedAllDownloadsJson

    fun isDeleted(downloadId: String) = deletedDownloadIds.contains(downloadId)

    /**
     * Runs synchronously so the cached list drops the item at once, before the database delete
     * finishes.
     */
    fun markDeletedInMemory(downloadId: String) {
        deletedDownloadIds.add(downloadId)
        // Forces a fresh StatFs reading on the next storage query, since deleting files frees
        // space.
        lastFreeStorageCheckMs = 0L
        // If the cached text is not valid JSON, the exception is swallowed and the cache stays as
        // it was.
        runCatching {
            val arr = JSONArray(cachedAllDownloadsJson)
            val next = JSONArray()
            for (i in 0 until arr.length()) {
                val item = arr.optJSONObject(i) ?: continue
                if (item.optString("downloadId") != downloadId) next.put(item)
            }
            cachedAllDownloadsJson = next.toString()
        }
    }

    /**
     * Sends a full snapshot on attach so a newly loaded page starts with every current task.
     */
    fun attachWebView(webView: WebView) { webViewRef = webView; syncRunningJobsToWeb() }
    fun detachWebView() { webViewRef = null }

    fun getDownloadsDir(): File = downloadsDir(context)
    suspend fun getTask(downloadId: String): DownloadTaskEntity? = dao.getDownloadById(downloadId)
    fun getAvailableStorageBytes(): Long {
        // Cached StatFs (10s TTL)
        val now = System.currentTimeMillis()
        // Both conditions are needed because 0 marks "not yet checked". For example, a check at
        // t=100,000 ms is reused at t=105,000 and refreshed at t=110,000.
        if (now - lastFreeStorageCheckMs < 10_000L && lastFreeStorageCheckMs > 0L) {
            return cachedFreeStorageBytes
        }
        return try {
            val stat = android.os.StatFs(getDownloadsDir().path)
            // Free bytes are the available blocks times the block size; for example, 2,000 blocks
            // of 4,096 bytes give 8,192,000.
            val fresh = stat.availableBlocksLong * stat.blockSizeLong
            cachedFreeStorageBytes = fresh
            lastFreeStorageCheckMs = now
            fresh
        } catch (e: Exception) {
            cachedFreeStorageBytes  // fail-safe fallback
        }
    }

    // ─── Public Downloads Export ──────────────────────────────────────────

    /**
     * Copies the downloaded .mp4 file to the public Movies/TVPulsar/ directory.
     */
    fun exportToPublicMovies(sourceFile: File, displayName: String): String {
        // Replaces characters that are illegal in file names with underscores. For example, "My:
        // Movie?" becomes "My_ Movie_". A name that is blank after trimming becomes `PulsarVideo_`
        // plus the current milliseconds.
        val safeName = displayName.replace(Regex("[<>:\"/\\\\|?*]"), "_").trim().ifBlank { "PulsarVideo_${System.currentTimeMillis()}" }
        // Strips one lowercase or uppercase `.mp4` ending so the extension is not doubled. For
        // example, "Clip.MP4" gives "Clip" and then "Clip.mp4".
        val cleanName = safeName.removeSuffix(".mp4").removeSuffix(".MP4")
        val finalName = "$cleanName.mp4"
        var publicPath: String? = null

        try {
            // MediaStore with `RELATIVE_PATH` and `IS_PENDING` exists only from API 29; older
            // devices rely on the direct write below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, finalName)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/TVPulsar")
                    // The pending flag hides the entry from other apps until the copy completes
                    // and the flag is cleared.
                    put(MediaStore.Video.Media.IS_PENDING, 1)
                }

                // A null uri leaves `publicPath` null without an error, and the method goes on to
                // the direct write.
                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                if (uri != null) {
                    // A failed copy removes the pending entry, so no hidden partial item stays.
                    try {
                        resolver.openOutputStream(uri)?.use { out ->
                            sourceFile.inputStream().use { input -> input.copyTo(out) }
                        }
                    } catch (e: Exception) {
                        resolver.delete(uri, null, null)
                        // Rethrown so the outer catch returns the private path and skips the
                        // direct write.
                        throw e
                    }
                    // The values are cleared so that only `IS_PENDING` is sent in the update,
                    // leaving the name and path unchanged.
                    contentValues.clear()
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
                    resolver.update(uri, contentValues, null, null)
                    publicPath = "Movies/TVPulsar/$finalName"
                }
            }
        } catch (e: Exception) {
            Log.e("DownloadRepository", "exportToPublicMovies error", e)
            return sourceFile.absolutePath
        }

        // Also write directly to the public Movies dir (may fail under scoped storage)
        try {
            val publicMoviesDir = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "TVPulsar")
            if (!publicMoviesDir.exists()) publicMoviesDir.mkdirs()
            
            val destFile = File(publicMoviesDir, finalName)
            // Skips the copy when a file with the same name and byte length already exists. A name
            // match with a different size is overwritten.
            if (!destFile.exists() || destFile.length() != sourceFile.length()) {
                sourceFile.copyTo(destFile, overwrite = true)
            }
            
            // Inform gallery UI to recognize the new file
            android.media.MediaScannerConnection.scanFile(context, arrayOf(destFile.absolutePath, sourceFile.absolutePath), arrayOf("video/mp4"), null)
            // On success the absolute path replaces the MediaStore relative path as the returned
            // value.
            publicPath = destFile.absolutePath
            
            // Copy subtitles as well if they exist
            val sub = File(getDownloadsDir(), "${sourceFile.nameWithoutExtension}.srt")
            if (sub.exists() && sub.length() > 0) {
                val subDest = File(publicMoviesDir, "$cleanName.srt")
                sub.copyTo(subDest, overwrite = true)
                android.media.MediaScannerConnection.scanFile(context, arrayOf(subDest.absolutePath), arrayOf("application/x-subrip", "text/plain"), null)
            }
        } catch (e: Exception) {
            Log.w("DownloadRepository", "Direct public dir write notice: ${e.message}")
        }

        return publicPath ?: sourceFile.absolutePath
    }

    /**
     * Export already downloaded video to public gallery.
     */
    fun saveToGallery(downloadId: String): String {
        // Only files named `<downloadId>.mp4` in the downloads directory can be exported. Results
        // come back as JSON strings with a `success` flag.
        val sourceFile = File(getDownloadsDir(), "$downloadId.mp4")
        if (!sourceFile.exists()) {
            return JSONObject().apply { put("success", false); put("error", "File not found on device") }.toString()
        }
        
        // `runBlocking` holds the calling thread during the DAO lookup. A failed lookup yields
        // null and the generic title.
        val task = kotlin.runCatching { runBlocking { dao.getDownloadById(downloadId) } }.getOrNull()
        val title = task?.title ?: "PulsarVideo_$downloadId"
        
        val publicPath = exportToPublicMovies(sourceFile, title)
        // The private path comes back only when both exports failed.
        if (publicPath == sourceFile.absolutePath) {
            return JSONObject().apply { put("success", false); put("error", "Could not save to the gallery") }.toString()
        }
        
        // A Toast must be shown from the main looper, once a public copy was made.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            android.widget.Toast.makeText(context, "Saved to Movies/PulsarApp & Gallery! 🎬", android.widget.Toast.LENGTH_SHORT).show()
        }
        
        return JSONObject().apply {
            put("success", true)
            put("path", publicPath)
        }.toString()
    }

    /**
     * Registers a task before its stream URL is known: the url is empty and the headers are `{}`
     * until `attachUrlAndStart` fills them. No work is enqueued here.
     */
    suspend fun createQueuedTask(downloadId: String, mediaId: String, title: String, type: String, quality: String = "1080p", season: Int? = null, episode: Int? = null, posterUrl: String? = null) {
        // Removes the id from the deleted set, so a previously deleted id can be listed again.
        deletedDownloadIds.remove(downloadId)
        // An existing row for the same media, season and episode passes on its progress, byte
        // counts and poster. The new row still uses the given `downloadId`.
        val existing = dao.getDownloadByMedia(mediaId, season, episode)
        val task = DownloadTaskEntity(
            downloadId = downloadId, mediaId = mediaId, title = title, type = type, season = season, episode = episode, quality = quality, status = "QUEUED", progress = existing?.progress ?: 0, downloadedBytes = existing?.downloadedBytes ?: 0, totalBytes = existing?.totalBytes ?: 0, url = "", headersJson = "{}", posterUrl = posterUrl ?: existing?.posterUrl
        )
        dao.upsert(task)
        refreshDownloadsCacheAsync()
        emitProgress(downloadId, mediaId, "QUEUED", task.progress, task.downloadedBytes, task.totalBytes, null, title = title, type = type, posterUrl = posterUrl, season = season, episode = episode)
    }

    /**
     * Skips ids deleted in this session or missing from the database, so a late URL cannot revive
     * a removed task.
     */
    suspend fun attachUrlAndStart(downloadId: String, url: String, headersJson: String, resolvedTitle: String) {
        if (isDeleted(downloadId)) return
        val task = dao.getDownloadById(downloadId) ?: return
        // A blank resolved title keeps the stored one.
        val finalTitle = resolvedTitle.ifBlank { task.title }
        val updated = task.copy(url = url, headersJson = headersJson, title = finalTitle, status = "DOWNLOADING", updatedAt = System.currentTimeMillis())
        dao.upsert(updated)
        refreshDownloadsCacheAsync()
        enqueueWork(downloadId)
        // The emitted progress comes from the row read before the update, which holds the same
        // progress values.
        emitProgress(downloadId, task.mediaId, "DOWNLOADING", task.progress, task.downloadedBytes, task.totalBytes, null, title = finalTitle, type = task.type, posterUrl = task.posterUrl, season = task.season, episode = task.episode)
    }

    suspend fun failDownload(downloadId: String, error: String) {
        val task = dao.getDownloadById(downloadId) ?: return
        // The deleted check runs after the lookup, but both exits leave the row and the UI
        // untouched.
        if (isDeleted(downloadId)) return
        dao.markFailed(downloadId, error)
        refreshDownloadsCacheAsync()
        emitProgress(downloadId, task.mediaId, "FAILED", task.progress, task.downloadedBytes, task.totalBytes, error = error, title = task.title, type = task.type, posterUrl = task.posterUrl, season = task.season, episode = task.episode)
    }

    suspend fun startDownload(mediaId: String, title: String, type: String, url: String, headersJson: String = "{}", quality: String = "1080p", season: Int? = null, episode: Int? = null, posterUrl: String? = null): String {
        // For example, mediaId "m42" with no season or episode at 1,000 ms gives "m42_0_0_1000".
        val downloadId = "${mediaId}_${season ?: 0}_${episode ?: 0}_${System.currentTimeMillis()}"
        val existing = dao.getDownloadByMedia(mediaId, season, episode)
        // Reuses the id of an existing row for the same media, season and episode. This keeps one
        // row and one unique work name per item.
        val effectiveDownloadId = existing?.downloadId ?: downloadId
        deletedDownloadIds.remove(effectiveDownloadId)
        val task = DownloadTaskEntity(
            downloadId = effectiveDownloadId, mediaId = mediaId, title = title, type = type, season = season, episode = episode, quality = quality, status = "QUEUED", progress = existing?.progress ?: 0, downloadedBytes = existing?.downloadedBytes ?: 0, totalBytes = existing?.totalBytes ?: 0, url = url, headersJson = headersJson, posterUrl = posterUrl ?: existing?.posterUrl
        )
        dao.upsert(task)
        refreshDownloadsCacheAsync()
        enqueueWork(effectiveDownloadId)
        emitProgress(effectiveDownloadId, mediaId, "QUEUED", task.progress, task.downloadedBytes, task.totalBytes, null)
        return effectiveDownloadId
    }

    /**
     * Unique work is named after the download id. `REPLACE` cancels any running worker with that
     * name before the new one starts. The tag lets `deleteDownload` also cancel by tag. The worker
     * gets the id under `key_download_id`, runs only with a network connection, and backs off
     * exponentially from 15 s.
     */
    private fun enqueueWork(downloadId: String) {
        val request = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().putString("key_download_id", downloadId).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
            .addTag(downloadId)
            .build()
        workManager.enqueueUniqueWork(downloadId, ExistingWorkPolicy.REPLACE, request)
    }

    suspend fun pauseDownload(downloadId: String) {
        // Work is cancelled before the row is read, so the worker stops even when no row exists.
        workManager.cancelUniqueWork(downloadId)
        val task = dao.getDownloadById(downloadId) ?: return
        // Finished downloads keep their COMPLETED status.
        if (task.status == "COMPLETED") return
        
        dao.updateStatus(downloadId, "PAUSED")
        refreshDownloadsCacheAsync()
        emitProgress(downloadId, task.mediaId, "PAUSED", task.progress, task.downloadedBytes, task.totalBytes, null)
        
        // Update notification to show Paused state
        val notif = DownloadNotificationHelper.buildDownloadNotification(
            context, downloadId, task.title, task.progress, task.downloadedBytes, task.totalBytes, true
        )
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses `downloadId.hashCode()` as the notification id, the same id that cancel and delete
        // remove.
        manager.notify(downloadId.hashCode(), notif)
    }

    suspend fun resumeDownload(downloadId: String) {
        val task = dao.getDownloadById(downloadId) ?: return
        // Moves to QUEUED rather than DOWNLOADING; the progress values come from the stored row.
        if (task.status == "COMPLETED") return
        dao.updateStatus(downloadId, "QUEUED")
        refreshDownloadsCacheAsync()
        enqueueWork(downloadId)
        emitProgress(downloadId, task.mediaId, "QUEUED", task.progress, task.downloadedBytes, task.totalBytes, null)
    }

    suspend fun cancelDownload(downloadId: String) {
        workManager.cancelUniqueWork(downloadId)
        val task = dao.getDownloadById(downloadId)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(downloadId.hashCode())
        // Only the partial file is removed; any finished `.mp4` stays on disk.
        val part = File(getDownloadsDir(), "$downloadId.part")
        if (part.exists()) part.delete()
        dao.updateStatus(downloadId, "CANCELED")
        refreshDownloadsCacheAsync()
        // The status update runs even when no row was found, but the UI is notified only if a row
        // existed. The payload reports zero progress.
        if (task != null) {
            emitProgress(downloadId, task.mediaId, "CANCELED", 0, 0, task.totalBytes, null)
        }
    }

    suspend fun deleteDownload(downloadId: String, deleteFile: Boolean = true) {
        // Marked first, so any refresh, failure report or URL attach that runs during the delete
        // treats the id as gone.
        markDeletedInMemory(downloadId)
        workManager.cancelUniqueWork(downloadId)
        // Cancelling by tag as well stops work that carries this tag.
        workManager.cancelAllWorkByTag(downloadId)
        val task = dao.getDownloadById(downloadId)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(downloadId.hashCode())
        
        // Remove from DB first for immediate UI feedback
        dao.deleteById(downloadId)
        
        // Update cache immediately after DB change
        cachedAllDownloadsJson = gson.toJson(dao.getAllDownloads().filter { !isDeleted(it.downloadId) })
        
        if (deleteFile) {
            val dir = getDownloadsDir()
            // Removes every known companion file for the id; missing files are skipped and delete
            // errors are swallowed.
            val paths = listOf("$downloadId.part", "$downloadId.mp4", "$downloadId.srt", "$downloadId.vtt", "$downloadId.ref.srt")
            paths.forEach { name -> 
                val file = File(dir, name)
                if (file.exists()) runCatching { file.delete() }
            }
            // Also deletes a stored custom `filePath` when it is not blank.
            task?.filePath?.let { customPath ->  if(customPath.isNotBlank()) { runCatching { val f = File(customPath); if(f.exists()) f.delete() } } }
            lastFreeStorageCheckMs = 0L
        }
        // An empty mediaId is sent when no row was found.
        emitProgress(downloadId, task?.mediaId ?: "", "DELETED", 0, 0, 0, null)
    }

    /**
     * Returns the literal `{}` when the row does not exist, via the early return inside the elvis.
     */
    suspend fun getDownloadStatusJson(downloadId: String): String { return gson.toJson(dao.getDownloadById(downloadId) ?: return "{}") }
    /**
     * Serialises every row without the deleted-id filter and stores that same JSON as the cache.
     */
    suspend fun getAllDownloadsJson(): String = gson.toJson(dao.getAllDownloads().also { cachedAllDownloadsJson = gson.toJson(it) })
    /**
     * Returns an empty string when the file is missing, so callers can test for emptiness.
     */
    fun getPlayableUri(downloadId: String): String {
        val file = File(getDownloadsDir(), "$downloadId.mp4")
        // Served to the WebView through the appassets domain
        return if (file.exists()) "https://appassets.androidplatform.net/downloads/$downloadId.mp4" else ""
    }
    fun getPlayableSubtitleUri(downloadId: String): String {
        val file = File(getDownloadsDir(), "$downloadId.srt")
        // Zero-length subtitle files count as absent.
        return if (file.exists() && file.length() > 0L) "https://appassets.androidplatform.net/downloads/$downloadId.srt" else ""
    }

    /**
     * The payload is built on the IO scope and then posted to the WebView's UI thread. It is
     * inserted as a JavaScript object literal, and `JSONObject.NULL` makes absent fields explicit
     * nulls.
     */
    fun emitProgress(downloadId: String, mediaId: String, status: String, progress: Int, downloadedBytes: Long, totalBytes: Long, error: String?, title: String? = null, type: String? = null, posterUrl: String? = null, season: Int? = null, episode: Int? = null) {
        scope.launch {
            val payload = JSONObject().apply {
                put("downloadId", downloadId)
                put("mediaId", mediaId)
                put("status", status)
                put("progress", progress)
                put("downloadedBytes", downloadedBytes)
                put("totalBytes", totalBytes)
                put("error", error ?: JSONObject.NULL)
                put("title", title ?: JSONObject.NULL)
                put("type", type ?: JSONObject.NULL)
                put("posterUrl", posterUrl ?: JSONObject.NULL)
                put("season", season ?: JSONObject.NULL)
                put("episode", episode ?: JSONObject.NULL)
            }.toString()
            // `webViewRef` is read again inside the runnable, so a view detached in the meantime
            // is skipped. The page function is called only if it exists.
            webViewRef?.post {
                try {
                    webViewRef?.evaluateJavascript("if (window.__pulsarDownloadProgress) { window.__pulsarDownloadProgress($payload); }", null)
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Sends a fuller snapshot than the cached list: each task also carries its playable and
     * subtitle URLs. The same filtered rows refresh `cachedAllDownloadsJson`.
     */
    fun syncRunningJobsToWeb() {
        scope.launch {
            val all = dao.getAllDownloads().filter { !isDeleted(it.downloadId) }
            cachedAllDownloadsJson = gson.toJson(all)
            val jsonArray = JSONArray()
            for (task in all) {
                val obj = JSONObject().apply {
                    put("downloadId", task.downloadId)
                    put("mediaId", task.mediaId)
                    put("title", task.title)
                    put("type", task.type)
                    put("season", task.season ?: JSONObject.NULL)
                    put("episode", task.episode ?: JSONObject.NULL)
                    put("quality", task.quality)
                    put("status", task.status)
                    put("progress", task.progress)
                    put("downloadedBytes", task.downloadedBytes)
                    put("totalBytes", task.totalBytes)
                    put("filePath", task.filePath ?: JSONObject.NULL)
                    put("fileUri", task.fileUri ?: JSONObject.NULL)
                    put("posterUrl", task.posterUrl ?: JSONObject.NULL)
                    put("error", task.error ?: JSONObject.NULL)
                    put("playableUri", getPlayableUri(task.downloadId))
                    val subtitleUri = getPlayableSubtitleUri(task.downloadId)
                    // The subtitle fields are added only when a non-empty `.srt` exists for the
                    // task.
                    if (subtitleUri.isNotEmpty()) {
                        put("subtitleUrl", subtitleUri)
                        put("subtitleLanguage", "ar")
                    }
                    put("createdAt", task.createdAt)
                    put("updatedAt", task.updatedAt)
                }
                jsonArray.put(obj)
            }
            val rawArray = jsonArray.toString()
            webViewRef?.post {
                try {
                    webViewRef?.evaluateJavascript("if (window.__pulsarInitDownloads) { window.__pulsarInitDownloads($rawArray); }", null)
                } catch (e: Exception) {}
            }
        }
    }
}
