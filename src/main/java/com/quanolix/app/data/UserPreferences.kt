/*
 * Stores per-user settings in private SharedPreferences: a set of favorite channel ids, an ordered
 * list of recently watched ids kept as a JSON array string, language and quality strings, and a
 * one-time reminder flag. Favorites and recents are read, changed as copies and written back
 * whole. Every write uses apply, so it reaches disk asynchronously, while later reads through the
 * same preferences see the new value.
 */
package com.quanolix.app.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class UserPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("pulsar_tv_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_FAVORITES = "key_favorites"
        private const val KEY_RECENT = "key_recently_watched"
        private const val KEY_LANGUAGE = "key_language"
        private const val KEY_QUALITY = "key_quality"
        private const val MAX_RECENT = 15
    }

    // Favorites
    fun isFavorite(channelId: String): Boolean {
        val favs = prefs.getStringSet(KEY_FAVORITES, emptySet()) ?: emptySet()
        return favs.contains(channelId)
    }

    fun toggleFavorite(channelId: String): Boolean {
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // editing.
        val favs = prefs.getStringSet(KEY_FAVORITES, emptySet())?.toMutableSet() ?: mutableSetOf()
        val willBeFavorite: Boolean
        if (favs.contains(channelId)) {
            favs.remove(channelId)
            willBeFavorite = false
        } else {
            favs.add(channelId)
            willBeFavorite = true
        }
        prefs.edit().putStringSet(KEY_FAVORITES, favs).apply()
        // Returns the new state: true if the id was just added, false if it was just removed.
        return willBeFavorite
    }

    fun getFavoriteIds(): Set<String> {
        return prefs.getStringSet(KEY_FAVORITES, emptySet()) ?: emptySet()
    }

    // Recently Watched
    fun recordWatched(channelId: String) {
        // Removing any earlier occurrence before inserting at the front keeps each id once.
        // Example: with 15 ids stored and a new one recorded, the list grows to 16 and the oldest
        // entry at the end is dropped.
        val currentRecent = getRecentIds().toMutableList()
        currentRecent.remove(channelId)
        currentRecent.add(0, channelId)
        if (currentRecent.size > MAX_RECENT) {
            // A single removal is enough because each call adds at most one id.
            currentRecent.removeAt(currentRecent.lastIndex)
        }
        val arr = JSONArray(currentRecent)
        prefs.edit().putString(KEY_RECENT, arr.toString()).apply()
    }

    fun getRecentIds(): List<String> {
        val jsonStr = prefs.getString(KEY_RECENT, "[]") ?: "[]"
        val result = mutableListOf<String>()
        // Parse errors are caught, and whatever was collected is returned, possibly an empty list.
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                result.add(arr.getString(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // Preferences
    fun getLanguage(): String {
        // The language code defaults to "ar" until setLanguage stores another value.
        return prefs.getString(KEY_LANGUAGE, "ar") ?: "ar"
    }

    fun setLanguage(langCode: String) {
        prefs.edit().putString(KEY_LANGUAGE, langCode).apply()
    }

    fun getQuality(): String {
        return prefs.getString(KEY_QUALITY, "Auto") ?: "Auto"
    }

    fun setQuality(quality: String) {
        prefs.edit().putString(KEY_QUALITY, quality).apply()
    }

    // Telegram one-time reminder
    fun hasPromptedTelegram(): Boolean {
        // Defaults to false, so the reminder counts as not yet shown until
        // setPromptedTelegram(true) is called.
        return prefs.getBoolean("key_telegram_prompted", false)
    }
    fun setPromptedTelegram(prompted: Boolean) {
        prefs.edit().putBoolean("key_telegram_prompted", prompted).apply()
    }
}
