/*
 * Tests the live channels tab against the sample feed. Country pills reload the list, the search
 * narrows it, and the badge counts what is loaded. A failed load with nothing cached shows the
 * empty state and its message.
 */
package com.quanolix.app

import android.view.View
import com.quanolix.app.data.CdnLiveRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LiveChannelsPageTest {

    @Test
    fun countryPillsSearchAndCountFromTheFeed() {
        TestFeed.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val b = activity.binding
        b.navChannels.performClick()
        // The channels load in the background after the tab opens.
        TestFeed.waitUntil { activity.allLiveChannels.isNotEmpty() }
        assertEquals(4, b.rvLiveChannels.adapter!!.itemCount)
        assertEquals("4 ONLINE", b.tvLiveChannelsCountBadge.text.toString())

        b.pillLiveDe.performClick()
        // A pill reloads from the feed, so waiting on the new size confirms that the reload has
        // landed.
        TestFeed.waitUntil { activity.allLiveChannels.size == 2 }
        assertTrue(activity.allLiveChannels.all { it.code == "de" })
        assertTrue(b.pillLiveDe.isSelected && !b.pillLiveAll.isSelected)
        assertEquals("2 ONLINE", b.tvLiveChannelsCountBadge.text.toString())

        b.etLiveChannelsSearch.setText("dazn")
        assertEquals(1, b.rvLiveChannels.adapter!!.itemCount)
        b.etLiveChannelsSearch.setText("bein")
        // A query with no match inside the current country's list empties it and shows the empty
        // layout.
        assertEquals(0, b.rvLiveChannels.adapter!!.itemCount)
        assertEquals(View.VISIBLE, b.layoutLiveChannelsEmpty.visibility)
    }

    @Test
    fun aFailedLoadWithNothingCachedShowsTheEmptyState() {
        TestFeed.server
        // Clears the repository's private cache by reflection, so results from earlier tests
        // cannot fill the list.
        CdnLiveRepository::class.java.getDeclaredField("cachedChannels").apply { isAccessible = true }.set(CdnLiveRepository, emptyList<Any>())
        TestFeed.serving(Files.createTempDirectory("nofeed").toFile()) {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            activity.binding.navChannels.performClick()
            // The spinner hiding marks the end of the failed load.
            TestFeed.waitUntil { activity.binding.progressLiveChannels.visibility == View.GONE }
            assertEquals(View.VISIBLE, activity.binding.layoutLiveChannelsEmpty.visibility)
            assertEquals(activity.getString(R.string.live_channels_empty), activity.binding.tvLiveChannelsEmptyText.text.toString())
        }
    }
}
