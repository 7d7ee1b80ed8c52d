/*
 * Serves the live channel list from an in-memory cache while it is under three minutes old and
 * non-empty, otherwise fetching JSON from the primary and then the fallback endpoint. The first
 * endpoint that answers HTTP 200 with a non-empty parsed list refreshes the cache. If both
 * endpoints fail, a stale cache is still returned, and only an empty cache yields a failure.
 * Results are filtered by country, while the cache keeps the full list.
 */
package com.quanolix.app.data

import android.util.Log
import com.quanolix.app.model.CdnLiveChannel
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches and caches the list of live channels from the cdnLiveTv API.
 * Falls back to the cdnlivetv.tv mirror if the primary domain fails.
 */
object CdnLiveRepository {

    private const val TAG = "CdnLiveRepository"
    /**
     * Either URL can be overridden through a JVM system property; the literal is used only when
     * that property is unset.
     */
    private val PRIMARY_URL = System.getProperty("quanolix.cdnlive.url", "https://cdnlivetv.is/api/v1/channels/?user=cdnlivetv&plan=free")
    private val FALLBACK_URL = System.getProperty("quanolix.cdnlive.fallback.url", "https://cdnlivetv.tv/api/v1/channels/?user=cdnlivetv&plan=free")

    // 3 minutes cache
    private const val CACHE_TTL_MS = 180_000L

    /**
     * Holds the unfiltered list from the last successful fetch and is replaced only by a non-empty
     * parse, so an empty response never wipes it.
     */
    private var cachedChannels: List<CdnLiveChannel> = emptyList()
    private var lastFetchTime: Long = 0L

    suspend fun getChannels(countryCode: String? = null, forceRefresh: Boolean = false): Result<List<CdnLiveChannel>> =
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // An empty cache counts as invalid, so the first call always goes to the network.
            val isCacheValid = (now - lastFetchTime < CACHE_TTL_MS) && cachedChannels.isNotEmpty()

            if (!forceRefresh && isCacheValid) {
                val filtered = filterByCountry(cachedChannels, countryCode)
                return@withContext Result.success(filtered)
            }

            val endpoints = listOf(PRIMARY_URL, FALLBACK_URL)
            var latestError: Exception? = null

            // A non-200 status or an empty parse moves on to the next URL without recording an
            // error, so only thrown exceptions set latestError.
            for (urlStr in endpoints) {
                var conn: HttpURLConnection? = null
                try {
                    val url = URL(urlStr)
                    conn = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "GET"
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36")
                    conn.setRequestProperty("Referer", "https://cdnlivetv.is/")
                    conn.setRequestProperty("Accept", "application/json")

                    val code = conn.responseCode
                    if (code == HttpURLConnection.HTTP_OK) {
                        val reader = BufferedReader(InputStreamReader(conn.inputStream))
                        val jsonStr = reader.use { it.readText() }
                        
                        val parsed = CdnLiveChannel.fromJsonList(jsonStr)
                        if (parsed.isNotEmpty()) {
                            cachedChannels = parsed
                            // Stamps the time taken before the request started, so the
                            // three-minute window counts from the call rather than from when the
                            // response arrived.
                            lastFetchTime = now
                            Log.d(TAG, "Successfully loaded ${parsed.size} live channels from $urlStr")
                            val filtered = filterByCountry(parsed, countryCode)
                            return@withContext Result.success(filtered)
                        }
                    } else {
                        Log.w(TAG, "Endpoint $urlStr responded with HTTP $code")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to load from $urlStr: ${e.message}")
                    latestError = e
                } finally {
                    conn?.disconnect()
                }
            }

            if (cachedChannels.isNotEmpty()) {
                Log.i(TAG, "Returning cached channels (${cachedChannels.size}) after network failure")
                return@withContext Result.success(filterByCountry(cachedChannels, countryCode))
            }

            // A generic exception is used when nothing was thrown, for example when both endpoints
            // return empty lists.
            Result.failure(latestError ?: Exception("Failed to load live channels from cdnLiveTv API"))
        }

    private fun filterByCountry(list: List<CdnLiveChannel>, country: String?): List<CdnLiveChannel> {
        if (country.isNullOrEmpty() || country.equals("all", ignoreCase = true)) {
            return list
        }
        // A channel matches if either its code or its resolved country code equals the requested
        // country, ignoring case, so "us" matches code "US".
        return list.filter {
            it.code.equals(country, ignoreCase = true) || it.resolvedCountryCode.equals(country, ignoreCase = true)
        }
    }
}
