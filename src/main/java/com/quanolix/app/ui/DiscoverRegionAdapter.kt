/*
 * Shows discover regions as sections, each with a localized title, a country count and a
 * three-column grid of flag pills backed by its own CountryFlagAdapter. The parent keeps the
 * active country code and a map from each section holder to its current child adapter.
 * setActiveCountry pushes a code into every mapped child, and each bind seeds a fresh child with
 * the stored code, so sections bound later highlight it too. A tap updates only the tapped
 * section's child, and every section reports taps through the one onCountryClick callback.
 */
package com.quanolix.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.data.UserPreferences
import com.quanolix.app.databinding.ItemDiscoverSectionBinding
import com.quanolix.app.model.CountryItem
import com.quanolix.app.model.DiscoverRegion

class DiscoverRegionAdapter(
    private var regions: List<DiscoverRegion>,
    private val userPrefs: UserPreferences,
    private val onCountryClick: (CountryItem) -> Unit
) : RecyclerView.Adapter<DiscoverRegionAdapter.RegionViewHolder>() {

    /**
     * Kept so that sections bound after a setActiveCountry call start with the same highlight.
     */
    private var activeCountryCode: String? = null
    /**
     * Holds the flag adapter each section holder shows, so selection changes reach them. A rebind
     * replaces its holder's entry.
     */
    private val childAdapters = mutableMapOf<RegionViewHolder, CountryFlagAdapter>()

    fun updateRegions(newRegions: List<DiscoverRegion>) {
        regions = newRegions
        notifyDataSetChanged()
    }

    fun setActiveCountry(code: String?) {
        activeCountryCode = code
        // The parent is not notified here; each child redraws its own rows.
        childAdapters.values.forEach { it.setSelectedCountry(code) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val binding = ItemDiscoverSectionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return RegionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        holder.bind(regions[position])
    }

    override fun getItemCount(): Int = regions.size

    inner class RegionViewHolder(private val binding: ItemDiscoverSectionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(region: DiscoverRegion) {
            val isAr = userPrefs.getLanguage() == "ar"
            binding.tvRegionTitle.text = if (isAr) region.titleAr else region.titleEn
            // The count comes from the region's list size, so 12 countries shows "12 COUNTRIES".
            binding.tvRegionCountryCount.text = if (isAr) "${region.countries.size} دولة" else "${region.countries.size} COUNTRIES"

            // A new child is built on every bind, so its selection starts from activeCountryCode
            // and drops any earlier tap made in that holder.
            val flagAdapter = CountryFlagAdapter(
                countries = region.countries,
                userPrefs = userPrefs,
                onCountryClick = onCountryClick
            )
            flagAdapter.setSelectedCountry(activeCountryCode)
            // Keyed by holder, so rebinding a recycled holder replaces its old adapter and the map
            // holds at most one entry per holder created.
            childAdapters[this] = flagAdapter

            binding.rvCountryFlags.apply {
                layoutManager = GridLayoutManager(context, 3)
                // Stops the grid from scrolling on its own inside the outer list.
                isNestedScrollingEnabled = false
                adapter = flagAdapter
            }
        }
    }
}
