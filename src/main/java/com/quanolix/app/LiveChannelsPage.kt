package com.quanolix.app

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanolix.app.ui.CdnLiveAdapter

/** Wires the live channels page: the list, the country pills, the search box and refresh. */
fun MainActivity.setupLiveChannelsPage() {
    liveChannelsAdapter = CdnLiveAdapter(emptyList()) { channel ->
        openInWebPlayer(channel.url, channel.name, channel.displayCountryOrCategory)
    }
    binding.rvLiveChannels.layoutManager = LinearLayoutManager(this)
    binding.rvLiveChannels.adapter = liveChannelsAdapter

    val pills = mapOf(
        binding.pillLiveAll to "all",
        binding.pillLiveAr to "ar",
        binding.pillLiveDe to "de",
        binding.pillLiveDk to "dk",
        binding.pillLiveEs to "es",
        binding.pillLiveFr to "fr",
        binding.pillLiveIt to "it",
        binding.pillLiveSe to "se",
        binding.pillLiveUk to "uk",
        binding.pillLiveUs to "us"
    )
    wirePills(pills) { country ->
        liveCountry = country
        reloadLiveChannels(forceRefresh = false)
    }
    wireSearch(binding.etLiveChannelsSearch, binding.btnClearLiveChannelsSearch) { filterLiveChannels(it) }
    binding.btnRefreshLiveChannels.setOnClickListener { reloadLiveChannels(forceRefresh = true) }
    binding.btnRetryLiveChannels.setOnClickListener { reloadLiveChannels(forceRefresh = true) }
}

fun MainActivity.reloadLiveChannels(forceRefresh: Boolean) {
    binding.progressLiveChannels.visibility = View.VISIBLE
    binding.layoutLiveChannelsEmpty.visibility = View.GONE
    launchPageLoad(MainActivity.Page.LIVE_CHANNELS) { loadLiveChannels(liveCountry, forceRefresh) }
}

/** Narrows [MainActivity.allLiveChannels] to those whose name or country text contains [query]. */
fun MainActivity.filterLiveChannels(query: String) {
    val q = query.trim()
    val shown = if (q.isEmpty()) allLiveChannels else allLiveChannels.filter { c ->
        c.name.contains(q, ignoreCase = true) || c.displayCountryOrCategory.contains(q, ignoreCase = true)
    }
    liveChannelsAdapter.updateChannels(shown)
    binding.layoutLiveChannelsEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    binding.tvLiveChannelsEmptyText.text = getString(
        if (allLiveChannels.isEmpty()) R.string.live_channels_empty else R.string.search_no_results
    )
}
