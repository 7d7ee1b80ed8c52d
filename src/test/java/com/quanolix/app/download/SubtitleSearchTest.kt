/*
 * Drives subtitle search and download end to end against the local server started in the companion
 * object: the first test goes through PlayerActivity's subtitle button and dialogs, and the others
 * call OpenSubtitlesHelper directly. The player test relies on Robolectric's ShadowMediaExtractor
 * reporting the frame rate registered for the downloaded file. The listed subtitles report 25 fps,
 * so the chosen file must be rescaled by the ratio of the two rates. Searches and downloads finish
 * off the main thread, so the test polls with TestFeed.waitUntil before each check.
 */
package com.quanolix.app.download

import android.content.DialogInterface
import android.media.MediaFormat
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quanolix.app.R
import com.quanolix.app.TestFeed
import com.quanolix.app.player.PlaybackRequest
import com.quanolix.app.player.PlayerActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // The subtitle sites are the feed stand-in, set before OpenSubtitlesHelper reads its settings.
        init { TestFeed.server }
    }

    /**
     * A fresh temporary folder per test instance, holding the files that are served to the helper
     * and the hash input.
     */
    private val dir: File = Files.createTempDirectory("subs").toFile()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The cast is unchecked, so it throws if no dialog has been shown yet; callers wait for one
     * first.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun alternativeSubtitlesAreListedAndTheChosenOneIsAppliedRescaledToTheVideoFrameRate() {
        // The 1024 zero bytes only make the file exist in the downloads folder; its track details
        // come from the extractor shadow registered below.
        val video = File(DownloadRepository.downloadsDir(app), "dl7.mp4").apply { writeBytes(ByteArray(1024)) }
        // A sidecar with the same base name already exists; the chosen subtitle overwrites it,
        // which the later read checks.
        File(video.parentFile, "dl7.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\nOld\n")
        val videoFormat = MediaFormat.createVideoFormat("video/avc", 1920, 1080)
        // 23.976 is the video rate that the subtitles, timed at 25 fps, are stretched to.
        videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, 23.976f)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.absolutePath), videoFormat, ByteArray(0))
        val request = PlaybackRequest("tt9900001", "tt9900001", "Sample.Movie.1080p.mkv", offlinePath = video.absolutePath)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.createIntent(app, request)).setup().get()

        activity.findViewById<View>(R.id.btnSwitchSubtitle).performClick()
        TestFeed.waitUntil { ShadowDialog.getLatestDialog() != null }

        // The IMDb and the title search list the same two Arabic files; the WEB-DL one ranks first.
        val list = latestDialog().listView
        // Two entries, not four: each file found by both searches appears once.
        assertEquals(2, list.adapter.count)
        assertEquals("1. WEB-DL\n    OpenSubtitles • 25.00fps", list.adapter.getItem(0).toString())
        assertEquals("2. BluRay\n    OpenSubtitles • 25.00fps", list.adapter.getItem(1).toString())
        // Position 0 is the WEB-DL entry, so that file is downloaded.
        list.performItemClick(null, 0, 0L)
        // Waits until the second toast has shown; only the latest one is checked.
        TestFeed.waitUntil { ShadowToast.shownToastCount() == 2 }

        assertEquals(app.getString(R.string.player_subtitle_switched), ShadowToast.getTextOfLatestToast())
        // Gunzipped; 25 / 23.976 stretches 0.5 s to 0.521 s and 2.1 s to 2.189 s.
        assertTrue(File(video.parentFile, "dl7.srt").readText().startsWith("1\n00:00:00,521 --> 00:00:02,189\nأين نحن؟\n"))

        // A language that the sites hold nothing in shows the empty answer.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Five entries show that the language list has replaced the results; position 3 is the
        // language with no files.
        TestFeed.waitUntil { latestDialog().listView?.adapter?.count == 5 }
        latestDialog().listView.performItemClick(null, 3, 0L)
        // A null list view means the dialog now shows a message instead of items.
        TestFeed.waitUntil { latestDialog().listView == null }
        assertEquals(app.getString(R.string.player_no_alt_subtitles), latestDialog().findViewById<TextView>(android.R.id.message)?.text.toString())
    }

    @Test
    fun tmdbIdAlsoAsksWyzieWhoseCandidatesRankAheadAndKeepTheirOwnLinks() = runBlocking {
        // The tmdb- prefix makes the helper also ask Wyzie; the nulls and the limit of 10 are
        // passed as they stand.
        val found = OpenSubtitlesHelper.searchAlternativeSubtitles("ar", "tmdb-990001", "Sample Movie", null, null, null, 10)

        assertEquals(listOf("Wyzie WEB-DL", "Wyzie BluRay", "OpenSubtitles WEB-DL", "OpenSubtitles BluRay"),
            found.map { "${it.source} ${it.releaseName}" })
        // Wyzie results keep the plain link that the server hands out, while OpenSubtitles links
        // end in .gz, which the server gzips when asked.
        assertEquals("${TestFeed.server.baseUrl}/subtitles/sample-movie.WEB-DL.ar.srt", found[0].downloadUrl)
        assertEquals("${TestFeed.server.baseUrl}/subtitles/sample-movie.WEB-DL.ar.srt.gz", found[2].downloadUrl)
    }

    @Test
    fun directSubtitleIsGunzippedDecodedFromWindows1256WithUnixLineEndsAndShifted() {
        // The CRLF line ends and windows-1256 bytes must come back as LF line ends and a Kotlin
        // string.
        val arabic = "1\r\n00:00:01,500 --> 00:00:03,000\r\nمرحبا\r\n"
        File(dir, "ar.srt").writeBytes(arabic.toByteArray(Charset.forName("windows-1256")))
        val base = TestFeed.server.baseUrl

        // With the -2 s shift, 1.5 s would become -0.5 s and is held at 0, while 3 s becomes 1 s.
        TestFeed.serving(dir) { runBlocking {
            // Times shifted below zero stop at zero.
            assertEquals("1\n00:00:00,000 --> 00:00:01,000\nمرحبا\n", OpenSubtitlesHelper.downloadDirectSubtitleText("$base/ar.srt.gz", "ar", -2_000L))
            // A 404 from the server yields null rather than throwing.
            assertEquals(null, OpenSubtitlesHelper.downloadDirectSubtitleText("$base/missing.srt", "ar", 0L))
        } }
    }

    @Test
    fun languageNamesAndCodesMapToIso2AndIso3() {
        // Names are trimmed and matched regardless of case.
        assertEquals("en", OpenSubtitlesHelper.toIso2Lang(" English "))
        // The ISO 639-2/T code deu maps to the /B form ger; two-letter codes are lifted to the /B
        // form too.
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
        // Only the first 8 bytes are overwritten, with 1 in little-endian order, the order in
        // which the hash reads its words.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putLong(0, 1L)
        val file = File(dir, "hash.bin").apply { writeBytes(bytes) }

        // 1 - 8191 - 8192 + 131072 = 114690, which is 0x1c002, printed as 16 zero-padded hex
        // digits.
        assertEquals("000000000001c002", OpenSubtitlesHelper.computeOpenSubtitlesHash(file))
        // A missing file gives null instead of a hash.
        assertEquals(null, OpenSubtitlesHelper.computeOpenSubtitlesHash(File(dir, "absent.bin")))
    }
}
