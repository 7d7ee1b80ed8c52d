/*
 * Renders a list of live channels as cards showing name, country or category, a live or offline
 * pill, and either a logo or an initials monogram. The adapter holds the list and hands each item
 * to a view holder. The holder's bind resets the card to the monogram, then shows a logo from app
 * assets, from the shared cache, or from a background network fetch. Fetches run in a main-thread
 * scope owned by the adapter and switch to the IO dispatcher only for the request and decode. Each
 * holder keeps its pending fetch so that a rebind can cancel it before the views are reused.
 */
package com.quanolix.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.R
import com.quanolix.app.databinding.ItemCdnChannelCardBinding
import com.quanolix.app.model.CdnLiveChannel
import kotlinx.coroutines.launch

class CdnLiveAdapter(
    private var channels: List<CdnLiveChannel>,
    private val onChannelClick: (CdnLiveChannel) -> Unit
) : RecyclerView.Adapter<CdnLiveAdapter.CdnChannelViewHolder>() {

    // ── Shared LRU logo cache ────────────────────────────────────────────────────
    companion object {
        /**
         * Shared by all adapter instances and keyed by remote logo URL.
         */
        private val logoCache = bitmapCacheOfAnEighthOfTheHeap()
    }

    /**
     * The Main dispatcher lets fetch coroutines touch views directly once fetchBitmap returns, and
     * this Job is the parent of every logo fetch launched by any holder.
     */
    private val adapterScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.Dispatchers.Main + kotlinx.coroutines.Job()
    )

    /**
     * Replaces the whole list and redraws every row with no diffing, so a single changed item
     * still rebinds all visible cards.
     */
    fun updateChannels(newChannels: List<CdnLiveChannel>) {
        channels = newChannels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CdnChannelViewHolder {
        val binding = ItemCdnChannelCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CdnChannelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CdnChannelViewHolder, position: Int) {
        holder.bind(channels[position])
    }

    override fun getItemCount(): Int = channels.size

    /**
     * Declared inner so that bind can launch fetches in the adapter's adapterScope.
     */
    inner class CdnChannelViewHolder(val binding: ItemCdnChannelCardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The fetch started by the most recent bind, if one was needed, kept so the next bind can
         * cancel it.
         */
        private var loadJob: kotlinx.coroutines.Job? = null

        fun bind(channel: CdnLiveChannel) {
            // Cancelling first stops a slow fetch for the previously bound channel from putting
            // its logo into this card after it has been rebound to another channel.
            loadJob?.cancel()
            binding.tvCdnChannelName.text = channel.name
            val countryCode = channel.displayCountryOrCategory
            // Shows the country or category. No text fallback if empty.
            binding.tvCdnChannelCountry.text = countryCode

            if (channel.isOnline) {
                binding.tvCdnChannelStatus.text = "● LIVE"
                binding.tvCdnChannelStatus.setBackgroundResource(R.drawable.bg_live_pill)
            } else {
                binding.tvCdnChannelStatus.text = "OFFLINE"
                binding.tvCdnChannelStatus.setBackgroundResource(R.drawable.bg_pill_charcoal)
            }

            val words = channel.name.split(" ")
            // Takes the initials of the first three non-empty words: "Sky Sports News HD" gives
            // "SSN". Empty pieces from repeated spaces map to null and are dropped. An empty name
            // splits to one empty word, so the result is empty and the card falls back to "TV".
            val monogram = words.mapNotNull { it.firstOrNull()?.uppercaseChar() }.take(3).joinToString("")
            binding.tvCdnChannelMonogram.text = if (monogram.isNotEmpty()) monogram else "TV"

            // ── Resolve logo ──────────────────────────────────────────────────────
            val (remoteLogo, localAsset) = channel.resolvedLogo
            // A recycled card may still show the previous channel's logo, so it is reset here, and
            // each branch below switches to the image only when it has a bitmap.
            binding.ivCdnChannelLogo.visibility = android.view.View.GONE
            binding.tvCdnChannelMonogram.visibility = android.view.View.VISIBLE

            // A local asset takes priority, and the remote URL is not tried even if the asset
            // fails to open or decode.
            if (localAsset.isNotEmpty()) {
                try {
                    val stream = binding.root.context.assets.open(localAsset)
                    val bmp = android.graphics.BitmapFactory.decodeStream(stream)
                    stream.close()
                    if (bmp != null) {
                        binding.ivCdnChannelLogo.setImageBitmap(bmp)
                        binding.ivCdnChannelLogo.visibility = android.view.View.VISIBLE
                        binding.tvCdnChannelMonogram.visibility = android.view.View.GONE
                    }
                } catch (_: Exception) { /* keep monogram */ }
            } else if (remoteLogo.isNotEmpty()) {
                val cached = logoCache.get(remoteLogo)
                if (cached != null) {
                    binding.ivCdnChannelLogo.setImageBitmap(cached)
                    binding.ivCdnChannelLogo.visibility = android.view.View.VISIBLE
                    binding.tvCdnChannelMonogram.visibility = android.view.View.GONE
                } else {
                    // On a cache miss the monogram stays visible until the fetch finishes. A null
                    // result caches nothing, so a later bind of the same channel retries the
                    // fetch.
                    loadJob = adapterScope.launch {
                        val bmp = fetchBitmap(remoteLogo)
                        if (bmp != null) {
                            logoCache.put(remoteLogo, bmp)
                            binding.ivCdnChannelLogo.setImageBitmap(bmp)
                            binding.ivCdnChannelLogo.visibility = android.view.View.VISIBLE
                            binding.tvCdnChannelMonogram.visibility = android.view.View.GONE
                        }
                    }
                }
            }

            binding.cardCdnChannel.setOnClickListener {
                onChannelClick(channel)
            }
        }

        /**
         * Gives null for a non-200 response, any exception or an undecodable body, with 4-second
         * connect and read timeouts.
         */
        private suspend fun fetchBitmap(urlStr: String): android.graphics.Bitmap? =
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                try {
                    val url = java.net.URL(urlStr)
                    val conn = url.openConnection() as java.net.HttpURLConnection
                    conn.connectTimeout = 4000
                    conn.readTimeout    = 4000
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0")
                    conn.setRequestProperty("Referer", "https://cdnlivetv.is/")
                    if (conn.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                        conn.inputStream.use { android.graphics.BitmapFactory.decodeStream(it) }
                    } else null
                } catch (_: Exception) { null }
            }
    }
}
