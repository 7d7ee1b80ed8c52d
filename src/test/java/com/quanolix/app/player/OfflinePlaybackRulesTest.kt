/*
 * Covers two offline playback rules that need no running player. OfflineMediaResolver must pick up
 * a same-named .srt beside the video. SharedPreferencesPositionStore must fall back to the older
 * per-path preferences only when it holds no entry of its own.
 */
package com.quanolix.app.player

import android.content.Context
import android.net.Uri
import com.quanolix.app.download.DownloadRepository
import java.io.File
import java.nio.charset.Charset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfflinePlaybackRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sidecarSrtIsPickedAndSanitisedToUtf8() = runBlocking {
        val downloads = DownloadRepository.downloadsDir(app)
        val video = writeTestMp4(File(downloads, "ep7.mp4"))
        val text = "1\n00:00:01,000 --> 00:00:02,000\nمرحبا بكم\n"
        // The sidecar is written in windows-1256, not UTF-8, so the resolver has to convert it.
        val sidecar = File(downloads, "ep7.srt").apply { writeBytes(text.toByteArray(Charset.forName("windows-1256"))) }

        val result = OfflineMediaResolver(app, downloads)
            .resolve(PlaybackRequest(mediaKey = "ep7", mediaId = "ep7", title = "Ep 7", offlinePath = video.absolutePath))

        val media = (result as MediaResolution.Success).media
        val prepared = File(Uri.parse(media.subtitleUri).path!!)
        // The subtitle URI must point at a prepared copy, not at the sidecar itself.
        assertNotEquals(sidecar.canonicalPath, prepared.canonicalPath)
        assertEquals(text, prepared.readText(Charsets.UTF_8))
        assertEquals("application/x-subrip", media.subtitleMimeType)
    }

    @Test
    fun positionStoreFallsBackToLegacyPositionsOnlyWhenNoV2Entry() {
        val store = SharedPreferencesPositionStore(app)
        app.getSharedPreferences(SharedPreferencesPositionStore.LEGACY_PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong("pos_${"/old/a.mp4".hashCode()}", 42_000L)
            .putLong("pos_${"/old/b.mp4".hashCode()}", 0L)
            .commit()

        assertEquals(SavedPosition(42_000L, 0L, 0L), store.load("a", "/old/a.mp4"))
        // Without a path no legacy key can be formed, so nothing is found.
        assertNull(store.load("a", null))
        // A legacy position of 0 counts as no position.
        assertNull(store.load("b", "/old/b.mp4"))

        // A saved 0 (finished) is a real entry and hides the legacy one.
        store.save("a", 0L, 90_000L)
        assertEquals(0L, store.load("a", "/old/a.mp4")?.positionMs)
        // Clearing removes only the new entry, so the legacy one shows through again.
        store.clear("a")
        assertEquals(42_000L, store.load("a", "/old/a.mp4")?.positionMs)
    }
}
