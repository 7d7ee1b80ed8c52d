/*
 * Fetches one subtitle for a video and writes it to destFile, either from a given direct link or
 * by searching and ranking results. With no direct link, it builds search URLs in priority order:
 * file hash first, then IMDb id, then cleaned title. It queries each URL in turn, scores every
 * result, and stops at the first result set that yields a link. The chosen file is downloaded and
 * gunzipped when its link ends in .gz. It then goes through normalizeSubtitleText with an FPS
 * scale and delay before being written. Any exception is logged and turned into false.
 */
package com.quanolix.app.download

import android.util.Log
import java.io.File
import java.net.URLEncoder
import java.util.zip.GZIPInputStream
import kotlin.math.abs
import kotlin.math.ln
import okhttp3.Request
import org.json.JSONArray

internal fun OpenSubtitlesHelper.downloadSubtitle(
    destFile: File,
    directSubtitleUrl: String?,
    videoFile: File?,
    language: String,
    imdbId: String?,
    title: String,
    season: Int?,
    episode: Int?,
    directSubtitleDelayMs: Long
): Boolean {
    try {
        // Creates missing parent folders up front so the later destFile.outputStream call can open
        // the file.
        destFile.parentFile?.takeIf { !it.exists() }?.mkdirs()

        // A nonblank direct link skips the whole search block, and only this case later receives
        // directSubtitleDelayMs.
        var subLink = directSubtitleUrl.orEmpty()
        // Detected even for direct links, but it only affects ranking and FPS scaling, and both of
        // those happen only after a search.
        val videoFps = OpenSubtitlesHelper.detectVideoFps(videoFile)
        // Stays null unless a search picks a candidate, which keeps fpsScale at 1.0 for direct
        // links.
        var selectedSubtitleFps: Double? = null
        if (subLink.isBlank()) {
            // Accepts two-letter codes, three-letter codes or English names and maps them to the
            // three-letter ids used in search paths. Any unrecognised value maps to "ara".
            val langCode = when (language.lowercase().trim()) {
                "en", "eng", "english" -> "eng"
                "tr", "tur", "turkish" -> "tur"
                "ru", "rus", "russian" -> "rus"
                "es", "spa", "spanish" -> "spa"
                "de", "ger", "deu", "german" -> "ger"
                "fr", "fre", "french" -> "fre"
                "it", "ita", "italian" -> "ita"
                "pt", "por", "portuguese" -> "por"
                "ar", "ara", "arabic" -> "ara"
                "id", "ind", "indonesian" -> "ind"
                "hi", "hin", "hindi" -> "hin"
                else -> "ara"
            }

            // Only ids starting with "tt" survive, so "tt12345" becomes "12345", while "12345"
            // becomes null and every IMDb search is skipped.
            val cleanImdb = imdbId
                ?.takeIf { it.startsWith("tt", ignoreCase = true) }
                ?.removePrefix("tt")
                ?.replace(Regex("[^0-9]"), "")

            // Strips the extension, quality tags and SxxEyy markers, then punctuation. For
            // example, "Show.S01E02.1080p.mkv" ends up as "Show".
            val cleanTitle = title
                .replace(Regex("(?i)\\.(mp4|mkv|avi)$"), "")
                .replace(Regex("(?i)\\b(1080p|720p|480p|2160p|4k|s\\d+\\s*e\\d+)\\b"), " ")
                .replace(Regex("[^a-zA-Z0-9\\s]"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()
            // Encoded because the title is inserted into a URL path segment, where spaces become
            // '+'.
            val encodedTitle = URLEncoder.encode(cleanTitle, "UTF-8")

            val searchUrls = buildList {
                // A hash search needs at least 64*1024*2 = 131072 bytes. It is added first, so it
                // is tried before any id or title search.
                if (videoFile != null && videoFile.exists() && videoFile.length() >= 64 * 1024 * 2) {
                    val hash = OpenSubtitlesHelper.computeOpenSubtitlesHash(videoFile)
                    if (!hash.isNullOrBlank()) {
                        add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/moviebytesize-${videoFile.length()}/moviehash-$hash/sublanguageid-$langCode")
                    }
                }

                // Episode-style searches are used only when both season and episode are positive;
                // otherwise the movie-style paths are used.
                if (season != null && episode != null && season > 0 && episode > 0) {
                    if (!cleanImdb.isNullOrBlank()) {
                        add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/episode-$episode/imdbid-$cleanImdb/season-$season/sublanguageid-$langCode")
                    }
                    if (cleanTitle.isNotBlank()) {
                        add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/episode-$episode/query-$encodedTitle/season-$season/sublanguageid-$langCode")
                    }
                } else {
                    if (!cleanImdb.isNullOrBlank()) {
                        add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/imdbid-$cleanImdb/sublanguageid-$langCode")
                    }
                    if (cleanTitle.isNotBlank()) {
                        add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/query-$encodedTitle/sublanguageid-$langCode")
                    }
                }
            }

            // URLs are tried in list order. The first one whose results contain a usable link sets
            // subLink and ends the loop.
            for (searchUrl in searchUrls) {
                // Hash matches start at 500 points and skip the title-token check, since the file
                // itself was matched.
                val isHashSearch = searchUrl.contains("/moviehash-")
                // A network error, a non-success status or a body that is not a JSON array all
                // yield null, and the loop moves to the next URL.
                val resultsRaw = try {
                    val request = Request.Builder()
                        .url(searchUrl)
                        .header("User-Agent", "Subloader v1.0")
                        .header("Accept", "application/json")
                        .build()
                    OpenSubtitlesHelper.client.newCall(request).execute().use { resp ->
                        if (!resp.isSuccessful) return@use null
                        val body = resp.body?.string().orEmpty()
                        JSONArray(body)
                    }
                } catch (_: Exception) {
                    null
                } ?: continue

                if (resultsRaw.length() <= 0) continue

                var bestLink = ""
                var bestSubtitleFps: Double? = null
                // Starting at negative infinity means the first candidate with a link is always
                // taken, even with a negative score.
                var bestScore = Double.NEGATIVE_INFINITY
                // Tokens shorter than three characters are ignored, so "Up" contributes nothing
                // while "The" does count.
                val cleanTokens = cleanTitle.lowercase().split(" ").filter { it.length >= 3 }

                // A failure while ranking this result set moves on to the next search URL.
                try {
                    for (i in 0 until resultsRaw.length()) {
                        val obj = resultsRaw.optJSONObject(i) ?: continue

                        val candidateLink = obj.optString("SubDownloadLink")
                        if (candidateLink.isBlank()) continue

                        // Rank candidates for sync quality and broader compatibility.
                        var score = if (isHashSearch) 500.0 else 0.0
                        val lowName = obj.optString("MovieName").lowercase()
                        val lowRelease = (obj.optString("MovieReleaseName") + " " + obj.optString("SubFileName")).lowercase()
                        // A non-numeric FPS, or one outside 15 to 60, is treated as unknown.
                        val subtitleFps = obj.optString("MovieFPS").toDoubleOrNull()?.takeIf { it in 15.0..60.0 }

                        val downloadCount = obj.optString("SubDownloadsCnt").toIntOrNull() ?: 0
                        val subtitleRating = obj.optString("SubRating").toDoubleOrNull() ?: 0.0

                        val resultSeason = obj.optString("SeriesSeason").toIntOrNull()
                        val resultEpisode = obj.optString("SeriesEpisode").toIntOrNull()

                        if (!isHashSearch && cleanTokens.isNotEmpty()) {
                            val matchCount = cleanTokens.count { token ->
                                lowName.contains(token) || lowRelease.contains(token)
                            }
                            // For example, with 3 tokens of which 2 appear, the candidate gains 50
                            // points; with none appearing, it loses 300.
                            score += if (matchCount == 0) -300.0 else (matchCount * 25.0)
                        }

                        if (season != null && episode != null && season > 0 && episode > 0) {
                            // An exact episode match adds 150 points. A result naming some other
                            // season and episode loses 250. A result without both numbers is left
                            // unchanged.
                            if (resultSeason == season && resultEpisode == episode) {
                                score += 150.0
                            } else if (resultSeason != null && resultEpisode != null) {
                                score -= 250.0
                            }
                        }

                        // Slight preference for WEB and Blu-ray releases.
                        if (lowRelease.contains("web-dl") || lowRelease.contains("webdl") || lowRelease.contains("webrip") ||
                            lowRelease.contains("nf") || lowRelease.contains("amzn") || lowRelease.contains("dsnp") || lowRelease.contains("hmax")
                        ) {
                            score += 75.0
                        } else if (lowRelease.contains("bluray") || lowRelease.contains("bdrip") || lowRelease.contains("brrip")) {
                            score += 50.0
                        }

                        // These are plain substring checks on the combined release and file name.
                        if (lowRelease.contains("cam") || lowRelease.contains("hdts") || lowRelease.contains("telesync") ||
                            lowRelease.contains("ts.") || lowRelease.contains("scr")
                        ) {
                            score -= 180.0
                        }

                        // Prefer an FPS matching the video, otherwise ~24fps candidates.
                        if (videoFps != null && subtitleFps != null) {
                            val fpsGap = abs(videoFps - subtitleFps)
                            // For example, a video at 23.976 with a 24.0 subtitle gives a gap of
                            // 0.024, so it gains 90. A 25.0 subtitle gives a gap of 1.024, so it
                            // loses 45. Gaps from 0.08 to 0.5 change nothing.
                            if (fpsGap < 0.08) score += 90.0 else if (fpsGap > 0.5) score -= 45.0
                        } else if (subtitleFps != null) {
                            // Used only when the video FPS is unknown: it favours roughly 24 fps
                            // and penalises 25 fps and above.
                            if (subtitleFps in 23.9..24.05) score += 40.0 else if (subtitleFps >= 24.9) score -= 30.0
                        }

                        // The logarithm damps popularity: 0 downloads adds 0, while 999 downloads
                        // adds ln(1000)*14, about 96.7.
                        score += ln((downloadCount + 1).toDouble()) * 14.0
                        score += subtitleRating * 3.0

                        // A strict comparison means that on a tie the earlier result in the array
                        // is kept.
                        if (score > bestScore) {
                            bestScore = score
                            bestLink = candidateLink
                            bestSubtitleFps = subtitleFps
                        }
                    }
                } catch (_: Exception) {
                    // An exception drops this set's partial best, and the next search URL is
                    // tried.
                    continue
                }

                if (bestLink.isNotBlank()) {
                    subLink = bestLink
                    selectedSubtitleFps = bestSubtitleFps
                    break
                }
            }
        }

        // Reached blank when there is no direct link and no search produced a candidate.
        if (subLink.isBlank()) return false

        val downloadReq = OpenSubtitlesHelper.buildSubtitleDownloadRequest(subLink)
        return OpenSubtitlesHelper.client.newCall(downloadReq).execute().use { downloadResp ->
            if (!downloadResp.isSuccessful) return false
            val body = downloadResp.body ?: return false

            val rawInput = body.byteStream()
            // Decompression is chosen only from the link suffix, not from the response content.
            val bytes = if (subLink.endsWith(".gz", ignoreCase = true)) {
                GZIPInputStream(rawInput).use { it.readBytes() }
            } else {
                rawInput.use { it.readBytes() }
            }

            // Scaling applies only to searched subtitles where both FPS values are known. For
            // example, 25/23.976 ≈ 1.043 scales; 30/24 = 1.25 falls outside 0.9 to 1.1 and gives
            // 1.0; equal rates give 1.0.
            val fpsScale = if (directSubtitleUrl.isNullOrBlank() && videoFps != null && selectedSubtitleFps != null) {
                val ratio = selectedSubtitleFps / videoFps
                if (ratio in 0.9..1.1 && abs(ratio - 1.0) > 0.0005) ratio else 1.0
            } else {
                1.0
            }
            // Searched subtitles get no delay; only direct links use the caller's delay.
            val autoDelayMs = if (directSubtitleUrl.isNullOrBlank()) 0L else directSubtitleDelayMs
            val normalized = OpenSubtitlesHelper.normalizeSubtitleText(bytes, language, fpsScale, autoDelayMs)

            destFile.outputStream().use { out ->
                out.write(normalized)
            }
            // Success means the written file exists and is non-empty.
            destFile.exists() && destFile.length() > 0L
        }
    } catch (e: Exception) {
        // Covers failures from directory creation, network calls, decompression and writing, and
        // reports all of them to the caller as false.
        Log.w("OpenSubtitlesHelper", "Failed to fetch subtitle for $title", e)
        return false
    }
}
