/*
 * Builds one notification per download on a low-importance channel, creating that channel first on
 * Android O and later. buildDownloadNotification picks the text, icon and progress bar from the
 * progress and pause state, and it returns the Notification without posting it.
 */
package com.quanolix.app.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Builds the per-download notification, on the "downloads" channel.
 */
object DownloadNotificationHelper {
    const val CHANNEL_ID = "downloads"

    private fun ensureChannel(context: Context) {
        // Notification channels exist only from API 26; earlier versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Created once; an existing channel keeps its settings.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW))
        }
    }

    /** Progress 100 or more shows the download as complete. */
    fun buildDownloadNotification(
        context: Context, downloadId: String, title: String, progress: Int,
        downloadedBytes: Long, totalBytes: Long, isPaused: Boolean
    ): Notification {
        ensureChannel(context)
        val done = progress >= 100
        // Example: 5,242,880 bytes shows as "5.0 MB".
        val mb = { bytes: Long -> "%.1f MB".format(bytes / (1024.0 * 1024.0)) }
        val text = when {
            done -> "Download complete"
            isPaused -> "Paused · ${mb(downloadedBytes)} / ${mb(totalBytes)}"
            else -> "$progress% · ${mb(downloadedBytes)} / ${mb(totalBytes)}"
        }
        // Ongoing only while running. A finished notification cancels on tap and drops its bar,
        // since max is 0. A running one with a total of 0 or less shows an indeterminate bar.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (done) android.R.drawable.stat_sys_download_done else android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .setOngoing(!done && !isPaused)
            .setAutoCancel(done)
            .setProgress(if (done) 0 else 100, progress, !done && totalBytes <= 0L)
            .build()
    }
}
