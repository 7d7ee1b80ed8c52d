package com.quanolix.app

import com.quanolix.app.data.MatchesRepository

/**
 * Loads match streams for [category] ("all" means no filter) and updates the
 * matches list, the empty state and the live count badge.  A failed load is
 * shown as an empty list.
 */
suspend fun MainActivity.loadMatches(
    category: String,
    forceRefresh: Boolean
) {
    // A null category asks the repository for every category.
    val cat = if (category == "all") null else category
    val result = MatchesRepository.getStreams(cat, forceRefresh)
    // A failed load clears allMatches and shows the empty state.
    val matches = result.getOrElse { emptyList() }
    allMatches = matches
    matchesAdapter.updateMatches(matches)
    binding.pbMatchesLoading.visibility = android.view.View.GONE
    binding.layoutMatchesEmpty.visibility =
        if (matches.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    // Update live count badge
    val liveCount = matches.count { it.isLive }
    binding.tvMatchesLiveCountBadge.text = "$liveCount LIVE"
}
