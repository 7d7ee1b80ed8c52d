// Stand-in for the servers that can't be reached from here (the matches API, the live channels
// API, the country files, the update document, MovieBox's resolver, search page and detail and
// caption API, and the subtitle sites OpenSubtitles and Wyzie). It answers them from files in a
// data folder on this machine; see README.md ("Stand-ins").
package com.quanolix.stubs

import com.quanolix.app.download.OpenSubtitlesHelper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.zip.GZIPOutputStream

/**
 * Answers, from [dataDir]:
 * - `GET /api/v1/streams[?category=c]`: matches.json, its "streams" filtered by category;
 * - `GET /api/v1/channels/`: live_channels.json;
 * - `GET /countries/<code>.json`: countries/<code>.json;
 * - `POST /api/moviebox/resolve` with `{"title": …, "subtitleLang": …}`: the link to
 *   files/<title as a slug>.mp4, when there is one files/<slug>.<lang>.srt, and the title's
 *   subjectId and detailPath from titles.json (404 when no file);
 * - MovieBox's `GET /web/searchResult?keyword=k` (a page with the "detailPath" of each title of
 *   titles.json whose name holds every word of k), `GET /wefeed-h5api-bff/detail?detailPath=p`
 *   (the title's subjectId and dubs) and `GET /wefeed-h5api-bff/subject/caption?subjectId=s`
 *   (a caption for each files/<slug>.<lang>.srt);
 * - OpenSubtitles' `GET /search/[moviebytesize-n/moviehash-h | [episode-e/]imdbid-i|query-q[/season-s]]
 *   /sublanguageid-<iso3>` and Wyzie's `GET /search?id=<tmdb>&language=<iso2>[&season=s&episode=e]`:
 *   the files subtitles/<slug>.<release>.<iso2>.srt of that title and language (an episode's
 *   release holds its SxxEyy tag), linked gzipped for OpenSubtitles and plain for Wyzie, each
 *   timed for the title's "subtitleFps";
 * - any other `GET /<path>`: the file at that path (e.g. update.json), with byte ranges, or
 *   `<path>.gz`: that file gzipped.
 * A missing file is a 404. [dataDir] may be swapped while running.
 */
