/*
 * Maps DownloadTaskEntity to and from rows of the downloads table with raw SQL and ContentValues.
 * Each call goes through helper.writableDatabase. Reads run through query and Cursor.toTask, and
 * partial updates run through update, which stamps updatedAt. upsert writes every column, while
 * the status, progress and completion writers touch only their own columns of an existing row.
 */
package com.quanolix.app.download

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Reads and writes DownloadTaskEntity rows of the downloads table.
 */
class DownloadDao(private val helper: AppDatabase) {

    /**
     * Fetched on each use; SQLiteOpenHelper opens the database once, creating the table on first
     * open, and returns the same object afterwards.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    /**
     * Newest first, by createdAt.
     */
    fun getAllDownloads(): List<DownloadTaskEntity> =
        query("SELECT * FROM downloads ORDER BY createdAt DESC", emptyArray())

    fun getDownloadById(downloadId: String): DownloadTaskEntity? =
        query("SELECT * FROM downloads WHERE downloadId = ?", arrayOf(downloadId)).firstOrNull()

    /** A null season or episode matches only rows where it is null too. */
    fun getDownloadByMedia(mediaId: String, season: Int?, episode: Int?): DownloadTaskEntity? {
        // Only a non-null season or episode becomes a bind argument, matching the ? placeholders
        // built below. For example, ("m1", null, 3) binds ["m1", "3"] against mediaId = ? AND
        // season IS NULL AND episode = ?.
        val args = listOfNotNull(mediaId, season?.toString(), episode?.toString()).toTypedArray()
        // When several rows match, ORDER BY updatedAt DESC LIMIT 1 returns the most recently
        // updated one.
        val sql = "SELECT * FROM downloads WHERE mediaId = ? AND " +
            (if (season == null) "season IS NULL" else "season = ?") + " AND " +
            (if (episode == null) "episode IS NULL" else "episode = ?") + " ORDER BY updatedAt DESC LIMIT 1"
        return query(sql, args).firstOrNull()
    }

    fun upsert(task: DownloadTaskEntity) {
        val values = ContentValues().apply {
            put("downloadId", task.downloadId); put("mediaId", task.mediaId); put("title", task.title)
            put("type", task.type); put("season", task.season); put("episode", task.episode)
            put("quality", task.quality); put("status", task.status); put("progress", task.progress)
            put("downloadedBytes", task.downloadedBytes); put("totalBytes", task.totalBytes)
            put("filePath", task.filePath); put("fileUri", task.fileUri); put("url", task.url)
            put("headersJson", task.headersJson); put("posterUrl", task.posterUrl); put("error", task.error)
            put("createdAt", task.createdAt); put("updatedAt", task.updatedAt)
        }
        // CONFLICT_REPLACE deletes any row with the same downloadId and inserts this one, so every
        // column, createdAt included, comes from task.
        db.insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateStatus(downloadId: String, status: String) =
        update(downloadId, ContentValues().apply { put("status", status) })

    /**
     * error keeps this message until markCompleted clears it.
     */
    fun markFailed(downloadId: String, error: String) =
        update(downloadId, ContentValues().apply { put("status", "FAILED"); put("error", error) })

    fun updateProgress(downloadId: String, progress: Int, downloadedBytes: Long, totalBytes: Long) =
        update(downloadId, ContentValues().apply {
            put("progress", progress); put("downloadedBytes", downloadedBytes); put("totalBytes", totalBytes)
        })

    /**
     * Also clears any error left by an earlier failure.
     */
    fun markCompleted(downloadId: String, filePath: String, totalBytes: Long) =
        update(downloadId, ContentValues().apply {
            put("status", "COMPLETED"); put("progress", 100); put("downloadedBytes", totalBytes)
            put("totalBytes", totalBytes); put("filePath", filePath); putNull("error")
        })

    fun deleteById(downloadId: String) {
        db.delete("downloads", "downloadId = ?", arrayOf(downloadId))
    }

    /**
     * An unknown downloadId updates zero rows and raises nothing.
     */
    private fun update(downloadId: String, values: ContentValues) {
        values.put("updatedAt", System.currentTimeMillis())
        db.update("downloads", values, "downloadId = ?", arrayOf(downloadId))
    }

    /**
     * use closes the cursor even if mapping a row throws.
     */
    private fun query(sql: String, args: Array<String>): List<DownloadTaskEntity> =
        db.rawQuery(sql, args).use { c -> buildList { while (c.moveToNext()) add(c.toTask()) } }

    /**
     * Columns declared NOT NULL are read with !!. season, episode and the other nullable columns
     * stay null when the row stores NULL.
     */
    private fun Cursor.toTask(): DownloadTaskEntity {
        fun str(name: String) = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getString(it) }
        fun int(name: String) = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getInt(it) }
        fun long(name: String) = getLong(getColumnIndexOrThrow(name))
        return DownloadTaskEntity(
            downloadId = str("downloadId")!!, mediaId = str("mediaId")!!, title = str("title")!!, type = str("type")!!,
            season = int("season"), episode = int("episode"), quality = str("quality")!!, status = str("status")!!,
            progress = int("progress") ?: 0, downloadedBytes = long("downloadedBytes"), totalBytes = long("totalBytes"),
            filePath = str("filePath"), fileUri = str("fileUri"), url = str("url")!!, headersJson = str("headersJson")!!,
            posterUrl = str("posterUrl"), error = str("error"), createdAt = long("createdAt"), updatedAt = long("updatedAt")
        )
    }
}
