/*
 * Covers the main activity's shell. It checks that the app's crash handler passes crashes on to
 * the one set before it, and that the splash and bottom navigation work. It also covers playing a
 * channel in the sandboxed web player, and fullscreen that follows the orientation sensor unless
 * the page entered it. Tests start the feed server before the activity, so the activity's loads
 * reach it.
 */
package com.quanolix.app

import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.quanolix.app.model.Channel
import com.quanolix.app.sandbox.LivestreamSandbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(): MainActivity {
        TestFeed.server
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun uncaughtExceptionIsHandedOnToTheHandlerBefore() {
        val heard = mutableListOf<Throwable>()
        // This is installed before PulsarApp.onCreate runs again, so the app's handler finds it as
        // the previous one.
        Thread.setDefaultUncaughtExceptionHandler { _, t -> heard += t }
        (RuntimeEnvironment.getApplication() as PulsarApp).onCreate()
        val crash = IllegalStateException("crash")
        // Calling the now-installed handler directly checks that the earlier one receives the same
        // crash exactly once.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), heard)
    }

    @Test
    fun startsThroughPulsarAppAndTheBottomNavigationSwitchesPages() {
        assertTrue(RuntimeEnvironment.getApplication() is PulsarApp)
        val activity = start()
        val b = activity.binding
        // Advances the main looper 500 ms past the splash delay, so the splash has had time to
        // hide.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MainActivity.SPLASH_MS + 500))
        assertEquals(View.GONE, b.layoutSplashScreen.visibility)
        assertEquals(View.VISIBLE, b.scrollMainContent.visibility)

        val pages = listOf(
            b.navLive to b.layoutMatchesPage, b.navChannels to b.layoutLiveChannelsPage,
            b.navDiscovery to b.layoutDiscoveryPage, b.navSettings to b.layoutSettingsPage,
            activity.findViewById<View>(R.id.navDownloads) to b.todAppWebView, b.navHome to b.scrollMainContent
        )
        val all = pages.map { it.second }
        // Each tab must show only its own page and be the only selected tab. Home comes last, so
        // the loop ends on the main content.
        for ((tab, page) in pages) {
            tab.performClick()
            all.forEach { assertEquals(if (it === page) View.VISIBLE else View.GONE, it.visibility) }
            assertTrue(tab.isSelected)
            assertEquals(1, pages.count { it.first.isSelected })
        }
    }

    @Test
    fun aChannelPlaysInTheSandboxedWebPlayerUntilClosed() {
        val activity = start()
        val b = activity.binding
        val channels = listOf(
            Channel("a", "Alpha TV", "https://streams.invalid/alpha/index.m3u8", "News"),
            Channel("b", "Beta TV", "https://streams.invalid/beta/index.m3u8", "News")
        )
        // The second channel is opened with both channels as the list, so the zapper should hold
        // two entries.
        activity.openChannel(channels[1], channels)
        // Runs the posted UI work, so the player section and the loaded HTML are in place.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, b.playerSection.visibility)
        assertEquals(View.VISIBLE, b.layoutStreamBuffering.visibility)
        assertEquals("Beta TV", b.tvPlayingChannelName.text.toString())
        val loaded = shadowOf(b.webViewPlayer).lastLoadDataWithBaseURL
        // The player must be loaded with exactly the sandbox's base URL and HTML for this stream.
        assertEquals(LivestreamSandbox.getBaseUrlFor(channels[1].src), loaded.baseUrl)
        assertEquals(LivestreamSandbox.buildSandboxedHtml(channels[1].src), loaded.data)
        assertEquals(2, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvZapper).adapter!!.itemCount)

        val bridge = shadowOf(b.webViewPlayer).getJavascriptInterface("StreamBridge")
        // The method is called by reflection, as the page's script would call it, because the
        // bridge's type is not used here.
        bridge.javaClass.getMethod("onStreamStarted").invoke(bridge)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, b.layoutStreamBuffering.visibility)

        b.btnClosePlayer.performClick()
        assertEquals(View.GONE, b.playerSection.visibility)
        assertFalse(activity.isWebPlayerActive)
    }

    @Test
    fun fullscreenFollowsTheDeviceUnlessEnteredByHand() {
        val activity = start()
        // Feeds angles directly to the listener: 90 is sideways and 0 is upright.
        val sensor = OrientationSensorListener(activity)
        sensor.onOrientationChanged(90)
        assertFalse("no fullscreen without a playing stream", activity.isFullscreenMode)

        // Once a stream is open, turning sideways enters fullscreen and hides the bottom
        // navigation, and turning upright undoes both.
        activity.openInWebPlayer("https://streams.invalid/a.m3u8", "A", "")
        sensor.onOrientationChanged(90)
        assertTrue(activity.isFullscreenMode)
        assertEquals(View.GONE, activity.binding.layoutBottomNav.visibility)
        sensor.onOrientationChanged(0)
        assertFalse(activity.isFullscreenMode)
        assertEquals(View.VISIBLE, activity.binding.layoutBottomNav.visibility)

        // The page's own fullscreen (a custom view) is a manual override: turning upright keeps it.
        val chrome = shadowOf(activity.binding.webViewPlayer).webChromeClient!!
        chrome.onShowCustomView(View(activity), null)
        assertTrue(activity.isFullscreenMode && activity.isManualFullscreenOverride)
        sensor.onOrientationChanged(0)
        assertTrue(activity.isFullscreenMode)
        // Back leaves the custom view first, then closes the player.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFullscreenMode)
        assertTrue(activity.isWebPlayerActive)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isWebPlayerActive)
    }
}
