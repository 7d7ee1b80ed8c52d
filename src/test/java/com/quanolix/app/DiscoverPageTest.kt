/*
 * Robolectric tests of the discover page. They open it from the bottom navigation, narrow the
 * regions by search, open one country's channel list, and check its title, count, search, player
 * and back steps. A second test checks that a country whose file cannot be fetched shows the
 * built-in channels instead. The helpers poll through TestFeed.waitUntil, because regions and
 * country files load in the background.
 */
package com.quanolix.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.data.DiscoverRepository
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverPageTest {

    private fun openDiscover(): MainActivity {
        // Reading the lazy server starts it and points the app's feed settings at it before the
        // activity reads them.
        TestFeed.server
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.binding.navDiscovery.performClick()
        // The page counts as ready once the region list has laid out at least one row.
        TestFeed.waitUntil { a.binding.rvDiscoverRegions.childCount > 0 }
        return a
    }

    /** Searches the countries for [name] and taps the one country left. */
    private fun openCountry(a: MainActivity, name: String) {
        a.binding.etDiscoverSearch.setText(name)
        // This is read again on every call, so each check sees the current first region row rather
        // than one captured before the search applied.
        val flags = { a.binding.rvDiscoverRegions.getChildAt(0)?.findViewById<RecyclerView>(R.id.rvCountryFlags) }
        // The search counts as settled only when one region remains and it shows exactly one flag,
        // so the tap below lands on the searched country.
        TestFeed.waitUntil { a.binding.rvDiscoverRegions.childCount == 1 && flags()?.childCount == 1 }
        flags()!!.getChildAt(0).performClick()
        TestFeed.waitUntil { a.binding.layoutExpandedCountry.visibility == View.VISIBLE }
    }

    @Test
    fun regionsSearchAndACountryFromTheFeedWithItsSearch() {
        val a = openDiscover()
        val b = a.binding
        val regions = b.rvDiscoverRegions.adapter!!
        // Before any search, every region from the repository is listed.
        assertEquals(DiscoverRepository.getRegions().size, regions.itemCount)
        b.etDiscoverSearch.setText("مصر")
        assertEquals(1, regions.itemCount)

        openCountry(a, "United States")
        assertEquals(View.GONE, b.layoutDiscoverOverview.visibility)
        assertEquals("الولايات المتحدة", b.tvExpandedCountryTitle.text.toString())
        // The sample feed's file for this country holds two channels, and the count line is
        // formatted from that number.
        assertEquals(a.getString(R.string.channels_count, 2), b.tvExpandedCountryCount.text.toString())
        val channels = b.rvExpandedChannels.adapter!!
        b.etCountrySearch.setText("cbs")
        assertEquals(1, channels.itemCount)
        b.etCountrySearch.setText("zzz")
        assertEquals(View.VISIBLE, b.tvCountrySearchEmpty.visibility)
        b.btnClearCountrySearch.performClick()
        assertEquals(2, channels.itemCount)

        // A row can only be clicked once it is laid out; the adapter count alone does not prove
        // that.
        TestFeed.waitUntil { b.rvExpandedChannels.childCount == 2 }
        b.rvExpandedChannels.getChildAt(0).performClick()
        assertEquals("ABC News Live", b.tvPlayingChannelName.text.toString())
        a.onBackPressedDispatcher.onBackPressed() // closes the player
        a.onBackPressedDispatcher.onBackPressed() // returns to the regions
        assertEquals(View.VISIBLE, b.layoutDiscoverOverview.visibility)
        assertEquals(View.GONE, b.layoutExpandedCountry.visibility)
        // Leaving the country keeps the discover tab current.
        assertEquals(MainActivity.Page.DISCOVER, a.currentPage)
    }

    @Test
    fun countryFileThatCannotBeFetchedFallsBackToTheBuiltInChannels() {
        // An empty folder makes every feed request fail while the block runs, so the country file
        // cannot be fetched.
        TestFeed.serving(Files.createTempDirectory("empty-feed").toFile()) {
            val a = openDiscover()
            openCountry(a, "Tunisia")
            val expected = DiscoverRepository.getTunisiaFallbackChannels().size
            assertEquals(a.getString(R.string.channels_count, expected), a.binding.tvExpandedCountryCount.text.toString())
            assertEquals(expected, a.binding.rvExpandedChannels.adapter!!.itemCount)
        }
    }
}
