/*
 * Looks up a title's versions in two requests. A search page is scanned for a detail path, then
 * the detail API is queried with that path. Its subject's dubs array is returned as JSON. Each
 * failure or empty result produces the same {"versions":[]} string, so callers get parseable JSON
 * instead of an exception.
 */
package com.quanolix.app.download

import android.util.Log
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

suspend fun PulsarMovieBox.fetchVersions(title: String, client: OkHttpClient): String = withContext(Dispatchers.IO) {
    try {
        // Strip quality and episode tags from the title before searching
        val cleanTitle = title.replace(Regex("""(?i)\b(1080p|720p|480p|4k|s\d+e\d+)\b"""), "").trim()
        // A title made only of tags, such as "1080p", is blank after stripping and returns the
        // empty result without any request.
        if (cleanTitle.isBlank()) return@withContext "{\"versions\":[]}"

        var matchedDetailPath = ""
        try {
            val searchUrl = "${PulsarMovieBox.SEARCH_BASE_URL}/web/searchResult?keyword=${URLEncoder.encode(cleanTitle, "UTF-8")}"
            val searchReq = Request.Builder()
                .url(searchUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .header("Referer", "https://themoviebox.xyz/")
                .build()
            val searchRes = client.newCall(searchReq).execute()
            
            if (searchRes.isSuccessful) {
                val html = searchRes.body?.string() ?: ""
                // The JSON-style detailPath field is tried first, and the /movies/ or /detail/
                // link pattern is the fallback. Both take the first match in the page and accept
                // only 4 to 80 letters, digits, underscores or hyphens. The detail URL below
                // inserts that value without encoding.
                val pathRegex = Regex(""""detailPath"\s*:\s*"([a-zA-Z0-9_-]{4,80})"""")
                var match = pathRegex.find(html)
                if (match == null) {
                    val detailRegex = Regex("""/(?:movies|detail)/([a-zA-Z0-9_-]{4,80})\?id=""")
                    match = detailRegex.find(html)
                }
                if (match != null) {
                    matchedDetailPath = match.groupValues[1]
                }
            } else searchRes.close()
        } catch (ignored: Exception) {
            // A failed search leaves the detail path empty and yields no versions
        }

        // Query the detail API for the subject's dubs
        if (matchedDetailPath.isNotBlank()) {
            val detailUrl = "${PulsarMovieBox.API_BASE_URL}/wefeed-h5api-bff/detail?detailPath=$matchedDetailPath"
            val detailReq = Request.Builder()
                .url(detailUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .header("Referer", "https://themoviebox.xyz/")
                .header("Accept", "application/json")
                .build()
            val detailRes = client.newCall(detailReq).execute()
            if (detailRes.isSuccessful) {
                val detailJson = JSONObject(detailRes.body?.string() ?: "{}")
                val data = detailJson.optJSONObject("data")
                val subject = data?.optJSONObject("subject")
                val dubs = subject?.optJSONArray("dubs")
                // A missing dubs array and an empty one both fall through to the empty result.
                if (dubs != null && subject != null && dubs.length() > 0) {
                    // Holds the subject's id (empty if absent), the matched path and the raw dubs
                    // array under versions.
                    return@withContext JSONObject().apply { 
                        put("subjectId", subject.optString("subjectId"))
                        put("detailPath", matchedDetailPath)
                        put("versions", dubs)
                    }.toString()
                }
            } else detailRes.close()
        }
        
        return@withContext "{\"versions\":[]}"
    } catch (e: Exception) {
        // Errors from the detail request or JSON parsing land here, because the inner catch
        // already absorbed search errors.
        Log.w("PulsarDownloader", "fetchMovieBoxVersions notice: ${e.message}")
        return@withContext "{\"versions\":[]}"
    }
}
