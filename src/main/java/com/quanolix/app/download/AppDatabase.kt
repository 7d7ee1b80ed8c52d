/*
 * Keeps one SQLite helper for the whole process and creates the downloads table the first time the
 * database file is opened. DownloadDao, reached through downloadDao, does every read and write
 * against it.
 */
package com.quanolix.app.download

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's SQLite database; it holds the download queue.
 */
class AppDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "pulsar_app.db", null, 1) {

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from each building one. Only the
         * application context is held, so the helper keeps no activity alive.
         */
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: AppDatabase(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Built on first use; every later call returns that same DownloadDao.
     */
    private val dao by lazy { DownloadDao(this) }

    fun downloadDao(): DownloadDao = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE downloads (downloadId TEXT PRIMARY KEY NOT NULL, mediaId TEXT NOT NULL, title TEXT NOT NULL, " +
                "type TEXT NOT NULL, season INTEGER, episode INTEGER, quality TEXT NOT NULL, status TEXT NOT NULL, " +
                "progress INTEGER NOT NULL, downloadedBytes INTEGER NOT NULL, totalBytes INTEGER NOT NULL, filePath TEXT, " +
                "fileUri TEXT, url TEXT NOT NULL, headersJson TEXT NOT NULL, posterUrl TEXT, error TEXT, " +
                "createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
