/*
 * Tests the matches tab against the sample feed. Sport pills reload the list, the search narrows
 * it and can be cleared, and the badge counts the live entries. The watch button on a row opens
 * the player. A failed load with nothing cached leaves an empty list and a zero live count.
 */
package com.quanolix.app

import android.view.View
import com.quanolix.app.data.MatchesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MatchesPageTest {

    @Test
    fun sportPillsSearchAndTapPlayFromTheFeed() {
        TestFeed.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val b = activity.binding
        b.navLive.performClick()
        TestFeed.waitUntil { activity.allMatches.isNotEmpty() }
        assertEquals(4, b.rvMatches.adapter!!.itemCount)
        // Two of the four sample matches are live.
        assertEquals("2 LIVE", b.tvMatchesLiveCountBadge.text.toString())
        assertEquals(View.GONE, b.pbMatchesLoading.visibility)

        b.pillMatchBasketball.performClick()
        // The pill reloads from the feed, so waiting on the size confirms the new list has
        // arrived.
        TestFeed.waitUntil { activity.allMatches.size == 2 }
        assertTrue(activity.allMatches.all { it.category == "basketball" })
        assertTrue(b.pillMatchBasketball.isSelected && !b.pillMatchAll.isSelected)
        assertEquals(2, b.rvMatches.adapter!!.itemCount)

        b.etMatchesSearch.setText("celtics")
        assertEquals(1, b.rvMatches.adapter!!.itemCount)
        b.etMatchesSearch.setText("no such team")
        assertEquals(0, b.rvMatches.adapter!!.itemCount)
        assertEquals(View.VISIBLE, b.layoutMatchesEmpty.visibility)
        b.btnClearMatchesSearch.performClick()
        // Clearing restores the pill's two matches, not all four.
        assertEquals(2, b.rvMatches.adapter!!.itemCount)

        // Measures and lays out the list by hand, so a view holder exists for position 0 to be
        // clicked.
        b.rvMatches.measure(0, 0); b.rvMatches.layout(0, 0, 1080, 4000)
        b.rvMatches.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnWatchMatch).performClick()
        assertEquals(View.VISIBLE, b.playerSection.visibility)
        // The player title shows the match's name.
        assertEquals(activity.allMatches[0].name, b.tvPlayingChannelName.text.toString())
    }

    @Test
    fun aFailedLoadWithNothingCachedShowsTheEmptyState() {
        TestFeed.server
        // Nothing cached from earlier tests, and a feed that answers 404.
        MatchesRepository::class.java.getDeclaredField("cachedStreams").apply { isAccessible = true }.set(MatchesRepository, emptyList<Any>())
        TestFeed.serving(Files.createTempDirectory("nofeed").toFile()) {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            activity.binding.navLive.performClick()
            // The loading bar hiding marks the end of the failed load.
            TestFeed.waitUntil { activity.binding.pbMatchesLoading.visibility == View.GONE }
            assertEquals(View.VISIBLE, activity.binding.layoutMatchesEmpty.visibility)
            assertEquals(0, activity.binding.rvMatches.adapter!!.itemCount)
            assertEquals("0 LIVE", activity.binding.tvMatchesLiveCountBadge.text.toString())
        }
    }
}
