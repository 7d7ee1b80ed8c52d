/*
 * Resolves the TV channel list for a country code through a chain of sources and lists the
 * browseable regions and countries. The chain tries an in-process map, then a disk cache younger
 * than 24 hours, then up to three HTTP downloads, then the disk cache at any age, and finally
 * built-in lists for three countries. Every path that reads JSON parses it with
 * Channel.parseFamelackCountryJson and passes it through mergeSupplementaryChannels, which
 * prepends built-in channels for those three countries. Successful results are stored in the
 * shared memory map, so later calls in the same process skip disk and network.
 */
package com.quanolix.app.data

import android.content.Context
import android.util.Log
import com.quanolix.app.model.Channel
import com.quanolix.app.model.CountryItem
import com.quanolix.app.model.DiscoverRegion
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * DiscoverRepository
 *
 * Downloads country JSON files from famelack-data on GitHub.
 * Strategy:
 *   1. Check in-memory + disk cache (24h TTL)
 *   2. If cache miss → download from GitHub
 *   3. Retry up to 3 times with exponential backoff
 *   4. Last resort → stale disk cache, then hardcoded Tunisia, Morocco or Egypt lists
 */
object DiscoverRepository {

    /**
     * A system property can override the base location. The file name is appended with no
     * separator, so the value has to end with a slash.
     */
    private val BASE_URL = System.getProperty("quanolix.discover.url", "https://raw.githubusercontent.com/famelack/famelack-data/main/tv/raw/countries/")
    private const val TAG = "DiscoverRepository"
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The Long literal on the last factor makes the product a
     * Long.
     */
    private const val CACHE_TTL_MS = 24 * 60 * 60 * 1000L  // 24 hours

    // ─── In-memory cache ──────────────────────────────────────────────────────
    // Concurrent: loads of different countries on the IO dispatcher write it at the same time.
    private val memoryCache = java.util.concurrent.ConcurrentHashMap<String, List<Channel>>()

    // ─── All browseable regions ────────────────────────────────────────────────
    fun getRegions(): List<DiscoverRegion> = listOf(
        DiscoverRegion(
            id          = "arabic",
            titleEn     = "Arabic Channels",
            titleAr     = "القنوات العربية",
            countries   = listOf(
                CountryItem("tn", "Tunisia",           "تونس",       "🇹🇳"),
                CountryItem("ae", "UAE",               "الإمارات",   "🇦🇪"),
                CountryItem("sa", "Saudi Arabia",      "السعودية",   "🇸🇦"),
                CountryItem("eg", "Egypt",             "مصر",        "🇪🇬"),
                CountryItem("qa", "Qatar",             "قطر",        "🇶🇦"),
                CountryItem("kw", "Kuwait",            "الكويت",     "🇰🇼"),
                CountryItem("bh", "Bahrain",           "البحرين",    "🇧🇭"),
                CountryItem("om", "Oman",              "عُمان",      "🇴🇲"),
                CountryItem("iq", "Iraq",              "العراق",     "🇮🇶"),
                CountryItem("jo", "Jordan",            "الأردن",     "🇯🇴"),
                CountryItem("lb", "Lebanon",           "لبنان",      "🇱🇧"),
                CountryItem("ps", "Palestine",         "فلسطين",     "🇵🇸"),
                CountryItem("ma", "Morocco",           "المغرب",     "🇲🇦"),
                CountryItem("dz", "Algeria",           "الجزائر",    "🇩🇿"),
                CountryItem("ly", "Libya",             "ليبيا",      "🇱🇾"),
                CountryItem("sd", "Sudan",             "السودان",    "🇸🇩"),
                CountryItem("mr", "Mauritania",        "موريتانيا",  "🇲🇷"),
                CountryItem("dj", "Djibouti",          "جيبوتي",     "🇩🇯"),
                CountryItem("sy", "Syria",             "سوريا",      "🇸🇾"),
                CountryItem("ye", "Yemen",             "اليمن",      "🇾🇪"),
                CountryItem("so", "Somalia",           "الصومال",    "🇸🇴")
            )
        ),
        DiscoverRegion(
            id          = "usa",
            titleEn     = "USA Channels",
            titleAr     = "قنوات الولايات المتحدة",
            countries   = listOf(
                CountryItem("us", "United States", "الولايات المتحدة", "🇺🇸")
            )
        ),
        DiscoverRegion(
            id          = "france",
            titleEn     = "France Channels",
            titleAr     = "قنوات فرنسا",
            countries   = listOf(
                CountryItem("fr", "France", "فرنسا", "🇫🇷")
            )
        ),
        DiscoverRegion(
            id          = "spain",
            titleEn     = "Spain Channels",
            titleAr     = "قنوات إسبانيا",
            countries   = listOf(
                CountryItem("es", "Spain", "إسبانيا", "🇪🇸")
            )
        ),
        DiscoverRegion(
            id          = "canada",
            titleEn     = "Canada Channels",
            titleAr     = "قنوات كندا",
            countries   = listOf(
                CountryItem("ca", "Canada", "كندا", "🇨🇦")
            )
        ),
        DiscoverRegion(
            id          = "turkey",
            titleEn     = "Turkey Channels",
            titleAr     = "قنوات تركيا",
            countries   = listOf(
                CountryItem("tr", "Turkey", "تركيا", "🇹🇷")
            )
        ),
        DiscoverRegion(
            id          = "uk",
            titleEn     = "UK Channels",
            titleAr     = "قنوات المملكة المتحدة",
            countries   = listOf(
                CountryItem("gb", "United Kingdom", "المملكة المتحدة", "🇬🇧")
            )
        )
    )

