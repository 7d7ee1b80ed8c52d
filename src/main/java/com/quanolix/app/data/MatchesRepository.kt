/*
 * Fetches a list of match streams over HTTP on the IO dispatcher and keeps the last unfiltered
 * result in memory for reuse. getStreams serves from that cache while it is non-empty and younger
 * than the time-to-live; otherwise it requests either the full list or a category-specific URL.
 * Only full-list responses refill the cache, so category results are returned without being
 * stored. On a non-200 status or any exception it falls back to filtering whatever is cached, and
 * fails only when the cache is empty.
 */
package com.quanolix.app.data

import android.util.Log
import com.quanolix.app.model.MatchStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MatchesRepository {

    private const val TAG = "MatchesRepository"
    /**
     * The endpoint can be replaced through a JVM system property; otherwise the built-in default
     * is used.
     */
    private val BASE_URL = System.getProperty("quanolix.matches.url", "https://streamfree.top/api/v1/streams")
    private const val CACHE_TTL_MS = 90_000L // 90 seconds cache

    /**
     * Together with lastFetchTime this is the cache; it only ever holds the full list, so category
     * requests are answered from it by filtering locally.
     */
    private var cachedStreams: List<MatchStream> = emptyList()
    private var lastFetchTime = 0L

    suspend fun getStreams(
        category: String? = null,
        forceRefresh: Boolean = false
    ): Result<List<MatchStream>> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // An empty cache counts as invalid, so an empty server response triggers a new request on
        // every call. Example: fetched at t=0, a call at t=60000 is served from cache, while one
        // at t=90000 is not, because 90000 is not below the limit.
        val isCacheValid = (now - lastFetchTime) < CACHE_TTL_MS && cachedStreams.isNotEmpty()

        if (!forceRefresh && isCacheValid) {
            val filtered = filterByCategory(cachedStreams, category)
            return@withContext Result.success(filtered)
        }

        var connection: HttpURLConnection? = null
        try {
            // A category that is null, empty or "all" in any case means the full list; any other
            // category is lowercased into a query parameter.
            val apiUrl = if (category.isNullOrEmpty() || category.equals("all", ignoreCase = true)) {
                BASE_URL
            } else {
                "$BASE_URL?category=${category.lowercase()}"
            }

            val url = URL(apiUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36")
            connection.setRequestProperty("Accept", "application/json")

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // use closes the reader even if reading throws.
                val response = BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
                val parsedStreams = MatchStream.fromJsonList(response)

                // Only the unfiltered list is cached
                if (category.isNullOrEmpty() || category.equals("all", ignoreCase = true)) {
                    cachedStreams = parsedStreams
                    lastFetchTime = now
                }
                Log.d(TAG, "Successfully loaded ${parsedStreams.size} matches from StreamFree API")
                Result.success(parsedStreams)
            } else {
                Log.w(TAG, "Failed to load matches: HTTP $responseCode")
                // A stale cache is preferred over a failure; it is filtered here because it holds
                // the full list.
                if (cachedStreams.isNotEmpty()) {
                    Result.success(filterByCategory(cachedStreams, category))
                } else {
                    Result.failure(Exception("HTTP $responseCode from StreamFree"))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching streams: ${e.message}", e)
            if (cachedStreams.isNotEmpty()) {
                Result.success(filterByCategory(cachedStreams, category))
            } else {
                Result.failure(e)
            }
        } finally {
            // Runs on every path, including the returns that yield a result from the try and catch
            // branches.
            connection?.disconnect()
        }
    }

    private fun filterByCategory(list: List<MatchStream>, category: String?): List<MatchStream> {
        if (category.isNullOrEmpty() || category.equals("all", ignoreCase = true)) return list
        return list.filter { it.category.equals(category, ignoreCase = true) }
    }
}
