/*
 * Shows channels as pills and highlights the one whose id equals the stored active id. Tapping a
 * pill records it as active, redraws every row so the old highlight clears, then passes the
 * channel to the callback. setActiveChannel can also be called directly, and passing null clears
 * the stored id.
 */
package com.quanolix.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.R
import com.quanolix.app.databinding.ItemZapperChannelBinding
import com.quanolix.app.model.Channel

class ZapperAdapter(
    private var channels: List<Channel>,
    private val onChannelSelected: (Channel) -> Unit
) : RecyclerView.Adapter<ZapperAdapter.ZapperViewHolder>() {

    /**
     * Storing the id rather than the Channel keeps the highlight when updateChannels supplies new
     * objects with the same id.
     */
    private var activeChannelId: String? = null

    fun updateChannels(newChannels: List<Channel>) {
        channels = newChannels
        notifyDataSetChanged()
    }

    fun setActiveChannel(channel: Channel?) {
        activeChannelId = channel?.id
        // Every row is redrawn because the adapter does not remember which position held the
        // previous highlight.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZapperViewHolder {
        val binding = ItemZapperChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ZapperViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ZapperViewHolder, position: Int) {
        holder.bind(channels[position])
    }

    override fun getItemCount(): Int = channels.size

    inner class ZapperViewHolder(private val binding: ItemZapperChannelBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(channel: Channel) {
            val context = binding.root.context
            binding.tvZapperName.text = channel.name
            
            // Selection is decided by comparing ids, not by object identity.
            val isCurrent = channel.id == activeChannelId
            if (isCurrent) {
                binding.zapperPill.setBackgroundResource(R.drawable.bg_live_pill)
                binding.tvZapperName.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                binding.viewLiveDot.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            } else {
                binding.zapperPill.setBackgroundResource(R.drawable.bg_pill_category)
                binding.tvZapperName.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                binding.viewLiveDot.setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
            }

            // The highlight is updated before the callback runs, so the listener sees the list
            // already showing the new selection.
            binding.root.setOnClickListener {
                setActiveChannel(channel)
                onChannelSelected(channel)
            }
        }
    }
}
