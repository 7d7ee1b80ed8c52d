/*
 * Gathers subtitle candidates for one video from two services, scores each one, and returns the
 * best distinct entries. When a numeric TMDB id is present, one Wyzie request runs first and its
 * results are scored on release quality. Then up to three OpenSubtitles searches run in order
 * (file hash, IMDb id, title query); their results are filtered by title words and episode, then
 * scored with a hash bonus, a frame-rate match, download count and rating. Every result goes into
 * one shared list, which is then sorted, deduplicated and cut to limit; a failed request only
 * loses its own results.
 */
package com.quanolix.app.download

import android.util.Log
import java.io.File
import java.net.URLEncoder
import kotlin.math.abs
import kotlin.math.ln
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

/**
 * Runs on Dispatchers.IO because every request uses OkHttp's blocking execute(); limit also sizes
 * the result ArrayList, so it must not be negative.
 */
suspend fun OpenSubtitlesHelper.searchAlternativeSubtitles(
    language: String,
    mediaId: String?,
    title: String,
    videoFile: File?,
    season: Int?,
    episode: Int?,
    limit: Int,
): ArrayList<OpenSubtitlesHelper.SubtitleCandidate> = withContext(Dispatchers.IO) {
    // lang2 is used for the Wyzie query and for each candidate's language field, while lang3 goes
    // into the OpenSubtitles sublanguageid path segment.
    val lang2 = OpenSubtitlesHelper.toIso2Lang(language)
    val lang3 = OpenSubtitlesHelper.toIso3Lang(language)
    val numericTmdbId = OpenSubtitlesHelper.extractNumericTmdbId(mediaId)
    val cleanTitle = OpenSubtitlesHelper.cleanSearchTitle(title)
    // A null videoFps turns off the frame-rate adjustment in the OpenSubtitles scoring below.
    val videoFps = OpenSubtitlesHelper.detectVideoFps(videoFile)
    // Results from both services share this list, so their scores are compared directly when
    // sorted at the end.
    val scored = mutableListOf<ScoredCandidate>()

    // Wyzie lookup by TMDB id
    if (!numericTmdbId.isNullOrBlank()) {
        try {
            val url = buildString {
                append("${OpenSubtitlesHelper.WYZIE_BASE_URL}/search?id=")
                append(numericTmdbId)
                // Season and episode are sent only when both are positive; otherwise the lookup is
                // the movie-style id search.
                if (season != null && episode != null && season > 0 && episode > 0) {
                    append("&season=")
                    append(season)
                    append("&episode=")
                    append(episode)
                }
                append("&language=")
                append(lang2)
            }
            val req = Request.Builder()
                .url(url)
                .header("User-Agent", "QuanoLix/2.0")
                .header("Accept", "application/json")
                .build()

            val res = OpenSubtitlesHelper.client.newCall(req).execute()
            if (res.isSuccessful) {
                val body = res.body?.string() ?: ""
                // A body that is not a JSON array, such as an error object, yields no candidates
                // and raises no error.
                if (body.trimStart().startsWith("[")) {
                    val arr = JSONArray(body)
                    for (i in 0 until arr.length()) {
                        val obj = arr.optJSONObject(i) ?: continue
                        val downloadUrl = obj.optString("url").trim()
                        if (downloadUrl.isBlank()) continue

                        // The name falls back from release to fileName to display, then to a
                        // numbered placeholder such as "Release #3".
                        val releaseName = obj.optString("release").ifBlank {
                            obj.optString("fileName").ifBlank { obj.optString("display").ifBlank { "Release #${i + 1}" } }
                        }.trim()
                        val providerName = obj.optString("source").ifBlank { "Wyzie" }
                        val isHi = obj.optBoolean("isHearingImpaired", false)
                        val releaseLc = releaseName.lowercase()
                        // Prefer web and bluray releases, penalize cam/telesync rips
                        var score = 120.0
                        // These are plain substring checks, so for example
                        // "Show.S01E01.1080p.WEB-DL" scores 120 + 65 = 185, and 165 if flagged
                        // hearing-impaired.
                        if (releaseLc.contains("web-dl") || releaseLc.contains("webdl") || releaseLc.contains("webrip") || releaseLc.contains("nf") || releaseLc.contains("amzn") || releaseLc.contains("dsnp")) {
                            score += 65.0
                        } else if (releaseLc.contains("bluray") || releaseLc.contains("bdrip")) {
                            score += 40.0
                        }
                        if (releaseLc.contains("cam") || releaseLc.contains("hdts") || releaseLc.contains("telesync")) {
                            score -= 180.0
                        }
                        if (isHi) score -= 20.0

                        // Wyzie entries carry no fps, downloads or rating, so their order comes
                        // only from this release-name score.
                        scored.add(
                            ScoredCandidate(
                                score = score,
                                candidate = OpenSubtitlesHelper.SubtitleCandidate(
                                    id = "wyzie-${i}-${downloadUrl}",
                                    releaseName = releaseName,
                                    source = providerName.replaceFirstChar { it.uppercase() },
                                    language = lang2,
                                    downloadUrl = downloadUrl,
                                    fps = null,
                                    downloadCount = 0,
                                    rating = 0.0,
                                    matchedByHash = false,
                                ),
                            ),
                        )
                    }
                }
            } else res.close()
        } catch (e: Exception) {
            // A Wyzie failure is only logged; the OpenSubtitles searches below still run.
            Log.w("OpenSubtitlesHelper", "Wyzie search notice: ${e.message}")
        }
    }

    // A blank cleaned title leaves this empty, which suppresses both query-based URLs.
    val encodedTitle = if (cleanTitle.isNotBlank()) URLEncoder.encode(cleanTitle, "UTF-8") else ""
    // Only "tt"-prefixed ids are used here, and non-digits are stripped, so "tt0133093" becomes
    // "0133093".
    val imdbForQuery = mediaId?.takeIf { it.startsWith("tt", ignoreCase = true) }?.removePrefix("tt")?.replace(Regex("[^0-9]"), "")
    val urls = mutableListOf<String>()

    // The standard OpenSubtitles hash reads the first and last 64 KiB of the file, so smaller
    // files get no hash search.
    if (videoFile != null && videoFile.exists() && videoFile.length() >= 128 * 1024L) {
        val movieHash = OpenSubtitlesHelper.computeOpenSubtitlesHash(videoFile)
        if (!movieHash.isNullOrBlank()) {
            urls.add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/moviebytesize-${videoFile.length()}/moviehash-$movieHash/sublanguageid-$lang3")
        }
    }

    // An episode search needs both values positive; otherwise the movie-style imdbid and query
    // paths are added instead.
    if (season != null && episode != null && season > 0 && episode > 0) {
        if (!imdbForQuery.isNullOrBlank()) {
            urls.add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/episode-${episode}/imdbid-${imdbForQuery}/season-${season}/sublanguageid-${lang3}")
        }
        if (encodedTitle.isNotBlank()) {
            urls.add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/episode-${episode}/query-${encodedTitle}/season-${season}/sublanguageid-${lang3}")
        }
    } else {
        if (!imdbForQuery.isNullOrBlank()) {
            urls.add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/imdbid-${imdbForQuery}/sublanguageid-${lang3}")
        }
        if (encodedTitle.isNotBlank()) {
            urls.add("${OpenSubtitlesHelper.OPENSUBTITLES_BASE_URL}/search/query-${encodedTitle}/sublanguageid-${lang3}")
        }
    }

    // Words shorter than three letters are dropped, so "the matrix" gives ["the", "matrix"].
    val titleTokens = cleanTitle.lowercase().split(" ").filter { it.length >= 3 }

    for (url in urls) {
        // Hash results bypass the title and episode filters below because they were matched on the
        // file itself.
        val fromHashEndpoint = url.contains("/moviehash-")
        try {
            val req = Request.Builder()
                .url(url)
                .header("User-Agent", "Subloader v1.0")
                .header("Accept", "application/json")
                .build()

            val res = OpenSubtitlesHelper.client.newCall(req).execute()
            // Unsuccessful responses are closed explicitly; successful ones are consumed by
            // string(), which closes the body.
            if (!res.isSuccessful) { res.close(); continue }
            val body = res.body?.string() ?: ""
            if (!body.trimStart().startsWith("[")) continue

            val arr = JSONArray(body)
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                val downloadLink = obj.optString("SubDownloadLink").trim()
                if (downloadLink.isBlank()) continue

                val movieName = obj.optString("MovieName").lowercase()
                val releaseName = obj.optString("MovieReleaseName")
                    .ifBlank { obj.optString("SubFileName") }
                    .trim()
                    .ifBlank { obj.optString("SubFileName").ifBlank { "OpenSubtitles #${i + 1}" } }

                // Both names are joined so quality tags and title words can match in either one.
                val releaseLower = "${obj.optString("MovieReleaseName")} ${obj.optString("SubFileName")}".lowercase()
                // Frame rates outside 15–60 are treated as unknown, which skips the fps
                // adjustment.
                val fps = obj.optString("MovieFPS").toDoubleOrNull()?.takeIf { it in 15.0..60.0 }
                val downloads = obj.optString("SubDownloadsCnt").toIntOrNull() ?: 0
                val rating = obj.optString("SubRating").toDoubleOrNull() ?: 0.0

                val sMeta = obj.optString("SeriesSeason").toIntOrNull()
                val eMeta = obj.optString("SeriesEpisode").toIntOrNull()

                // Text searches must mention at least one title word
                if (!fromHashEndpoint && titleTokens.isNotEmpty()) {
                    // A text result is dropped only when none of the title words appear in either
                    // the movie name or the release text.
                    val matched = titleTokens.count { token -> movieName.contains(token) || releaseLower.contains(token) }
                    if (matched == 0) continue
                }

                // The episode filter applies only when both metadata values parse as numbers;
                // results without them are kept.
                if (!fromHashEndpoint && season != null && episode != null && season > 0 && episode > 0 && sMeta != null && eMeta != null) {
                    if (sMeta != season || eMeta != episode) continue
                }

                // Hash matches fit the exact file, so they start far ahead
                var score = if (fromHashEndpoint) 500.0 else 40.0
                if (releaseLower.contains("web-dl") || releaseLower.contains("webdl") || releaseLower.contains("webrip") || releaseLower.contains("nf") || releaseLower.contains("amzn") || releaseLower.contains("dsnp")) {
                    score += 75.0
                } else if (releaseLower.contains("bluray") || releaseLower.contains("bdrip") || releaseLower.contains("brrip")) {
                    score += 50.0
                }
                if (releaseLower.contains("cam") || releaseLower.contains("hdts") || releaseLower.contains("telesync") || releaseLower.contains("scr")) {
                    score -= 180.0
                }
                // With a 23.976 video, a 23.976 subtitle gains 90, a 25.0 one (diff 1.024) loses
                // 45, and a diff between 0.08 and 0.50 changes nothing.
                if (videoFps != null && fps != null) {
                    val diff = abs(videoFps - fps)
                    when {
                        diff < 0.08 -> score += 90.0
                        diff > 0.50 -> score -= 45.0
                    }
                }
                // Downloads count on a log scale: 0 adds nothing and 999 adds about 14 × 6.91 ≈
                // 96.7, while a rating of 8.5 adds 25.5.
                score += ln((downloads + 1).toDouble()) * 14.0
                score += rating * 3.0

                scored.add(
                    ScoredCandidate(
                        score = score,
                        candidate = OpenSubtitlesHelper.SubtitleCandidate(
                            id = "os-${i}-$downloadLink",
                            releaseName = releaseName,
                            source = "OpenSubtitles",
                            language = lang2,
                            downloadUrl = downloadLink,
                            fps = fps,
                            downloadCount = downloads,
                            rating = rating,
                            matchedByHash = fromHashEndpoint,
                        ),
                    ),
                )
            }
        } catch (_: Exception) {
        }
    }

    val unique = ArrayList<OpenSubtitlesHelper.SubtitleCandidate>(limit)
    val seenDownload = mutableSetOf<String>()
    val seenRelease = mutableSetOf<String>()

    // Drop duplicate links and duplicate releases from the same source
    for (entry in scored.sortedWith(ScoredCandidateDescendingComparator())) {
        val c = entry.candidate
        val key = c.downloadUrl
        // Only lowercase letters and digits are kept, so "Movie.2020.WEB-DL" becomes
        // "movie2020webdl".
        val relKey = c.releaseName.lowercase().replace(Regex("[^a-z0-9]"), "")
        // The URL is checked first, so an entry whose link has been seen is dropped whatever its
        // release name.
        if (!seenDownload.add(key)) continue
        // The release key is prefixed with the source, so the same release from Wyzie and
        // OpenSubtitles can both be kept, and blank keys skip this check.
        if (relKey.isNotBlank() && !seenRelease.add("${c.source}:$relKey")) continue
        unique.add(c)
        // The loop stops as soon as limit entries are collected, so lower-ranked entries are never
        // examined.
        if (unique.size >= limit) break
    }

    unique
}
