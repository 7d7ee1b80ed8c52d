package com.quanolix.app

import com.quanolix.app.data.CdnLiveRepository

/**
 * Loads live channels for [country] and updates the Live Channels section.
 */
suspend fun MainActivity.loadLiveChannels(
    country: String,
    forceRefresh: Boolean
) {
    val result = CdnLiveRepository.getChannels(country, forceRefresh)
    // Hidden before branching so the spinner goes away on both success and failure.
    binding.progressLiveChannels.visibility = android.view.View.GONE
    result.onSuccess { channels ->
        allLiveChannels = channels
        val searchQuery = binding.etLiveChannelsSearch.text?.toString() ?: ""
        // Reapplies the current search text so a refreshed list keeps the user's filter.
        filterLiveChannels(searchQuery)
        binding.tvLiveChannelsCountBadge.text = "${channels.size} ONLINE"
    }
    result.onFailure { e ->
        android.util.Log.e("MainActivity", "Failed to load live channels: ${e.message}")
        // Show empty state only if we don't have cached data
        if (allLiveChannels.isEmpty()) {
            binding.layoutLiveChannelsEmpty.visibility = android.view.View.VISIBLE
            binding.tvLiveChannelsEmptyText.text = getString(R.string.live_channels_empty)
        }
    }
}
