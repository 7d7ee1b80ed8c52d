/*
 * Tests the download bridge and repository against a local HTTP server and the feed server. It
 * covers plain downloads with pause, resume and delete, and resolving a title with versions and
 * captions, caption sync to a reference and offline play. It also covers picking captions by
 * language, resuming a part file with a Range header, failure and proxy fallback, and a deleted
 * download reporting no later progress. Each test resets the singletons and WorkManager for its
 * own application, then polls the database and the files until the background work reaches the
 * expected state.
 */
package com.quanolix.app.download

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.quanolix.app.TestFeed
import com.quanolix.app.player.PlayerActivity
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DownloadBridgeTest {
    companion object {
        // MovieBox and the subtitle sites are the feed stand-in, set before their settings are read.
        init { TestFeed.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each value is its index times 31 mod 251, so the pattern repeats only every 251 bytes, and a
     * chunk written at most wrong offsets would not match.
     */
    private val content = ByteArray(300_000) { (it * 31 % 251).toByte() }
    // /slow sends half of the file, then waits for this gate
    private val gate = CountDownLatch(1)
    /**
     * These are the headers of every request the local server received. A copy-on-write list is
     * used because the server's threads add to it while the test reads it.
     */
    private val requests = CopyOnWriteArrayList<Headers>()
    /**
     * Collects the scripts the repository sends to the recording web view in
     * deletedDownloadSendsNoLateProgress.
     */
    private val scripts = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer
    private lateinit var base: String

    /**
     * Runs before each test. Nulling the static fields makes the next getInstance build them again
     * for this test's application.
     */
    @Before
    fun setUp() {
        // Each test gets its own application: drop the singletons of the previous one.
        listOf(DownloadRepository::class.java to "instance", AppDatabase::class.java to "instance",
            WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance")
            .forEach { (cls, name) -> cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        // A device online: WorkManager's network constraint wants a validated network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // The executor runs each piece of work inline on the thread that hands it over, while
        // WorkManager's internal tasks use one background thread.
        WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }
            .setTaskExecutor(Executors.newSingleThreadExecutor()).build())
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/video") { serve(it, gated = false) }
            createContext("/slow") { serve(it, gated = true) }
            // /broken always answers 500 with no body.
            createContext("/broken") { it.sendResponseHeaders(500, -1); it.close() }
            executor = Executors.newCachedThreadPool()
            start()
        }
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() {
        gate.countDown()
        server.stop(0)
    }

    /**
     * Serves content from the start of a Range of the form bytes=N- with 206 and a Content-Range,
     * and otherwise serves all of it with 200. For example, bytes=1000- sends bytes 1000 to 299999
     * and reports bytes 1000-299999/300000. runCatching swallows errors from a dropped connection,
     * and the exchange is closed either way.
     */
    private fun serve(ex: HttpExchange, gated: Boolean) = runCatching {
        requests.add(ex.requestHeaders)
        val start = Regex("bytes=(\\d+)-").find(ex.requestHeaders.getFirst("Range") ?: "")?.groupValues?.get(1)?.toInt()
        val body = content.copyOfRange(start ?: 0, content.size)
        if (start != null) ex.responseHeaders.add("Content-Range", "bytes $start-${content.size - 1}/${content.size}")
        ex.sendResponseHeaders(if (start != null) 206 else 200, body.size.toLong())
        // Only a gated request without a Range stops halfway, at 150,000 bytes; a request with a
        // Range sends everything at once.
        ex.responseBody.use { out ->
            val first = if (gated && start == null) body.size / 2 else body.size
            out.write(body, 0, first)
            out.flush()
            if (first < body.size) {
                // Waits up to 20 s for the gate, then sends the rest.
                gate.await(20, TimeUnit.SECONDS)
                out.write(body, first, body.size - first)
            }
        }
    }.also { ex.close() }

    /**
     * Unlike TestFeed.waitUntil, this fails with a named message when the 20 s run out.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The database is looked up on every use, because its singleton is reset between tests.
     */
    private val dao get() = AppDatabase.getInstance(app).downloadDao()
    private val dir get() = DownloadRepository.downloadsDir(app)
    private fun status(id: String) = dao.getDownloadById(id)?.status

    /**
     * Returns the entry for id from the bridge's JSON list, or null when it is not listed.
     */
    private fun listed(bridge: PulsarDownloaderBridge, id: String): JSONObject? {
        val all = JSONArray(bridge.getAllDownloads())
        return (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.getString("downloadId") == id }
    }

    @Test
    fun bridgeDownloadsPausesResumesAndDeletes() {
        val bridge = PulsarDownloaderBridge(app)
        val id = bridge.startMediaDownload("$base/video", "{}", "Film", "m1", "movie", "720p", 0, 0, "")
        // A finished download ends as <id>.mp4, with the .part file gone.
        waitFor("download to complete") { status(id) == "COMPLETED" }
        assertArrayEquals(content, File(dir, "$id.mp4").readBytes())
        assertFalse(File(dir, "$id.part").exists())
        waitFor("completed download to be listed") { listed(bridge, id)?.getString("status") == "COMPLETED" }

        val slow = bridge.startMediaDownload("$base/slow", "{}", "Show", "m2", "tv", "720p", 1, 2, "")
        // The slow path stops at half, so a part file of at least 150,000 bytes means the transfer
        // is mid-way.
        waitFor("half of the file") { File(dir, "$slow.part").length() >= content.size / 2 }
        bridge.pauseDownload(slow)
        waitFor("pause") { status(slow) == "PAUSED" }
        // The resume asks for a Range from the part file's length, and /slow does not gate
        // requests with a Range, so it finishes without the gate.
        bridge.resumeDownload(slow)
        waitFor("resumed download to complete") { status(slow) == "COMPLETED" }
        assertArrayEquals(content, File(dir, "$slow.mp4").readBytes())

        bridge.deleteDownload(id, true)
        // The row goes first, then the files.
        waitFor("delete") { dao.getDownloadById(id) == null && !File(dir, "$id.mp4").exists() }
        // The bridge's list no longer contains the deleted entry.
        assertNull(listed(bridge, id))
    }

    @Test
    fun movieBoxVersionsAndDownloadWithCaptionsFromTheStandInSyncToTheReferenceAndPlayOffline() {
        val bridge = PulsarDownloaderBridge(app)
        // Versions are looked up by title in the feed server's sample data.
        val versions = JSONObject(bridge.fetchMovieBoxVersions("Sample Movie 1080p", "movie"))
        assertEquals(listOf("Original", "Arabic"), versions.getJSONArray("versions").let { v -> (0 until v.length()).map { v.getJSONObject(it).getString("lanName") } })
        // An unknown title gives an empty versions array rather than an error.
        assertEquals(0, JSONObject(bridge.fetchMovieBoxVersions("Unknown Film", "movie")).getJSONArray("versions").length())

        val id = bridge.resolveAndDownloadMovieBox(versions.getString("detailPath"), "movie", 0, 0, "720p", "Sample Movie", "", "tt9900001")
        waitFor("resolved download to complete") { status(id) == "COMPLETED" }
        // The downloaded file must match the sample movie byte for byte.
        assertArrayEquals(File(TestFeed.sampleData, "files/sample-movie.mp4").readBytes(), File(dir, "$id.mp4").readBytes())
        // The reference captions are kept beside the video as <id>.ref.srt.
        assertTrue(File(dir, "$id.ref.srt").readText().startsWith("1\n00:00:00,500 --> 00:00:02,100\nWhere are we?"))
        // The Arabic captions run 1.5 s behind the English reference; the reference sync moves them.
        val sync = JSONObject(bridge.autoSyncSubtitle(id))
        assertTrue(sync.getBoolean("applied"))
        // A shift of -1500 ms brings the Arabic first cue to 0.5 s, where the reference's first
        // cue starts.
        assertEquals(-1500L, sync.getLong("offsetMs"))
        assertTrue(File(dir, "$id.srt").readText().startsWith("1\n00:00:00,500 --> 00:00:02,100\nأين نحن؟"))

        bridge.playOfflineMedia(id, null, null)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        // Offline play passes the video file and the synced caption file to the player, and no
        // stream URL.
        assertEquals(File(dir, "$id.mp4").absolutePath, intent.getStringExtra("com.quanolix.app.player.OFFLINE_PATH"))
        assertEquals(File(dir, "$id.srt").absolutePath, intent.getStringExtra("com.quanolix.app.player.SUBTITLE_PATH"))
        assertNull(intent.getStringExtra("com.quanolix.app.player.STREAM_URL"))
    }

    /** Downloads the sample movie from the stand-in with subtitles in [lang]; its id once COMPLETED. */
    private fun downloadSampleMovieIn(lang: String): String {
        val bridge = PulsarDownloaderBridge(app)
        bridge.setDownloadPreferences(lang, "", "")
        val id = bridge.resolveAndDownloadMovieBox("", "movie", 0, 0, "720p", "Sample Movie", "", "tt9900001")
        waitFor("resolved download to complete") { status(id) == "COMPLETED" }
        return id
    }

    @Test
    fun movieBoxDownloadWithoutACaptionInItsLanguageGetsOneFromTheSubtitleSites() {
        val id = downloadSampleMovieIn("fr")
        // The French caption is saved as <id>.srt, the file that offline play hands to the player.
        assertTrue(File(dir, "$id.srt").readText().startsWith("1\n00:00:00,500 --> 00:00:02,100\nOù sommes-nous ?"))
    }

    @Test
    fun movieBoxCaptionWhoseLanguageNameHoldsTheWantedCodeIsNotTaken() {
        // No Hindi caption anywhere; "chinese" holds "hi".
        val id = downloadSampleMovieIn("hi")
        // No .srt is written: without a matching caption the download completes without one.
        assertFalse(File(dir, "$id.srt").exists())
    }

    @Test
    fun resumesPartWithRangeAndSendsOnlyRealHeaders() {
        val repository = DownloadRepository.getInstance(app)
        // A part file holding the first 1000 bytes, as a paused download would leave it.
        File(dir, "r1.part").writeBytes(content.copyOf(1000))
        // Referer must reach the server, while the X- entries are app settings that must not be
        // sent. The proxy and reference URLs point at /broken, so using either would fail.
        val headers = JSONObject().put("Referer", "https://site.example/").put("X-Proxy-Url", "$base/broken")
            .put("X-Subtitle-Lang", "none").put("X-Ref-Subtitle-Url", "$base/broken")
        dao.upsert(DownloadTaskEntity(downloadId = "r1", mediaId = "m3", title = "T", type = "movie", status = "PAUSED",
            url = "$base/video", headersJson = headers.toString()))
        // The download is resumed directly through the repository, without the bridge.
        runBlocking { repository.resumeDownload("r1") }
        waitFor("resumed download to complete") { status("r1") == "COMPLETED" }
        assertArrayEquals(content, File(dir, "r1.mp4").readBytes())
        // single() also checks that exactly one request was made, the resumed one to /video.
        val sent = requests.single()
        // The resume starts at the part file's length, 1000.
        assertEquals("bytes=1000-", sent.getFirst("Range"))
        assertEquals("https://site.example/", sent.getFirst("Referer"))
        assertEquals(emptyList<String>(), sent.keys.filter { it.startsWith("X-", ignoreCase = true) })
    }

    @Test
    fun failedServerMarksFailedUnlessTheProxyLinkServes() {
        val bridge = PulsarDownloaderBridge(app)
        val id = bridge.startDownload("$base/broken", "{}", "Bad", "m4", "movie")
        waitFor("failure") { status(id) == "FAILED" }
        // The stored error carries the HTTP status.
        assertEquals("HTTP 500", dao.getDownloadById(id)?.error)
        assertFalse(File(dir, "$id.mp4").exists())
        waitFor("failure to be listed") { listed(bridge, id)?.getString("status") == "FAILED" }

        // This is the same broken URL, but with a proxy link that serves the content, so the
        // download completes from the proxy.
        val viaProxy = bridge.startDownload("$base/broken", JSONObject().put("X-Proxy-Url", "$base/video").toString(), "Proxied", "m5", "movie")
        waitFor("proxied download to complete") { status(viaProxy) == "COMPLETED" }
        assertArrayEquals(content, File(dir, "$viaProxy.mp4").readBytes())
    }

    @Test
    fun deletedDownloadSendsNoLateProgress() {
        val repository = DownloadRepository.getInstance(app)
        // This web view runs posted work at once and records scripts instead of running them, so
        // the test sees every message sent to the page.
        repository.attachWebView(object : WebView(app) {
            override fun post(action: Runnable): Boolean { action.run(); return true }
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { scripts.add(script) }
        })
        val bridge = PulsarDownloaderBridge(app)
        val id = bridge.startDownload("$base/slow", "{}", "Gone", "m6", "movie")
        waitFor("half of the file") { File(dir, "$id.part").length() >= content.size / 2 }
        bridge.deleteDownload(id, true)
        // The page is told of the delete by a script that names the id with a DELETED status.
        waitFor("the page to hear of the delete") { scripts.any { id in it && "\"DELETED\"" in it } }
        // These are the scripts so far; any later one naming the id would be late progress.
        val heard = scripts.size
        // Releases the server's second half, so the worker can run to its end.
        gate.countDown()
        // Unique work is named by the download id, so this waits for every run of it to finish.
        waitFor("the work to end") {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(id).get().all { it.state.isFinished }
        }
        // Reports progress for the deleted id, as a late worker might.
        runBlocking { repository.emitProgress(id, "DOWNLOADING", 60, 1L, 2L, mediaId = "m6") }
        // No script naming the id may follow the delete notice, and neither the row nor the part
        // file may come back.
        assertEquals(emptyList<String>(), scripts.drop(heard).filter { id in it })
        assertNull(dao.getDownloadById(id))
        assertFalse(File(dir, "$id.part").exists())
    }
}
