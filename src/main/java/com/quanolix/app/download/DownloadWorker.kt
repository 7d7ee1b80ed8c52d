/*
 * Runs one download as a WorkManager coroutine job: it loads the task row named by the input id,
 * pulls instruction pseudo-headers out of its stored header JSON, streams the body into a .part
 * file and renames it to .mp4 once complete. Progress goes to the DAO row, a notification keyed by
 * the id's hashCode and the repository's progress stream together, at most every 500 ms. A failed
 * direct fetch is retried once through the proxy link, and that retry resumes from whatever the
 * first attempt wrote. Before writing FAILED or starting the rename, the worker checks isStopped
 * and the deleted flag, leaving a pause, cancel or delete to set its own status.
 */
package com.quanolix.app.download

import android.app.NotificationManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Downloads the task named by "key_download_id" into <id>.part, resuming with a Range request,
 * renames it to <id>.mp4 when complete and then fetches its subtitles.
 */
class DownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        /**
         * One client in the companion serves every worker instance; the 60 s read timeout turns a
         * stalled stream into an IOException, which is what triggers the proxy fallback.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(45, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    override suspend fun doWork(): Result {
        // Result.failure() without a status write: a missing id or row leaves nothing to mark.
        val downloadId = inputData.getString("key_download_id") ?: return Result.failure()
        val repository = DownloadRepository.getInstance(applicationContext)
        val dao = repository.dao
        val task = dao.getDownloadById(downloadId) ?: return Result.failure()
        // Checked before the DOWNLOADING write below, so a deleted task is not brought back.
        if (repository.isDeleted(downloadId)) return Result.failure()

        // Pseudo-headers set by the bridge carry instructions for this worker and are not sent.
        val headers = runCatching { JSONObject(task.headersJson) }.getOrElse { JSONObject() }
        // remove() both reads the value and drops the key, so fetch never sends these headers;
        // orEmpty makes "no proxy" a blank string for the isBlank test.
        val proxyUrl = headers.remove("X-Proxy-Url")?.toString().orEmpty()
        val subtitleLang = headers.remove("X-Subtitle-Lang")?.toString()
        val subtitleUrl = headers.remove("X-Subtitle-Url")?.toString()
        // A missing or non-numeric value gives 0, e.g. "1500" → 1500 ms, "abc" → 0.
        val subtitleDelayMs = headers.remove("X-Subtitle-Delay-Ms")?.toString()?.toLongOrNull() ?: 0L
        val refSubtitleUrl = headers.remove("X-Ref-Subtitle-Url")?.toString()
        val refSubtitleDelayMs = headers.remove("X-Ref-Subtitle-Delay-Ms")?.toString()?.toLongOrNull() ?: 0L

        val dir = repository.getDownloadsDir()
        // The .part file outlives a run, so a later run of the same id resumes from its length.
        val partFile = File(dir, "$downloadId.part")
        val videoFile = File(dir, "$downloadId.mp4")
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        dao.updateStatus(downloadId, "DOWNLOADING")
        repository.refreshDownloadsCacheAsync()
        try {
            try {
                fetch(task.url, headers, partFile, repository, task, manager)
            } catch (e: IOException) {
                // The resolver's proxy link is the fallback for a direct link that fails.
                if (proxyUrl.isBlank() || isStopped) throw e
                // fetch reads the .part length again, so the proxy request carries a Range
                // starting where the direct attempt stopped.
                fetch(proxyUrl, headers, partFile, repository, task, manager)
            }
        } catch (e: Exception) {
            // A stop comes from pause, cancel or delete, which set the status themselves.
            if (isStopped || repository.isDeleted(downloadId)) return Result.failure()
            // A null message falls back to the class name, e.g. "SocketTimeoutException".
            val error = e.message ?: e.javaClass.simpleName
            dao.markFailed(downloadId, error)
            // partFile.length() reports the bytes actually on disk; task.progress is the value
            // read when the run began.
            repository.emitProgress(downloadId, "FAILED", task.progress, partFile.length(), task.totalBytes, error = error, mediaId = task.mediaId)
            return Result.failure()
        }
        if (isStopped || repository.isDeleted(downloadId)) return Result.failure()
        // renameTo reports failure by returning false, not by throwing.
        if (!partFile.renameTo(videoFile)) {
            dao.markFailed(downloadId, "Could not finish the file")
            repository.emitProgress(downloadId, "FAILED", task.progress, partFile.length(), task.totalBytes, error = "Could not finish the file", mediaId = task.mediaId)
            return Result.failure()
        }

        // "none" turns subtitles off; the reference track is fetched in English and only alongside
        // a primary subtitle.
        if (subtitleLang != null && subtitleLang != "none") {
            OpenSubtitlesHelper.downloadSubtitle(File(dir, "$downloadId.srt"), subtitleUrl, videoFile, subtitleLang, task.mediaId, task.title, task.season, task.episode, subtitleDelayMs)
            if (!refSubtitleUrl.isNullOrBlank()) {
                OpenSubtitlesHelper.downloadSubtitle(File(dir, "$downloadId.ref.srt"), refSubtitleUrl, videoFile, "en", task.mediaId, task.title, task.season, task.episode, refSubtitleDelayMs)
            }
        }

        val size = videoFile.length()
        dao.markCompleted(downloadId, videoFile.absolutePath, size)
        // Same notification id as the progress updates, so this replaces the last one with the
        // 100% state.
        manager.notify(downloadId.hashCode(), DownloadNotificationHelper.buildDownloadNotification(applicationContext, downloadId, task.title, 100, size, size, false))
        repository.emitProgress(downloadId, "COMPLETED", 100, size, size, mediaId = task.mediaId)
        return Result.success()
    }

    /** Appends the rest of [url] to [partFile]; a server that ignores the Range starts it over. */
    private suspend fun fetch(url: String, headers: JSONObject, partFile: File, repository: DownloadRepository, task: DownloadTaskEntity, manager: NotificationManager) {
        // Bytes already on disk decide whether a Range header is sent.
        val start = if (partFile.exists()) partFile.length() else 0L
        val request = Request.Builder().url(url).apply {
            // Every header left after the pseudo-headers were removed is sent; optString turns
            // non-string JSON values into text.
            headers.keys().forEach { header(it, headers.optString(it)) }
            if (start > 0L) header("Range", "bytes=$start-")
        }.build()
        val call = client.newCall(request)
        // Stopping the work (pause, cancel, delete) cancels this coroutine; the watcher then closes
        // the connection, so a blocked read ends at once.
        coroutineScope {
            // awaitCancellation suspends until this scope is cancelled; the finally then cancels
            // the call, making a blocked execute or read throw.
            val watcher = launch { try { awaitCancellation() } finally { call.cancel() } }
            try {
                // Blocking OkHttp I/O runs on the IO dispatcher; withContext alone cannot
                // interrupt a blocking read, hence the watcher.
                withContext(Dispatchers.IO) { call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("Empty response")
                    // Only a 206 continues the file; a 200 to a ranged request carries the whole
                    // body, so the file is truncated and counting restarts at 0.
                    val append = start > 0L && response.code == 206
                    var downloaded = if (append) start else 0L
                    val length = body.contentLength()
                    // For a 206, contentLength is the remaining part: start 40 MB plus 60 MB gives
                    // total 100 MB; -1 (unknown) falls back to the stored totalBytes.
                    val total = if (length >= 0L) downloaded + length else task.totalBytes
                    // Starting at 0 makes the first chunk emit at once.
                    var lastEmit = 0L
                    FileOutputStream(partFile, append).use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                // isStopped is checked per 64 KiB chunk, so a stop ends the loop
                                // within one buffer.
                                if (read < 0 || isStopped) break
                                out.write(buffer, 0, read)
                                downloaded += read
                                val now = System.currentTimeMillis()
                                if (now - lastEmit >= 500L) {
                                    lastEmit = now
                                    // Integer percent, e.g. 50 MB of 100 MB → 50; an unknown total
                                    // of 0 reports 0.
                                    val progress = if (total > 0L) (downloaded * 100 / total).toInt() else 0
                                    repository.dao.updateProgress(task.downloadId, progress, downloaded, total)
                                    // Capped at 99 so the notification only shows 100 through the
                                    // completion path in doWork.
                                    manager.notify(task.downloadId.hashCode(), DownloadNotificationHelper.buildDownloadNotification(applicationContext, task.downloadId, task.title, progress.coerceAtMost(99), downloaded, total, false))
                                    repository.emitProgress(task.downloadId, "DOWNLOADING", progress, downloaded, total, mediaId = task.mediaId)
                                }
                            }
                        }
                    }
                    // Throwing lets doWork's catch see isStopped and return without marking the
                    // task failed.
                    if (isStopped) throw IOException("Stopped")
                    // A body ending early, e.g. 70 of 100 MB, becomes an IOException, so the proxy
                    // fallback applies and the next Range starts at 70 MB.
                    if (total > 0L && downloaded < total) throw IOException("Connection closed at $downloaded of $total bytes")
                } }
            } finally {
                // coroutineScope waits for all children, so without this cancel the watcher's
                // awaitCancellation would keep fetch from returning.
                watcher.cancel()
            }
        }
    }
}