    // ─── Main fetch: cache → download → retry → fallback ─────────────────────
    suspend fun getChannelsForCountry(
        context: Context,
        code: String
    ): Result<List<Channel>> = withContext(Dispatchers.IO) {

        // The normalized code is the key for both the memory map and the cache file names, so "
        // TN" and "tn" share one entry.
        val normalizedCode = code.lowercase().trim()

        // 1. In-memory cache
        memoryCache[normalizedCode]?.takeIf { it.isNotEmpty() }?.let {
            // An empty list is treated as a miss. The download step can store an empty list, and
            // skipping it lets the next call try the sources again.
            return@withContext Result.success(it)
        }

        // 2. Disk cache (24h TTL)
        val cacheFile = File(context.cacheDir, "famelack_$normalizedCode.json")
        // The meta file holds the save time as epoch milliseconds in plain text. The JSON file is
        // only trusted as fresh when both files exist.
        val metaFile  = File(context.cacheDir, "famelack_$normalizedCode.meta")

        if (cacheFile.exists() && metaFile.exists()) {
            // Missing or unparsable meta text becomes 0. That makes the age enormous, so the entry
            // counts as expired and the code moves on to downloading.
            val savedAt = metaFile.readText().trim().toLongOrNull() ?: 0L
            // For example, a file saved 23 hours ago has an age of 82,800,000 ms, which is under
            // 86,400,000, so it is used. A file saved 25 hours ago falls through to the download.
            if (System.currentTimeMillis() - savedAt < CACHE_TTL_MS) {
                try {
                    val raw = cacheFile.readText()
                    // If the fresh cache parses to an empty list, it is ignored here and the
                    // download is attempted.
                    val channels = mergeSupplementaryChannels(normalizedCode, Channel.parseFamelackCountryJson(raw, normalizedCode))
                    if (channels.isNotEmpty()) {
                        memoryCache[normalizedCode] = channels
                        return@withContext Result.success(channels)
                    }
                } catch (e: Exception) {
                    // A read or parse failure is only logged. Control continues to the download
                    // step.
                    Log.w(TAG, "Cache read error: ${e.message}")
                }
            }
        }

        // 3. Download with retry
        val fileCode = if (normalizedCode == "gb") "uk" else normalizedCode
        val url = "$BASE_URL$fileCode.json"
        var lastError: Exception? = null
        // The wait doubles after each failed attempt: 500 ms, then 1000 ms.
        var delayMs = 500L

        // There are three attempts in total. An empty response body throws nothing, so it sets no
        // lastError and starts the next attempt without waiting.
        repeat(3) { attempt ->
            try {
                val raw = downloadUrl(url)
                if (raw.isNotEmpty()) {
                    try {
                        // The raw text is saved before parsing. A body that later parses to
                        // nothing is still cached, and a failed write does not stop the result
                        // from being returned.
                        cacheFile.writeText(raw)
                        metaFile.writeText(System.currentTimeMillis().toString())
                    } catch (e: Exception) {
                        Log.w(TAG, "Could not write disk cache: ${e.message}")
                    }

                    // Unlike the cache paths, this result is stored and returned even when it is
                    // empty.
                    val channels = mergeSupplementaryChannels(normalizedCode, Channel.parseFamelackCountryJson(raw, normalizedCode))
                    memoryCache[normalizedCode] = channels
                    return@withContext Result.success(channels)
                }
            } catch (e: Exception) {
                // Only the most recent exception is kept, and it is what the final failure
                // reports.
                lastError = e
                Log.w(TAG, "Attempt ${attempt + 1} failed for $url: ${e.message}")
                // Only attempts 0 and 1 wait, so no time is spent sleeping after the last try.
                if (attempt < 2) {
                    delay(delayMs)
                    delayMs *= 2
                }
            }
        }

        // 4. Fallback: any cached (even stale)
        if (cacheFile.exists()) {
            try {
                val raw = cacheFile.readText()
                val channels = mergeSupplementaryChannels(normalizedCode, Channel.parseFamelackCountryJson(raw, normalizedCode))
                if (channels.isNotEmpty()) {
                    memoryCache[normalizedCode] = channels
                    return@withContext Result.success(channels)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Fallback cache error: ${e.message}")
            }
        }

        // 5. Hardcoded Tunisia fallback
        if (normalizedCode == "tn") {
            // The built-in list is stored in the memory map. Later calls in this process return it
            // at step 1 and never retry the network.
            val fallback = getTunisiaFallbackChannels()
            memoryCache[normalizedCode] = fallback
            return@withContext Result.success(fallback)
        }

        // 6. Hardcoded Morocco fallback
        if (normalizedCode == "ma") {
            // The same hardcoded list that mergeSupplementaryChannels prepends is returned here on
            // its own.
            val fallback = getMoroccoSupplementaryChannels()
            memoryCache[normalizedCode] = fallback
            return@withContext Result.success(fallback)
        }

        // 7. Hardcoded Egypt fallback
        if (normalizedCode == "eg") {
            // As with Morocco, the supplementary list becomes the whole result when no downloaded
            // or cached data is usable.
            val fallback = getEgyptSupplementaryChannels()
            memoryCache[normalizedCode] = fallback
            return@withContext Result.success(fallback)
        }

        // If every attempt returned an empty body, lastError is null, so a generic exception
        // naming the original code is returned instead.
        Result.failure(lastError ?: Exception("Could not load channels for country $code"))
    }

    // ─── Hardcoded Tunisia channels ───────────────────────────────────────────
    fun getTunisiaFallbackChannels(): List<Channel> = listOf(
        Channel(
            id       = "el_watania_1",
            name     = "El Watania 1",
            src      = "https://sw1.tanitweb.net/TunisiaTV/_definst_/watania1/playlist.m3u8?DVR",
            category = "Tunisia",
            country  = "TN",
            program  = "البث المباشر - التلفزة الوطنية 1",
            logoUrl  = "https://i.imgur.com/gNr2V14.png",
            logoAsset = "logos/watania-1.png"
        ),
        Channel(
            id       = "el_watania_2",
            name     = "El Watania 2",
            src      = "https://sw1.tanitweb.net/TunisiaTV/_definst_/watania2/playlist.m3u8?DVR",
            category = "Tunisia",
            country  = "TN",
            program  = "البث المباشر - التلفزة الوطنية 2",
            logoUrl  = "https://i.imgur.com/kgkrD3V.png",
            logoAsset = "logos/watania-2.png"
        ),
        Channel(
            id       = "mosaique_fm_tv",
            name     = "Mosaique FM",
            src      = "https://webcam.mosaiquefm.net/mosatv/_definst_/studio/playlist.m3u8?DVR",
            category = "Tunisia",
            country  = "TN",
            program  = "بث مباشر من الاستوديو",
            logoUrl  = "https://i.imgur.com/GDUykah.png",
            logoAsset = "logos/mosaique-fm.png"
        ),
        Channel(
            id       = "watania_replay",
            name     = "Watania Replay",
            src      = "https://www.youtube-nocookie.com/embed/-JkCXe9sqfU",
            category = "Tunisia",
            country  = "TN",
            program  = "بث حي ومباشر على يوتيوب",
            logoUrl  = "https://i.imgur.com/gNr2V14.png",
            logoAsset = "logos/watania-1.png"
        ),
        Channel(
            id       = "watania_2_replay",
            name     = "Watania 2 Replay",
            src      = "https://www.youtube-nocookie.com/embed/ts7OtkRYfaU",
            category = "Tunisia",
            country  = "TN",
            program  = "بث حي ومباشر على يوتيوب",
            logoUrl  = "https://i.imgur.com/kgkrD3V.png",
            logoAsset = "logos/watania-2.png"
        )
    )

    // ─── Hardcoded Morocco channels ───────────────────────────────────────────
    fun getMoroccoSupplementaryChannels(): List<Channel> = listOf(
        Channel(
            id       = "2m_monde_live",
            name     = "2M Monde",
            src      = "https://d2qh3gh0k5vp3v.cloudfront.net/v1/master/3722c60a815c199d9c0ef36c5b73da68a62b09d1/cc-n6pess5lwbghr/2M_ES.m3u8",
            category = "Morocco",
            country  = "MA",
            program  = "البث المباشر للقناة الثانية",
            logoUrl  = "https://upload.wikimedia.org/wikipedia/commons/thumb/6/60/2M_Maroc_logo.svg/250px-2M_Maroc_logo.svg.png"
        ),
        Channel(
            id       = "chada_tv_live",
            name     = "Chada TV",
            src      = "https://edge13.vedge.infomaniak.com/livecast/ik:chadatv/manifest.m3u8",
            category = "Morocco",
            country  = "MA",
            program  = "بث مباشر شذى تيفي",
            logoUrl  = "https://upload.wikimedia.org/wikipedia/commons/thumb/c/cb/Chada_TV_logo.png/250px-Chada_TV_logo.png"
        )
    )

    // ─── Hardcoded Egypt channels (supplementary) ─────────────────────────────
    fun getEgyptSupplementaryChannels(): List<Channel> = listOf(
        Channel(
            id       = "mbc_masr_live",
            name     = "MBC Masr",
            src      = "https://shd-gcp-live.edgenextcdn.net/live/bitmovin-mbc-masr/956eac069c78a35d47245db6cdbb1575/index.m3u8",
            category = "Egypt",
            country  = "EG",
            program  = "بث مباشر إم بي سي مصر",
            logoUrl  = "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-maser-ae.png"
        ),
        Channel(
            id       = "nogoum_fm_tv_live",
            name     = "Nogoum FM TV",
            src      = "https://nogoumtv.nrpstream.com/hls/stream.m3u8",
            category = "Egypt",
            country  = "EG",
            program  = "بث مباشر نجوم إف إم",
            logoUrl  = "https://upload.wikimedia.org/wikipedia/commons/thumb/e/e0/Nogoum_FM_logo.png/250px-Nogoum_FM_logo.png"
        )
    )

    // ─── Merge supplementary hardcoded channels with parsed famelack results ──
    // Deduplicates by name (case-insensitive) so famelack channels take priority.
    private fun mergeSupplementaryChannels(code: String, rawList: List<Channel>): List<Channel> {
        // The code is normalized again, so callers may pass it unnormalized. Codes without a
        // built-in list return the parsed list unchanged.
        val extras = when (code.lowercase().trim()) {
            "eg" -> getEgyptSupplementaryChannels()
            "ma" -> getMoroccoSupplementaryChannels()
            "tn" -> getTunisiaFallbackChannels()
            else -> return rawList
        }
        if (extras.isEmpty()) return rawList
        // Names are compared after lowercasing and trimming. For example, a parsed " el watania 1"
        // suppresses the built-in "El Watania 1".
        val existingNames = rawList.map { it.name.lowercase().trim() }.toSet()
        val missing = extras.filter { it.name.lowercase().trim() !in existingNames }
        // Built-in channels that are not already present come first, in their declared order,
        // followed by the parsed list in its original order.
        return missing + rawList
    }

    // ─── Internal HTTP download ───────────────────────────────────────────────
    private fun downloadUrl(urlStr: String): String {
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        // The connect and read limits are 7 seconds each. A slow server can therefore take up to
        // about 14 seconds per attempt before the retry loop sees the failure.
        conn.connectTimeout = 7000
        conn.readTimeout    = 7000
        conn.setRequestProperty("User-Agent",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
        try {
            // Reading responseCode sends the request. Any status other than 200, including 204 or
            // 404, becomes an exception that the caller's retry loop catches.
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw Exception("HTTP $code: ${conn.responseMessage}")
            // The whole body is decoded as UTF-8 into one string, and use closes the reader even
            // if reading throws.
            return BufferedReader(InputStreamReader(conn.inputStream, "UTF-8")).use { it.readText() }
        } finally {
            // The connection is released on both success and failure, because the finally block
            // runs after the return or the throw.
            conn.disconnect()
        }
    }
}
