package com.quanolix.app.download

import android.media.MediaFormat
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.quanolix.app.R
import com.quanolix.app.TestFeed
import com.quanolix.app.player.PlaybackRequest
import com.quanolix.app.player.PlayerActivity
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.nio.file.Files
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SubtitleSearchTest {

    companion object {
        // Files the local server serves under /files/, by name.
        private val files = mutableMapOf<String, ByteArray>()
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        private val base = "http://127.0.0.1:${server.address.port}"

        init {
            server.createContext("/") { ex ->
                val path = ex.requestURI.path
                val body = when {
                    path.startsWith("/search/") && path.endsWith("/sublanguageid-ara") -> """[
                        {"MovieName":"The Matrix","MovieReleaseName":"The.Matrix.1999.CAM","SubFileName":"cam.srt",
                         "SubDownloadLink":"$base/files/cam.srt","MovieFPS":"23.976","SubDownloadsCnt":"5","SubRating":"1.0"},
                        {"MovieName":"The Matrix","MovieReleaseName":"The.Matrix.1999.BluRay","SubFileName":"bluray.srt",
                         "SubDownloadLink":"$base/files/bluray.srt.gz","MovieFPS":"25.000","SubDownloadsCnt":"1200","SubRating":"8.0"}
                    ]""".toByteArray()
                    path.startsWith("/files/") -> files[path.removePrefix("/files/")]
                    else -> null
                }
                ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1L)
                ex.responseBody.use { out -> body?.let { out.write(it) } }
            }
            server.start()
            System.setProperty("quanolix.opensubtitles.url", base)
            System.setProperty("quanolix.wyzie.url", base)
        }

        @JvmStatic @AfterClass
        fun stopServer() = server.stop(0)

        private fun gzip(bytes: ByteArray) = ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(bytes) } }.toByteArray()
    }

    private val dir: File = Files.createTempDirectory("subs").toFile()

    @Test
    fun alternativeSubtitlesAreListedAndTheChosenOneIsAppliedRescaledToTheVideoFrameRate() {
        files["bluray.srt.gz"] = gzip("1\r\n00:00:10,000 --> 00:00:12,000\r\nHello\r\n".toByteArray())
        files["cam.srt"] = "1\n00:00:01,000 --> 00:00:02,000\nCam\n".toByteArray()
        val app = RuntimeEnvironment.getApplication()
        val video = File(DownloadRepository.downloadsDir(app), "matrix.mp4").apply { writeBytes(ByteArray(1024)) }
        val videoFormat = MediaFormat.createVideoFormat("video/avc", 1920, 1080)
        videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, 23.976f)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.absolutePath), videoFormat, ByteArray(0))
        val request = PlaybackRequest("tt0133093", "tt0133093", "The.Matrix.1080p.mkv", offlinePath = video.absolutePath)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.createIntent(app, request)).setup().get()

        activity.findViewById<View>(R.id.btnSwitchSubtitle).performClick()
        TestFeed.waitUntil { ShadowDialog.getLatestDialog() != null }

        // The same two results come from the IMDb and the title search; the BluRay one ranks first.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(2, list.adapter.count)
        assertEquals("1. The.Matrix.1999.BluRay\n    OpenSubtitles • 25.00fps • ⬇ 1200", list.adapter.getItem(0).toString())
        assertEquals("2. The.Matrix.1999.CAM\n    OpenSubtitles • 23.98fps • ⬇ 5", list.adapter.getItem(1).toString())
        list.performItemClick(null, 0, 0L)
        TestFeed.waitUntil { ShadowToast.shownToastCount() == 2 }

        assertEquals(app.getString(R.string.player_subtitle_switched), ShadowToast.getTextOfLatestToast())
        // 25 / 23.976 stretches 10s to 10.427s and 12s to 12.512s.
        assertEquals("1\n00:00:10,427 --> 00:00:12,512\nHello\n", File(video.parentFile, "matrix.srt").readText())
    }

    @Test
    fun directSubtitleIsGunzippedDecodedFromWindows1256AndShifted() = runBlocking {
        val arabic = "1\n00:00:01,500 --> 00:00:03,000\nمرحبا\n"
        files["ar.srt.gz"] = gzip(arabic.toByteArray(Charset.forName("windows-1256")))

        val text = OpenSubtitlesHelper.downloadDirectSubtitleText("$base/files/ar.srt.gz", "ar", -2_000L)

        // Times shifted below zero stop at zero.
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\nمرحبا\n", text)
        assertEquals(null, OpenSubtitlesHelper.downloadDirectSubtitleText("$base/files/missing.srt", "ar", 0L))
    }

    @Test
    fun languageNamesAndCodesMapToIso2AndIso3() {
        assertEquals("en", OpenSubtitlesHelper.toIso2Lang(" English "))
        assertEquals("ger", OpenSubtitlesHelper.toIso3Lang("deu"))
        assertEquals("fre", OpenSubtitlesHelper.toIso3Lang("fr"))
        assertEquals("tr", OpenSubtitlesHelper.toIso2Lang("TUR"))
        // Unknown languages fall back to Arabic, as in downloadSubtitle.
        assertEquals("ar", OpenSubtitlesHelper.toIso2Lang("xx"))
        assertEquals("ara", OpenSubtitlesHelper.toIso3Lang("klingon"))
    }

    @Test
    fun hashAddsSizeAndLittleEndianWordsOfHeadAndTail() {
        // 128 KiB of 0xFF words (-1 each) except a first word of 1: the head sums to 1 - 8191,
        // the tail to -8192, and the size adds 131072.
        val bytes = ByteArray(128 * 1024) { 0xFF.toByte() }
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putLong(0, 1L)
        val file = File(dir, "hash.bin").apply { writeBytes(bytes) }

        assertEquals("000000000001c002", OpenSubtitlesHelper.computeOpenSubtitlesHash(file))
        assertEquals(null, OpenSubtitlesHelper.computeOpenSubtitlesHash(File(dir, "absent.bin")))
    }
}
