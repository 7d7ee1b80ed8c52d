package com.quanolix.app

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanolix.app.data.ArabicLogoResolver
import com.quanolix.app.model.Channel
import com.quanolix.app.ui.CategoryRowAdapter
import com.quanolix.app.ui.CategorySection
import com.quanolix.app.ui.ChannelCardAdapter
import com.quanolix.app.ui.ChannelListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The home pill that shows the favourites instead of a category. */
const val HOME_FAVORITES = "favorites"

/**
 * Wires the home page: the hero, the category pills and rows, the all-channels list and the
 * header search. The channels come from the channels.json asset.
 */
fun MainActivity.setupHomePage() {
    ArabicLogoResolver.init(this)
    categoryRowAdapter = CategoryRowAdapter(emptyList(), userPrefs,
        { playHomeChannel(it, allChannels) }, { _, _ -> showHomeChannels() })
    binding.rvCategoryRows.layoutManager = LinearLayoutManager(this)
    binding.rvCategoryRows.adapter = categoryRowAdapter
    allChannelsAdapter = ChannelCardAdapter(emptyList(), userPrefs,
        { playHomeChannel(it, allChannels) }, { _, _ -> showHomeChannels() })
    binding.rvInfiniteChannels.layoutManager = GridLayoutManager(this, 2)
    binding.rvInfiniteChannels.adapter = allChannelsAdapter
    searchResultsAdapter = ChannelListAdapter(emptyList()) { playHomeChannel(it, allChannels) }
    binding.rvSearchResults.layoutManager = LinearLayoutManager(this)
    binding.rvSearchResults.adapter = searchResultsAdapter

    val pills = mapOf(
        binding.pillAll to "all",
        binding.pillSports to "Sports",
        binding.pillNews to "News",
        binding.pillEntertainment to "Entertainment",
        binding.pillFavorites to HOME_FAVORITES
    )
    wirePills(pills) { category ->
        homeCategory = category
        showHomeChannels()
    }

    binding.btnHeroList.setOnClickListener {
        binding.scrollMainContent.smoothScrollTo(0, binding.layoutInfiniteHeader.top)
    }
    binding.btnRetry.setOnClickListener { reloadHomeChannels() }

    binding.btnToggleSearch.setOnClickListener {
        binding.searchSection.visibility =
            if (binding.searchSection.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
    wireSearch(binding.etSearch, binding.btnClearSearch) { filterHomeSearch(it) }
}

/** Reads the channel list from the asset, then shows the hero, the rows and the full list. */
fun MainActivity.reloadHomeChannels() {
    binding.pbLoading.visibility = View.VISIBLE
    binding.layoutError.visibility = View.GONE
    lifecycleScope.launch {
        val channels = withContext(Dispatchers.IO) {
            runCatching { Channel.fromJson(assets.open("channels.json").bufferedReader().use { it.readText() }) }
                .getOrDefault(emptyList())
        }
        binding.pbLoading.visibility = View.GONE
        if (channels.isEmpty()) {
            binding.layoutError.visibility = View.VISIBLE
            return@launch
        }
        allChannels = channels
        val featured = channels.firstOrNull { it.isFeatured } ?: channels.first()
        binding.tvHeroCategory.text = featured.category
        binding.tvHeroChannelName.text = featured.name
        binding.tvHeroProgram.text = featured.program
        binding.btnHeroWatch.setOnClickListener { playHomeChannel(featured, allChannels) }
        showHomeChannels()
        filterHomeSearch(binding.etSearch.text?.toString() ?: "")
    }
}

/**
 * Builds the rows for the selected pill (for "all": recently watched and favourites when there
 * are any, then one row per category), the all-channels list and its count.
 */
fun MainActivity.showHomeChannels() {
    val favoriteIds = userPrefs.getFavoriteIds()
    val favorites = allChannels.filter { it.id in favoriteIds }
    val favoritesRow = CategorySection(getString(R.string.pill_favorites), favorites)
    val sections = when (homeCategory) {
        "all" -> {
            val byId = allChannels.associateBy { it.id }
            val recent = userPrefs.getRecentIds().mapNotNull { byId[it] }
            listOfNotNull(
                CategorySection(getString(R.string.row_recently_watched), recent).takeIf { recent.isNotEmpty() },
                favoritesRow.takeIf { favorites.isNotEmpty() }
            ) + allChannels.groupBy { it.category }.map { (category, list) -> CategorySection(category, list) }
        }
        HOME_FAVORITES -> listOfNotNull(favoritesRow.takeIf { favorites.isNotEmpty() })
        else -> listOf(CategorySection(homeCategory, allChannels.filter { it.category.equals(homeCategory, ignoreCase = true) }))
    }
    categoryRowAdapter.updateSections(sections)
    homeShowsPlaceholder = homeCategory == HOME_FAVORITES && favorites.isEmpty()
    binding.tvPlaceholderText.text = getString(R.string.favorites_empty)
    binding.layoutPlaceholder.visibility =
        if (homeShowsPlaceholder && currentPage == MainActivity.Page.HOME) View.VISIBLE else View.GONE
    allChannelsAdapter.updateChannels(allChannels)
    binding.tvInfiniteCount.text = getString(R.string.channels_count, allChannels.size)
}

/** Plays [channel] from the home page, records it as watched and marks its card. */
fun MainActivity.playHomeChannel(channel: Channel, fromList: List<Channel>) {
    userPrefs.recordWatched(channel.id)
    openChannel(channel, fromList)
    categoryRowAdapter.setSelectedChannel(channel)
    allChannelsAdapter.setSelectedChannel(channel)
    showHomeChannels()
}

/** Lists the channels whose name, category or country contains [query] in the header search. */
fun MainActivity.filterHomeSearch(query: String) {
    val q = query.trim()
    val shown = if (q.isEmpty()) allChannels else allChannels.filter { c ->
        listOf(c.name, c.category, c.country).any { it.contains(q, ignoreCase = true) }
    }
    searchResultsAdapter.updateChannels(shown)
    binding.tvEmptyResults.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
}
