/*
 * Tests the settings page. It covers the language choice; the update check, meaning the badge, the
 * dialog and the forced dialog at start; the prompt shown only once; and the traffic card. Update
 * documents are written to a temporary folder that the feed server serves. Most tests mark the
 * prompt as already shown first, so its dialog does not get in the way of the one under test.
 */
package com.quanolix.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quanolix.app.data.LiveTrafficManager
import com.quanolix.app.data.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
    /**
     * Builds new preferences on each read, so a test sees what the app has stored.
     */
    private val prefs get() = UserPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun feed() {
        TestFeed.server
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Advances the main looper's clock and runs any delayed work that falls due in that time.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Serves [json] as the update document while [block] runs. */
    private fun serveUpdate(json: String, block: () -> Unit) {
        val dir = Files.createTempDirectory("update").toFile()
        File(dir, "update.json").writeText(json)
        TestFeed.serving(dir, block)
    }

    /**
     * The latest version is always one above this build, so every document counts as newer. Either
     * force or a minSupported above this build makes the update forced.
     */
    private fun updateDoc(force: Boolean = false, minSupported: Int = 1) = """
        {"latestVersionCode": ${BuildConfig.VERSION_CODE + 1}, "latestVersionName": "9.9.9",
         "minSupportedVersionCode": $minSupported, "isForceUpdate": $force,
         "downloadUrl": "/files/app.apk", "releaseNotesAr": "ملاحظات", "releaseNotesEn": "Notes"}
    """

    @Test
    fun languageChoiceIsStoredAndShown() {
        // Marks the prompt as shown, so its dialog cannot become the latest one checked below.
        prefs.setPromptedTelegram(true)
        val activity = start()
        activity.binding.cardLanguageSetting.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        // Item 1 of the language list stores "en".
        assertEquals("en", prefs.getLanguage())
        assertEquals("Language: English", activity.binding.tvCurrentLanguage.text.toString())
    }

    @Test
    fun newerVersionShowsBadgeAndTapOpensUpdateDialog() = serveUpdate(updateDoc()) {
        prefs.setPromptedTelegram(true)
        val activity = start()
        TestFeed.waitUntil { activity.binding.tvCheckUpdateBadge.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.binding.tvCheckUpdateBadge.visibility)
        // A newer version that is not forced shows only the badge, and no dialog opens until the
        // card is tapped.
        assertNull(ShadowDialog.getLatestDialog())

        activity.binding.cardAppUpdateSetting.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tvVersionInfo).text.contains("9.9.9"))
        assertEquals("ملاحظات", dialog.findViewById<TextView>(R.id.tvReleaseNotes).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnUpdateLater).visibility)
    }

    @Test
    fun forcedUpdateOpensAtStartWithoutLater() {
        // The two documents cover the two ways to force an update: the flag set, or a minimum
        // supported code above this build.
        for (doc in listOf(updateDoc(force = true), updateDoc(minSupported = BuildConfig.VERSION_CODE + 1))) {
            serveUpdate(doc) {
                prefs.setPromptedTelegram(true)
                // Clears earlier dialogs, so the latest one belongs to this round.
                ShadowDialog.reset()
                start()
                TestFeed.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
                val dialog = ShadowDialog.getLatestDialog()
                assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnUpdateLater).visibility)
                // A forced dialog offers no later button and cannot be cancelled.
                assertFalse(shadowOf(dialog).isCancelable)
            }
        }
    }

    @Test
    fun telegramPromptIsShownOnceAndJoinOpensTheChannel() {
        val activity = start()
        // Lets delayed work of up to 5 s run, so the prompt can appear.
        idleFor(5)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(prefs.hasPromptedTelegram())
        dialog.findViewById<View>(R.id.btnJoinTelegram).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(activity.getString(R.string.telegram_channel_url)), intent.data)

        start()
        idleFor(5)
        // The stored flag keeps the second start from showing another prompt, so only one dialog
        // was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun trafficCardIsFilledFromTheDatabase() {
        val zone = TimeZone.getDefault()
        // UTC+14 and UTC-11: the two devices' local dates always differ.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
        val activity = start()
        shadowOf(Looper.getMainLooper()).idle()
        // Each line ends with ": " and a number, and that number is parsed.
        fun count(view: TextView) = view.text.toString().substringAfter(": ").toLong()
        val online = count(activity.binding.tvTrafficOnline)
        val today = count(activity.binding.tvTrafficToday)
        val total = count(activity.binding.tvTrafficTotal)
        assertEquals(View.VISIBLE, activity.binding.cardLiveTraffic.visibility)

        // The second manager starts under the other zone, so it has a different local date. The
        // card must still count it in today, as well as in online and total.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"))
        val other = LiveTrafficManager(activity)
        other.initialize({}, {})
        // The default zone is restored before idling, so later code sees the original zone.
        TimeZone.setDefault(zone)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(online + 1, count(activity.binding.tvTrafficOnline))
        assertEquals(today + 1, count(activity.binding.tvTrafficToday))
        assertEquals(total + 1, count(activity.binding.tvTrafficTotal))
        other.cleanUp()
    }
}
