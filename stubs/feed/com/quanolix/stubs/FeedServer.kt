// Stand-in for the servers that can't be reached from here (the matches API, the live channels
// API, the country files, the update document, the MovieBox resolver). It serves them from files
// in a data folder on this machine; see README.md ("Stand-ins").
package com.quanolix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress

/**
 * Answers, from [dataDir]:
 * - `GET /api/v1/streams[?category=c]`: matches.json, its "streams" filtered by category;
 * - `GET /api/v1/channels/`: live_channels.json;
 * - `GET /countries/<code>.json`: countries/<code>.json;
 * - `POST /api/moviebox/resolve` with `{"title": …, "subtitleLang": …}`: the link to
 *   files/<title as a slug>.mp4 and, when there is one, files/<slug>.<lang>.srt (404 when no file);
 * - any other `GET /<path>`: the file at that path (e.g. update.json), with byte ranges.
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
            else -> sendFile(ex, File(dataDir, path.trimStart('/')))
        }
    }

    private fun resolve(ex: HttpExchange) {
        val request = JSONObject(ex.requestBody.bufferedReader().readText())
        val slug = request.optString("title").lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
        if (!File(dataDir, "files/$slug.mp4").isFile) return send(ex, 404, "{}")
        val answer = JSONObject().put("url", "$baseUrl/files/$slug.mp4").put("fileName", "$slug.mp4")
        val lang = request.optString("subtitleLang")
        if (File(dataDir, "files/$slug.$lang.srt").isFile) answer.put("subtitleUrl", "$baseUrl/files/$slug.$lang.srt")
        send(ex, 200, answer.toString())
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun sendFile(ex: HttpExchange, file: File) {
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