class FeedServer(@Volatile var dataDir: File, port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
    }

    /** Points the app's feed settings (system properties read by the repositories) at this server. */
    fun applySettings() {
        System.setProperty("quanolix.matches.url", "$baseUrl/api/v1/streams")
        System.setProperty("quanolix.cdnlive.url", "$baseUrl/api/v1/channels/")
        System.setProperty("quanolix.cdnlive.fallback.url", "$baseUrl/api/v1/channels/")
        System.setProperty("quanolix.discover.url", "$baseUrl/countries/")
        System.setProperty("quanolix.update.url", "$baseUrl/update.json")
        System.setProperty("quanolix.moviebox.url", "$baseUrl/api/moviebox/resolve")
        System.setProperty("quanolix.moviebox.fallback.url", "$baseUrl/api/moviebox/resolve")
        System.setProperty("quanolix.moviebox.search.url", baseUrl)
        System.setProperty("quanolix.moviebox.api.url", baseUrl)
        System.setProperty("quanolix.opensubtitles.url", baseUrl)
        System.setProperty("quanolix.wyzie.url", baseUrl)
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            path == "/api/v1/streams" -> {
                val file = File(dataDir, "matches.json")
                if (!file.exists()) return send(ex, 404, "not found")
                val category = query(ex)["category"]
                val root = JSONObject(file.readText())
                if (category != null) {
                    val all = root.optJSONArray("streams") ?: JSONArray()
                    val kept = JSONArray()
                    for (i in 0 until all.length()) {
                        val s = all.getJSONObject(i)
                        if (s.optString("category").equals(category, ignoreCase = true)) kept.put(s)
                    }
                    root.put("streams", kept)
                }
                send(ex, 200, root.toString())
            }
            path == "/api/v1/channels/" -> sendFile(ex, File(dataDir, "live_channels.json"))
            path == "/api/moviebox/resolve" && ex.requestMethod == "POST" -> resolve(ex)
            path == "/web/searchResult" -> {
                val keyword = words(query(ex)["keyword"].orEmpty())
                val found = titles().filter { keyword.isNotEmpty() && words(it.getString("title")).containsAll(keyword) }
                send(ex, 200, "<html><body><script>" + found.joinToString(",", "[", "]") {
                    JSONObject().put("title", it.getString("title")).put("detailPath", it.getString("detailPath")).toString()
                } + "</script></body></html>")
            }
            path == "/wefeed-h5api-bff/detail" -> {
                val title = titles().firstOrNull { it.getString("detailPath") == query(ex)["detailPath"] }
                    ?: return send(ex, 404, "{}")
                val subject = JSONObject().put("subjectId", title.getString("subjectId")).put("dubs", title.getJSONArray("dubs"))
                send(ex, 200, JSONObject().put("data", JSONObject().put("subject", subject)).toString())
            }
            path == "/wefeed-h5api-bff/subject/caption" -> {
                val title = titles().firstOrNull { it.getString("subjectId") == query(ex)["subjectId"] }
                    ?: return send(ex, 404, "{}")
                val captions = JSONArray()
                for ((file, _, lang) in subtitleFiles("files", slug(title.getString("title")))) {
                    captions.put(JSONObject().put("lan", lang).put("lanName", Locale(lang).getDisplayLanguage(Locale.ENGLISH))
                        .put("url", "$baseUrl/files/${file.name}"))
                }
                send(ex, 200, JSONObject().put("data", JSONObject().put("captions", captions)).toString())
            }
            path.startsWith("/search/") -> openSubtitlesSearch(ex)
            path == "/search" -> wyzieSearch(ex)
            else -> sendFile(ex, File(dataDir, path.trimStart('/')))
        }
    }

    /** The titles of titles.json. */
    private fun titles(): List<JSONObject> {
        val file = File(dataDir, "titles.json")
        if (!file.isFile) return emptyList()
        val all = JSONObject(file.readText()).getJSONArray("titles")
        return (0 until all.length()).map { all.getJSONObject(it) }
    }

    private fun slug(title: String) = title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    /** The files <folder>/<slug>[.<release>].<lang>.srt: each with its release ("" for none) and ISO 639-1 language. */
    private fun subtitleFiles(folder: String, slug: String): List<Triple<File, String, String>> {
        val name = Regex(Regex.escape(slug) + "\\.(?:(.+)\\.)?([a-z]{2})\\.srt")
        return (File(dataDir, folder).listFiles() ?: emptyArray()).sortedBy { it.name }
            .mapNotNull { f -> name.matchEntire(f.name)?.let { Triple(f, it.groupValues[1], it.groupValues[2]) } }
    }

    /**
     * The subtitle sites' files of [title] in [iso2]; for an episode only those whose release holds
     * its SxxEyy tag. Each with its release and the season and episode that it tags.
     */
    private fun subtitles(title: JSONObject, iso2: String?, season: String?, episode: String?): List<Triple<File, String, Pair<Int, Int>?>> =
        subtitleFiles("subtitles", slug(title.getString("title"))).filter { it.third == iso2 }.mapNotNull { (file, release, _) ->
            val tag = Regex("(?i)s(\\d+)e(\\d+)").find(release)?.destructured?.let { (s, e) -> s.toInt() to e.toInt() }
            if (season != null && episode != null && tag != season.toInt() to episode.toInt()) null else Triple(file, release, tag)
        }

    private fun openSubtitlesSearch(ex: HttpExchange) {
        val form = ex.requestURI.rawPath.split('/').drop(2)
            .associate { it.substringBefore('-') to URLDecoder.decode(it.substringAfter('-'), "UTF-8") }
        val title = titles().firstOrNull { t ->
            val movie = File(dataDir, "files/${slug(t.getString("title"))}.mp4")
            when {
                "moviehash" in form -> movie.isFile && movie.length().toString() == form["moviebytesize"] &&
                    OpenSubtitlesHelper.computeOpenSubtitlesHash(movie) == form["moviehash"]
                "imdbid" in form -> t.optString("imdbId").filter(Char::isDigit) == form["imdbid"]
                else -> words(form["query"].orEmpty()).let { q -> q.isNotEmpty() && words(t.getString("title")).containsAll(q) }
            }
        } ?: return send(ex, 200, "[]")
        // OpenSubtitles names languages by ISO 639-2/B codes, Java by the /T ones.
        val iso3 = form["sublanguageid"]?.let { mapOf("fre" to "fra", "ger" to "deu")[it] ?: it }
        val iso2 = Locale.getISOLanguages().firstOrNull { Locale(it).isO3Language == iso3 }
        val answer = JSONArray()
        for ((file, release, tag) in subtitles(title, iso2, form["season"], form["episode"])) {
            answer.put(JSONObject().put("MovieName", title.getString("title")).put("MovieReleaseName", release)
                .put("SubFileName", file.name).put("SubDownloadLink", "$baseUrl/subtitles/${file.name}.gz")
                .put("MovieFPS", title.optString("subtitleFps"))
                .apply { tag?.let { put("SeriesSeason", it.first.toString()).put("SeriesEpisode", it.second.toString()) } })
        }
        send(ex, 200, answer.toString())
    }

    private fun wyzieSearch(ex: HttpExchange) {
        val form = query(ex)
        val title = titles().firstOrNull { it.optString("tmdbId") == form["id"] } ?: return send(ex, 200, "[]")
        val answer = JSONArray()
        for ((file, release, _) in subtitles(title, form["language"], form["season"], form["episode"])) {
            answer.put(JSONObject().put("url", "$baseUrl/subtitles/${file.name}").put("release", release).put("fileName", file.name))
        }
        send(ex, 200, answer.toString())
    }

    private fun resolve(ex: HttpExchange) {
        val request = JSONObject(ex.requestBody.bufferedReader().readText())
        val slug = slug(request.optString("title"))
        if (!File(dataDir, "files/$slug.mp4").isFile) return send(ex, 404, "{}")
        val answer = JSONObject().put("url", "$baseUrl/files/$slug.mp4").put("fileName", "$slug.mp4")
        val lang = request.optString("subtitleLang")
        if (File(dataDir, "files/$slug.$lang.srt").isFile) answer.put("subtitleUrl", "$baseUrl/files/$slug.$lang.srt")
        titles().firstOrNull { slug(it.getString("title")) == slug }?.let {
            answer.put("subjectId", it.getString("subjectId")).put("detailPath", it.getString("detailPath"))
        }
        send(ex, 200, answer.toString())
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun sendFile(ex: HttpExchange, file: File) {
        val plain = File(file.path.removeSuffix(".gz"))
        if (!file.exists() && file.name.endsWith(".gz") && plain.isFile && plain.canonicalPath.startsWith(dataDir.canonicalPath)) {
            return send(ex, 200, ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(plain.readBytes()) } }.toByteArray())
        }
        if (!file.isFile || !file.canonicalPath.startsWith(dataDir.canonicalPath)) return send(ex, 404, "not found")
        val bytes = file.readBytes()
        val range = Regex("bytes=(\\d+)-").find(ex.requestHeaders.getFirst("Range") ?: "")
        val start = range?.groupValues?.get(1)?.toInt()?.coerceAtMost(bytes.size) ?: 0
        if (range != null) {
            ex.responseHeaders.add("Content-Range", "bytes $start-${bytes.size - 1}/${bytes.size}")
        }
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        ex.responseHeaders.add("Content-Type", if (file.name.endsWith(".json")) "application/json" else "application/octet-stream")
        send(ex, if (range != null) 206 else 200, bytes.copyOfRange(start, bytes.size))
    }

    private fun send(ex: HttpExchange, code: Int, body: String) = send(ex, code, body.toByteArray())

    private fun send(ex: HttpExchange, code: Int, body: ByteArray) {
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }
}
