/*
 * Shows one row per CategorySection, each holding a horizontal list backed by a new
 * ChannelCardAdapter, which is built on every bind from that section's channels and the shared
 * click and favorite callbacks. Replacing the sections or the selected channel rebinds every row,
 * and this full rebind is how either change reaches the nested adapters.
 */
package com.quanolix.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.R
import com.quanolix.app.data.UserPreferences
import com.quanolix.app.databinding.ItemCategoryRowBinding
import com.quanolix.app.model.Channel

/**
 * RecyclerView adapter for category rows.
 * Each item holds a horizontal RecyclerView with the channels of its category.
 */
class CategoryRowAdapter(
    private var sections: List<CategorySection>,
    private val userPrefs: UserPreferences,
    private val onChannelClick: (Channel) -> Unit,
    private val onFavoriteToggle: (Channel, Boolean) -> Unit
) : RecyclerView.Adapter<CategoryRowAdapter.RowViewHolder>() {

    /**
     * Copied into each nested adapter only when its row is bound, so a change takes effect only
     * after the rebind that setSelectedChannel triggers.
     */
    private var selectedChannel: Channel? = null

    /**
     * Stores the given list reference and redraws every row, with no item diffing and no change
     * animations.
     */
    fun updateSections(newSections: List<CategorySection>) {
        sections = newSections
        notifyDataSetChanged()
    }

    /**
     * A full rebind is needed because each row's selection lives in its nested adapter, and bind
     * recreates that adapter.
     */
    fun setSelectedChannel(channel: Channel?) {
        selectedChannel = channel
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        val binding = ItemCategoryRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return RowViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        // Position indexes sections directly, which stays in range because getItemCount reports
        // sections.size.
        holder.bind(sections[position])
    }

    override fun getItemCount() = sections.size

    inner class RowViewHolder(
        private val binding: ItemCategoryRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Builds a new adapter and a new layout manager on every bind, so a recycled row does not
         * keep its horizontal scroll position.
         */
        fun bind(section: CategorySection) {
            val ctx = binding.root.context
            binding.tvCategoryTitle.text = section.title
            // The count is the size of the section's channel list; for example, 12 channels passes
            // 12 into the channels_count format string.
            binding.tvCategoryCount.text =
                ctx.getString(R.string.channels_count, section.channels.size)

            // Nested horizontal RecyclerView for the channels in this category
            val channelAdapter = ChannelCardAdapter(
                channels = section.channels,
                userPrefs = userPrefs,
                onChannelClick = onChannelClick,
                onFavoriteToggle = onFavoriteToggle
            )
            // Passes down the selection held when this row is bound, and later changes arrive only
            // through another full rebind.
            channelAdapter.setSelectedChannel(selectedChannel)

            binding.rvHorizontalChannels.apply {
                layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
                adapter = channelAdapter
            }
        }
    }
}
