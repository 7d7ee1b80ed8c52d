package com.quanolix.app

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanolix.app.data.DiscoverRepository
import com.quanolix.app.model.CountryItem
import com.quanolix.app.ui.ChannelCardAdapter
import com.quanolix.app.ui.DiscoverRegionAdapter

/**
 * Wires the discover page: the regions of countries with their search box, and one country's
 * channels (with their own search box) in place of the overview once a country is picked.
 */
fun MainActivity.setupDiscoverPage() {
    discoverRegionAdapter = DiscoverRegionAdapter(emptyList(), userPrefs) { openCountry(it) }
    binding.rvDiscoverRegions.layoutManager = LinearLayoutManager(this)
    binding.rvDiscoverRegions.adapter = discoverRegionAdapter
    countryChannelsAdapter = ChannelCardAdapter(emptyList(), userPrefs,
        { openChannel(it, countryChannels) }, { _, _ -> showHomeChannels() })
    binding.rvExpandedChannels.layoutManager = GridLayoutManager(this, 2)
    binding.rvExpandedChannels.adapter = countryChannelsAdapter

    wireSearch(binding.etDiscoverSearch, binding.btnClearDiscoverSearch) { filterDiscoverCountries(it) }
    wireSearch(binding.etCountrySearch, binding.btnClearCountrySearch) { filterCountryChannels(it) }
    binding.btnBackFromCountry.setOnClickListener { closeExpandedCountry() }
    binding.btnRetryDiscover.setOnClickListener { activeCountry?.let { openCountry(it) } ?: loadDiscoverRegions() }
}

fun MainActivity.loadDiscoverRegions() {
    binding.pbDiscoverLoading.visibility = View.GONE
    binding.layoutDiscoverError.visibility = View.GONE
    discoverRegions = DiscoverRepository.getRegions()
    filterDiscoverCountries(binding.etDiscoverSearch.text?.toString() ?: "")
}

/** Keeps the countries whose English or Arabic name contains [query], and the regions that have any. */
fun MainActivity.filterDiscoverCountries(query: String) {
    val q = query.trim()
    val shown = if (q.isEmpty()) discoverRegions else discoverRegions.map { region ->
        region.copy(countries = region.countries.filter {
            it.nameEn.contains(q, ignoreCase = true) || it.nameAr.contains(q, ignoreCase = true)
        })
    }.filter { it.countries.isNotEmpty() }
    discoverRegionAdapter.updateRegions(shown)
}

/** Loads [country]'s channels, then shows them in place of the overview (the error box on failure). */
fun MainActivity.openCountry(country: CountryItem) {
    activeCountry = country
    discoverRegionAdapter.setActiveCountry(country.code)
    binding.layoutDiscoverError.visibility = View.GONE
    binding.pbDiscoverLoading.visibility = View.VISIBLE
    launchPageLoad(MainActivity.Page.DISCOVER) {
        val result = DiscoverRepository.getChannelsForCountry(this@openCountry, country.code)
        binding.pbDiscoverLoading.visibility = View.GONE
        result.onSuccess { channels ->
            countryChannels = channels
            binding.tvExpandedCountryTitle.text = if (userPrefs.getLanguage() == "ar") country.nameAr else country.nameEn
            binding.tvExpandedCountryCount.text = getString(R.string.channels_count, channels.size)
            binding.etCountrySearch.setText("")
            filterCountryChannels("")
            binding.layoutDiscoverOverview.visibility = View.GONE
            binding.layoutExpandedCountry.visibility = View.VISIBLE
        }
        result.onFailure {
            binding.tvDiscoverErrorMsg.text = getString(R.string.discover_error)
            binding.layoutDiscoverError.visibility = View.VISIBLE
        }
    }
}

/** Narrows the open country's channels to those whose name contains [query]. */
fun MainActivity.filterCountryChannels(query: String) {
    val q = query.trim()
    val shown = if (q.isEmpty()) countryChannels else countryChannels.filter { it.name.contains(q, ignoreCase = true) }
    countryChannelsAdapter.updateChannels(shown)
    binding.tvCountrySearchEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
}

/** Returns from a country's channels to the regions overview. */
fun MainActivity.closeExpandedCountry() {
    binding.layoutExpandedCountry.visibility = View.GONE
    binding.layoutDiscoverOverview.visibility = View.VISIBLE
}
