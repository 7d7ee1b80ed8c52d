/*
 * Shows channels as rows with the name and a subtitle built from category and country, and passes
 * a tapped row's channel to the click callback. updateChannels replaces the whole list and redraws
 * every row.
 */
package com.quanolix.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.databinding.ItemChannelBinding
import com.quanolix.app.model.Channel

/** Compact channel rows (name, category and country), as in the header search results. */
class ChannelListAdapter(
    private var channels: List<Channel>,
    private val onChannelClick: (Channel) -> Unit
) : RecyclerView.Adapter<ChannelListAdapter.RowViewHolder>() {

    /**
     * The old list is dropped without any per-item diff, so every visible row is rebound.
     */
    fun updateChannels(newChannels: List<Channel>) {
        channels = newChannels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RowViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bind(channels[position])
    }

    override fun getItemCount(): Int = channels.size

    inner class RowViewHolder(private val binding: ItemChannelBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(channel: Channel) {
            binding.tvChannelName.text = channel.name
            // Blank parts are dropped before joining. A channel with only a category shows just
            // that, and one with neither shows an empty line.
            binding.tvChannelSource.text = listOf(channel.category, channel.country).filter { it.isNotEmpty() }.joinToString(" · ")
            binding.root.setOnClickListener { onChannelClick(channel) }
        }
    }
}
