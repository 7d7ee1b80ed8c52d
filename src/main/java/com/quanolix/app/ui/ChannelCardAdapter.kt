/*
 * Binds a list of channels to card views in a RecyclerView. Each card shows the name, the program,
 * a logo, a country pill, a favorite star and a selection border. bind first draws a monogram
 * badge, then tries a bundled asset, then a remote URL fetched on the IO dispatcher, with decoded
 * bitmaps kept in the companion cache. Selection and favorite state are read again on every bind,
 * so updateChannels, setSelectedChannel and star taps redraw by calling notify methods rather than
 * editing views directly. Remote loads run in one adapter-wide Main scope and are matched to their
 * view through the view's tag.
 */
package com.quanolix.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.R
import com.quanolix.app.data.ArabicLogoResolver
import com.quanolix.app.data.UserPreferences
import com.quanolix.app.databinding.ItemChannelCardBinding
import com.quanolix.app.model.Channel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onChannelClick runs after the tapped channel has become the selected one. onFavoriteToggle
 * receives the state that UserPreferences returns after toggling.
 */
class ChannelCardAdapter(
    private var channels: List<Channel>,
    private val userPrefs: UserPreferences,
    private val onChannelClick: (Channel) -> Unit,
    private val onFavoriteToggle: (Channel, Boolean) -> Unit
) : RecyclerView.Adapter<ChannelCardAdapter.CardViewHolder>() {

    /**
     * Selection is kept as an id, not a position, so the highlight survives updateChannels if the
     * new list holds a channel with the same id. Null means no card is highlighted.
     */
    private var selectedChannelId: String? = null
    /**
     * Main dispatcher, so code that resumes after withContext in loadRemoteLogo touches views on
     * the main thread.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Main + Job())

    // Shared in-memory cache for decoded logos to prevent re-fetching
    companion object {
        // It lives in the companion, so every adapter instance shares it. Asset paths and URLs
        // share one key space.
        private val logoMemoryCache = bitmapCacheOfAnEighthOfTheHeap()
    }

    /**
     * Replaces the whole list with no diffing, and every visible card is rebound.
     */
    fun updateChannels(newChannels: List<Channel>) {
        channels = newChannels
        notifyDataSetChanged()
    }

    /**
     * Neither the old nor the new selected position is tracked, so all cards are rebound to move
     * the border. Null clears the highlight.
     */
    fun setSelectedChannel(channel: Channel?) {
        selectedChannelId = channel?.id
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = ItemChannelCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val channel = channels[position]
        holder.bind(channel)
    }

    override fun getItemCount(): Int = channels.size

    inner class CardViewHolder(private val binding: ItemChannelCardBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set only when a remote fetch is launched. Cancelling it at the start of bind stops a
         * download begun for an earlier channel from finishing against this reused view.
         */
        private var loadJob: Job? = null

        fun bind(channel: Channel) {
            val context = binding.root.context

            // Cancel any pending background load from the previous binding of this recycled view
            loadJob?.cancel()

            // 1. Text Data Binding
            binding.tvChannelTitle.text = channel.name
            binding.tvProgramTitle.text = channel.program

            // 2. Brand Logo Loading
            var activeAssetPath = channel.logoAsset
            // An empty string means "no logo". The resolver is asked only when both are empty. If
            // it also returns two empty strings, neither branch below runs and the monogram stays.
            var activeRemoteUrl = channel.logoUrl

            // Resolve a logo through ArabicLogoResolver if the channel has none
            if (activeAssetPath.isEmpty() && activeRemoteUrl.isEmpty()) {
                val (recoveredUrl, recoveredAsset) = ArabicLogoResolver.resolve(channel.name, channel.country)
                activeRemoteUrl = recoveredUrl
                activeAssetPath = recoveredAsset
            }

            // Always show fallback placeholder first while the image loads
            showMonogramPlaceholder(channel.name)

            // Lookup order is the memory cache keyed by asset path, then the asset file, then the
            // remote URL, then the monogram.
            if (activeAssetPath.isNotEmpty()) {
                // Local asset loading
                var loadedLocally = false
                try {
                    val cachedAssetBitmap = logoMemoryCache.get(activeAssetPath)
                    if (cachedAssetBitmap != null) {
                        displayBitmap(cachedAssetBitmap)
                        loadedLocally = true
                    } else {
                        context.assets.open(activeAssetPath).use { inputStream ->
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            if (bitmap != null) {
                                logoMemoryCache.put(activeAssetPath, bitmap)
                                displayBitmap(bitmap)
                            }
                            // decodeStream yields null for data it cannot decode. Such a result is
                            // neither cached nor shown, so the remote fallback below still gets a
                            // chance.
                            loadedLocally = bitmap != null
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the lookup or open (such as a missing asset file) lands here
                    // and, like an undecodable asset, falls through to the remote URL or the monogram.
                    loadedLocally = false
                }

                if (!loadedLocally) {
                    // Primary asset fail, try dynamic fetch fallback URL if available
                    if (activeRemoteUrl.isNotEmpty()) {
                        loadRemoteLogo(activeRemoteUrl)
                    } else {
                        showMonogramPlaceholder(channel.name)
                    }
                }
            } else if (activeRemoteUrl.isNotEmpty()) {
                // Dynamic web download loading & processing
                loadRemoteLogo(activeRemoteUrl)
            }

            // 3. Country Pill
            if (channel.country.isNotEmpty()) {
                binding.tvCountryPill.visibility = View.VISIBLE
                binding.tvCountryPill.text = channel.country
            } else {
                binding.tvCountryPill.visibility = View.GONE
            }

            // 4. Preferences Sync (Favorite Star)
            val isFavorite = userPrefs.isFavorite(channel.id)
            if (isFavorite) {
                binding.ivFavorite.setImageResource(R.drawable.ic_star_filled)
                binding.ivFavorite.setColorFilter(ContextCompat.getColor(context, R.color.gold_star))
            } else {
                binding.ivFavorite.setImageResource(R.drawable.ic_star_border)
                binding.ivFavorite.setColorFilter(ContextCompat.getColor(context, R.color.text_muted))
            }

            // The card is not redrawn here. The toggle is stored first, and notifyItemChanged then
            // rebinds this card, which reads isFavorite again. adapterPosition is NO_POSITION
            // while the holder is detached or its item is being removed, and in that case the
            // redraw is skipped but the callback still fires.
            binding.ivFavorite.setOnClickListener {
                val newState = userPrefs.toggleFavorite(channel.id)
                // Notify position update to update UI state of current card
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(pos)
                }
                onFavoriteToggle(channel, newState)
            }

            // 5. Selected State Highlighter (Border ring)
            val isSelected = channel.id == selectedChannelId
            if (isSelected) {
                binding.cardChannel.apply {
                    strokeColor = ContextCompat.getColor(context, R.color.primary)
                    strokeWidth = 3
                }
            } else {
                binding.cardChannel.apply {
                    strokeColor = ContextCompat.getColor(context, R.color.surface_border)
                    strokeWidth = 1
                }
            }

            // 6. Click Listeners
            binding.root.setOnClickListener {
                // The selection is set before the callback, so the border moves even if the
                // callback navigates away. This rebinds every card.
                setSelectedChannel(channel)
                onChannelClick(channel)
            }
        }

        /**
         * The logo view and the text badge are mutually exclusive. The badge background switches
         * from the monogram's gradient to the charcoal pill.
         */
        private fun displayBitmap(bitmap: Bitmap) {
            binding.ivBrandLogo.setImageBitmap(bitmap)
            binding.ivBrandLogo.visibility = View.VISIBLE
            binding.tvBrandBadge.visibility = View.GONE
            binding.viewBrandBadgeBg.setBackgroundResource(R.drawable.bg_pill_charcoal)
        }

        /**
         * A cache hit is shown at once, within the same bind. Otherwise the tag records the URL
         * this view now wants. A later bind that loads another remote URL overwrites the tag, so
         * an older fetch that still completes fails the tag check and is dropped.
         */
        private fun loadRemoteLogo(targetUrl: String) {
            val cachedBitmap = logoMemoryCache.get(targetUrl)
            if (cachedBitmap != null) {
                displayBitmap(cachedBitmap)
            } else {
                // Background mode fetching
                binding.ivBrandLogo.tag = targetUrl
                loadJob = adapterScope.launch {
                    val downloadedBitmap = withContext(Dispatchers.IO) {
                        fetchRemoteBitmap(targetUrl)
                    }
                    // If the fetch fails, it returns null and the monogram drawn at the start of
                    // bind stays in place.
                    if (downloadedBitmap != null && binding.ivBrandLogo.tag == targetUrl) {
                        // Back on Main: cache and show the logo if the view still wants this URL
                        logoMemoryCache.put(targetUrl, downloadedBitmap)
                        displayBitmap(downloadedBitmap)
                    }
                }
            }
        }

        /**
         * Builds a new GradientDrawable on each call, filled with the color string from
         * getBrandDetails. Color.parseColor throws on a malformed string, so each entry in that
         * table must remain a valid color literal.
         */
        private fun showMonogramPlaceholder(name: String) {
            binding.ivBrandLogo.visibility = View.GONE
            binding.tvBrandBadge.visibility = View.VISIBLE

            val (monogram, brandColor) = getBrandDetails(name)
            binding.tvBrandBadge.text = monogram

            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 14f
                setColor(Color.parseColor(brandColor))
                setStroke(2, Color.parseColor("#3AFFFFFF"))
            }
            binding.viewBrandBadgeBg.background = gradientDrawable
        }

        /**
         * Runs on the IO dispatcher via withContext and blocks there. It returns null for a
         * non-200 response, for any exception, including a connect or read timeout of 3500 ms
         * each, and for a body that cannot be decoded. The connection is disconnected on every
         * path through finally.
         */
        private fun fetchRemoteBitmap(urlStr: String): Bitmap? {
            var connection: HttpURLConnection? = null
            return try {
                val url = URL(urlStr)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 3500
                connection.readTimeout = 3500
                connection.instanceFollowRedirects = true
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            } finally {
                connection?.disconnect()
            }
        }

        // Monogram text and badge color based on channel name string
        private fun getBrandDetails(name: String): Pair<String, String> {
            // Matching is by substring on the uppercased name, and the first match wins, so order
            // matters. "Sky Sports News" hits the SKY row, and the "SKY SPORT" test is already
            // covered by "SKY". A name containing both "NBC" and "FOX" gets NBC.
            val upper = name.uppercase()
            return when {
                upper.contains("BEIN") -> "beIN" to "#5B21B6"
                upper.contains("REDZONE") || upper.contains("NFL") -> "NFL" to "#991B1B"
                upper.contains("SKY SPORT") || upper.contains("SKY") -> "SKY" to "#1E40AF"
                upper.contains("ESPN") -> "ESPN" to "#B91C1C"
                upper.contains("NBC") -> "NBC" to "#0284C7"
                upper.contains("CBS") -> "CBS" to "#1D4ED8"
                upper.contains("FOX") -> "FOX" to "#0369A1"
                upper.contains("TNT") -> "TNT" to "#BE185D"
                upper.contains("KASS") -> "KASS" to "#831843"
                upper.contains("BBC") -> "BBC" to "#B91C1C"
                upper.contains("CNN") -> "CNN" to "#DC2626"
                upper.contains("DISCOVERY") -> "DISC" to "#047857"
                upper.contains("ASTRO") -> "ASTRO" to "#A21CAF"
                upper.contains("DAZN") -> "DAZN" to "#E11D48"
                upper.contains("CANAL") -> "CANAL+" to "#111827"
                upper.contains("BFM") -> "BFM" to "#0284C7"
                upper.contains("ZIGGO") -> "ZIGGO" to "#EA580C"
                upper.contains("EUROSPORT") -> "EURO" to "#1E3A8A"
                upper.contains("SERVUS") -> "SERVUS" to "#DC2626"
                upper.contains("WEATHER") -> "WEATHER" to "#0284C7"
                upper.contains("DUBAI") -> "DUBAI" to "#D97706"
                else -> {
                    // Generic word splitter monogram generation
                    val parts = name.split(" ").filter { it.isNotBlank() }
                    val monogram = if (parts.isNotEmpty()) {
                        parts.mapNotNull { it.firstOrNull()?.toString() }.take(3).joinToString("")
                    } else {
                        "TV"
                    }
                    monogram to "#222228"
                }
            }
        }
    }
}
