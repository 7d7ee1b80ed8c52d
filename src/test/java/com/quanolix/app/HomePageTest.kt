/*
 * Home page tests. They cover the category rows, the hero and the full-list count built from the
 * sample feed; the category and favourites pills; starring a channel; playing the hero channel;
 * and the header search. A separate test checks that a card whose bundled logo cannot be decoded
 * still shows a logo loaded from its URL. Row titles are read from laid-out views, so each check
 * waits until the rows have been rebuilt.
 */
package com.quanolix.app

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quanolix.app.model.Channel
import com.quanolix.app.ui.ChannelCardAdapter
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    private fun start(): MainActivity {
        TestFeed.server
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Returns the titles of the rows currently laid out, top to bottom, read from each row's title
     * view.
     */
    private fun rowTitles(a: MainActivity) = a.binding.rvCategoryRows.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvCategoryTitle).text.toString() }
    }

    @Test
    fun homeShowsRowsFromTheAssetWithPillsFavouritesRecentsAndSearch() {
        val a = start()
        val b = a.binding
        TestFeed.waitUntil { rowTitles(a).isNotEmpty() }
        assertEquals("beIN Sports 1", b.tvHeroChannelName.text.toString())
        assertEquals(listOf("Sports", "News", "Entertainment"), rowTitles(a))
        // The full list holds eight channels in the sample feed.
        assertEquals(a.getString(R.string.channels_count, 8), b.tvInfiniteCount.text.toString())

        b.pillNews.performClick()
        TestFeed.waitUntil { rowTitles(a) == listOf("News") }
        assertEquals(listOf("News"), rowTitles(a))
        b.pillFavorites.performClick()
        // There are no favourites yet, so the favourites pill leaves no rows and shows the
        // placeholder.
        TestFeed.waitUntil { rowTitles(a).isEmpty() }
        assertEquals(View.VISIBLE, b.layoutPlaceholder.visibility)

        // The star on the first card of the full list makes it a favourite; the favourites follow.
        b.rvInfiniteChannels.getChildAt(0).findViewById<View>(R.id.ivFavorite).performClick()
        TestFeed.waitUntil { rowTitles(a).isNotEmpty() }
        assertEquals(listOf("Favorites"), rowTitles(a))
        assertEquals(View.GONE, b.layoutPlaceholder.visibility)
        b.pillAll.performClick()
        // All now puts the favourites row in front of the three category rows, giving four.
        TestFeed.waitUntil { rowTitles(a).size == 4 }
        assertEquals(listOf("Favorites", "Sports", "News", "Entertainment"), rowTitles(a))

        // Watching the hero's channel plays it and adds a recently watched row.
        b.btnHeroWatch.performClick()
        assertEquals(View.VISIBLE, b.playerSection.visibility)
        assertEquals("beIN Sports 1", b.tvPlayingChannelName.text.toString())
        TestFeed.waitUntil { rowTitles(a).size == 5 }
        // The recently watched row goes above every other row, favourites included.
        assertEquals(a.getString(R.string.row_recently_watched), rowTitles(a).first())

        // The header search matches names, categories and countries.
        b.btnToggleSearch.performClick()
        assertEquals(View.VISIBLE, b.searchSection.visibility)
        val results = b.rvSearchResults.adapter!!
        // Each pair is a query and the match count expected in the sample data; the query is
        // passed as the assertion message to name a failing case.
        for ((query, count) in listOf("dubai" to 1, "news" to 2, "qa" to 3, "zzz" to 0)) {
            b.etSearch.setText(query)
            assertEquals(query, count, results.itemCount)
        }
        assertEquals(View.VISIBLE, b.tvEmptyResults.visibility)
        b.btnClearSearch.performClick()
        // Clearing the query lists all eight channels again and hides the empty text.
        assertEquals(8, results.itemCount)
        assertEquals(View.GONE, b.tvEmptyResults.visibility)
    }

    @Test
    fun assetLogoThatDoesNotDecodeFallsBackToTheRemoteLogo() {
        val a = start()
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a non-image decodes to null, as on a device
        val dir = Files.createTempDirectory("logo").toFile()
        // A real PNG from the app's assets is served as the remote logo.
        File("src/main/assets/logos/alkass.png").copyTo(File(dir, "logo.png"))
        TestFeed.serving(dir) {
            // logoAsset names a JSON file, which does not decode as an image, so the card has to
            // fall back to logoUrl.
            val channel = Channel("x", "X", "https://streams.invalid/x", "News",
                logoUrl = "${TestFeed.server.baseUrl}/logo.png", logoAsset = "channels.json")
            // The adapter is driven by hand with no-op callbacks, since only the logo binding is
            // checked.
            val adapter = ChannelCardAdapter(listOf(channel), a.userPrefs, {}, { _, _ -> })
            val holder = adapter.onCreateViewHolder(FrameLayout(a), 0)
            adapter.onBindViewHolder(holder, 0)
            val logo = holder.itemView.findViewById<ImageView>(R.id.ivBrandLogo)
            TestFeed.waitUntil { logo.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, logo.visibility)
        }
    }
}
