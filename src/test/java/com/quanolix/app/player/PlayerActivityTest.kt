/*
 * Launches PlayerActivity through Robolectric with requests for downloaded files made by
 * writeTestMp4. It then polls the view model's uiState until playback is ready or has failed. The
 * cases cover resuming at a stored position, a new intent without a request, loads that overlap
 * and the failure kinds shown in the error panel. Tests that start playback pause, stop and
 * destroy their controller before they end.
 */
package com.quanolix.app.player

import android.content.Intent
import android.os.Looper
import android.view.View
import com.quanolix.app.download.DownloadRepository
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks DownloadRepository again.
     */
    private val downloads: File get() = DownloadRepository.downloadsDir(app)

    private fun launch(request: PlaybackRequest): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.createIntent(app, request)).setup()

    private fun awaitState(activity: PlayerActivity, done: (PlayerUiState) -> Boolean): PlayerUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(activity.viewModel.uiState.value)) {
            // check throws IllegalStateException after 20 s, naming the last state seen.
            check(System.currentTimeMillis() < deadline) { "timed out in ${activity.viewModel.uiState.value}" }
            // Idling the main looper in 10 ms steps runs the posted state updates; the short sleep
            // gives background work time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        return activity.viewModel.uiState.value
    }

    @Test
    fun downloadedFileOpensWithTitleAtStoredPosition() {
        val video = writeTestMp4(File(downloads, "dl42.mp4"))
        // 4 s saved of a 10 s duration, which matches the ten one-second samples of writeTestMp4's
        // default.
        SharedPreferencesPositionStore(app).save("tt1:1:2", 4_000L, 10_000L)
        val controller = launch(
            PlaybackRequest(mediaKey = "tt1:1:2", mediaId = "tt1", title = "Episode Two", offlinePath = video.absolutePath),
        )
        val activity = controller.get()

        val state = awaitState(activity) { it.isReady || it.failure != null }

        assertEquals(null, state.failure)
        assertEquals("Episode Two", activity.findViewById<android.widget.TextView>(com.quanolix.app.R.id.tvMediaTitle).text)
        // The upper bound allows up to a second of playback after resuming.
        assertTrue(activity.viewModel.positionMs() in 4_000L..5_000L)
        assertEquals(10_000L, activity.viewModel.durationMs())

        // The media session reopens the screen with no request: it keeps what it plays.
        controller.newIntent(Intent(app, PlayerActivity::class.java))
        assertFalse(activity.isFinishing)
        assertEquals("tt1:1:2", activity.viewModel.uiState.value.mediaKey)
        controller.pause().stop().destroy()
    }

    @Test
    fun mediaLoadedWhileTheOneBeforeStillResolvesPlaysWithoutItsFailure() {
        val (one, two) = listOf("dl1", "dl2").map { writeTestMp4(File(downloads, "$it.mp4")) }
        val first = PlaybackRequest(mediaKey = "k1", mediaId = "k1", title = "One", offlinePath = one.absolutePath)
        val controller = launch(first)
        val activity = controller.get()
        // Two loads issued back to back while the first request may still be resolving; only the
        // last, k1 again, may decide the state.
        activity.viewModel.load(PlaybackRequest(mediaKey = "k2", mediaId = "k2", title = "Two", offlinePath = two.absolutePath))
        activity.viewModel.load(first)

        val state = awaitState(activity) { it.isReady || it.failure != null }

        assertEquals(null, state.failure)
        assertEquals("k1", state.mediaKey)
        controller.pause().stop().destroy()
    }

    @Test
    fun intentWithoutRequestClosesWhenNothingPlays() {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java))
            .setup().get()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingOrStillDownloadingFileShowsErrorPanelWithKind() {
        // Only partial has a .part file beside its path; gone has nothing at all, which separates
        // the two failure kinds.
        File(downloads, "partial.part").apply { parentFile?.mkdirs() }.writeBytes(ByteArray(64))
        val cases = mapOf(
            "gone" to PlaybackFailureKind.MISSING_FILE,
            "partial" to PlaybackFailureKind.INCOMPLETE_FILE,
        )
        for ((id, kind) in cases) {
            val request = PlaybackRequest(mediaKey = id, mediaId = id, title = id,
                offlinePath = File(downloads, "$id.mp4").absolutePath)
            val controller = launch(request)
            val activity = controller.get()

            // Waits only for a failure; a ready state here would run into the timeout.
            val state = awaitState(activity) { it.failure != null }

            assertEquals(kind, state.failure?.kind)
            assertEquals(View.VISIBLE, activity.findViewById<View>(com.quanolix.app.R.id.errorPanel).visibility)
            controller.pause().stop().destroy()
        }
    }
}
