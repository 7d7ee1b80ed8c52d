/*
 * Binds a list of MatchStream items into match cards for a RecyclerView. Each card uses either a
 * two-team versus layout or a single-title layout, with a live or countdown status, a quality
 * label and an optional viewer count. Logos and thumbnails are looked up first in a process-wide
 * LRU bitmap cache. On a miss they are downloaded on an IO thread inside the adapter's main-thread
 * scope, cached, and set on the view. Each holder cancels the loads from its previous bind before
 * rebinding, and replacing the list or switching language redraws every row.
 */
package com.quanolix.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.R
import com.quanolix.app.databinding.ItemMatchCardBinding
import com.quanolix.app.model.MatchStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A bitmap cache sized in KiB of bitmap memory: it holds up to an eighth of the heap, evicting the
 * least recently used.
 */
internal fun bitmapCacheOfAnEighthOfTheHeap(): LruCache<String, Bitmap> = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
    // Sizes entries in KiB, the same unit as the capacity. For example, a 256 MiB heap gives
    // 262144 / 8 = 32768 KiB, and a 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39 after
    // integer division.
    override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
}

class MatchesAdapter(
    private var matches: List<MatchStream>,
    private var isArabic: Boolean,
    private val onMatchClick: (MatchStream) -> Unit
) : RecyclerView.Adapter<MatchesAdapter.MatchViewHolder>() {

    /**
     * Every download is a child of this scope, and its result is delivered on the main thread,
     * where views may be touched.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Main + Job())

    companion object {
        // Shared by every adapter instance and keyed by URL.
        val logoMemoryCache = bitmapCacheOfAnEighthOfTheHeap()
    }

    /**
     * Replaces the list wholesale, and every row is redrawn because notifyDataSetChanged reports
     * no changed positions.
     */
    fun updateMatches(newMatches: List<MatchStream>) {
        matches = newMatches
        notifyDataSetChanged()
    }

    /**
     * Status badges, subtitles and countdown text all depend on isArabic, so every visible row
     * must be rebound.
     */
    fun updateLanguage(arabic: Boolean) {
        isArabic = arabic
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val binding = ItemMatchCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MatchViewHolder(binding)
    }

    /**
     * Indexing matches directly is valid because getItemCount reports matches.size.
     */
    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bind(matches[position])
    }

    override fun getItemCount(): Int = matches.size

    inner class MatchViewHolder(private val binding: ItemMatchCardBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds the loads started by the last bind so the next bind can cancel them.
         */
        private var firstLogoJob: Job? = null
        private var secondLogoJob: Job? = null

        fun bind(match: MatchStream) {
            // Without these cancels, a download started for the row this holder showed earlier
            // could finish after rebinding and put its bitmap over the new row's image.
            firstLogoJob?.cancel()
            secondLogoJob?.cancel()

            binding.tvMatchCategory.text = "${match.getCategoryIcon()} ${match.category.uppercase()}"
            binding.tvMatchLeague.text = match.league

            // Match Time or State
            val isLive = match.isLive
            // Computed once and reused by the badge, the countdown field and the single-title
            // subtitle.
            val countdown = match.getCountdownStatus(isArabic)
            val kickoff = match.getKickoffTimeFormatted()

            if (isLive) {
                binding.tvMatchStatusBadge.text = if (isArabic) "● مباشر الآن" else "● LIVE"
                binding.tvMatchStatusBadge.setBackgroundResource(R.drawable.bg_live_pill)
            } else {
                // A kickoff K and countdown C give "K • C". With an empty kickoff, only C is
                // shown.
                binding.tvMatchStatusBadge.text = if (kickoff.isNotEmpty()) "$kickoff • $countdown" else countdown
                binding.tvMatchStatusBadge.setBackgroundResource(R.drawable.bg_pill_charcoal)
            }

            // A match that is not live and has no kickoff time shows "VS".
            binding.tvMatchKickoffTime.text = if (isLive) "LIVE" else kickoff.ifEmpty { "VS" }
            binding.tvMatchCountdown.text = countdown

            // Setup Team 1 and Team 2 layouts or single title layout
            val t1 = match.team1
            val t2 = match.team2

            // The versus layout needs both teams. If either team is missing, the single-title
            // layout is used.
            if (t1 != null && t2 != null) {
                binding.layoutVersusTeams.visibility = View.VISIBLE
                binding.layoutSingleTitle.visibility = View.GONE

                binding.tvTeam1Name.text = t1.name
                binding.tvTeam2Name.text = t2.name

                // Load team logos
                binding.ivTeam1Logo.setImageResource(R.drawable.ic_nav_matches)
                binding.ivTeam2Logo.setImageResource(R.drawable.ic_nav_matches)

                // The placeholders above keep a recycled view from showing the previous row's logo
                // while loading, after a failed load, or when the URL is empty.
                if (t1.logo.isNotEmpty()) {
                    firstLogoJob = loadLogo(t1.logo) { bmp -> binding.ivTeam1Logo.setImageBitmap(bmp) }
                }
                if (t2.logo.isNotEmpty()) {
                    secondLogoJob = loadLogo(t2.logo) { bmp -> binding.ivTeam2Logo.setImageBitmap(bmp) }
                }
            } else {
                binding.layoutVersusTeams.visibility = View.GONE
                binding.layoutSingleTitle.visibility = View.VISIBLE

                binding.tvMatchDirectTitle.text = match.name
                // Mirrors the badge text, but the English live label reads "LIVE NOW".
                binding.tvMatchDirectSubtitle.text = if (isLive) {
                    if (isArabic) "● مباشر الآن" else "● LIVE NOW"
                } else {
                    if (kickoff.isNotEmpty()) "$kickoff • $countdown" else countdown
                }

                // Load thumbnail
                binding.ivMatchThumbnail.setImageResource(R.drawable.ic_nav_matches)
                if (match.thumbnailUrl.isNotEmpty()) {
                    // This branch hides the versus layout, so firstLogoJob is reused for the
                    // thumbnail.
                    firstLogoJob = loadLogo(match.thumbnailUrl) { bmp -> binding.ivMatchThumbnail.setImageBitmap(bmp) }
                }
            }

            // Set quality label
            val hasFhd = match.liveSources.any { it.quality.equals("FHD", true) } || match.sources.any { it.quality.equals("FHD", true) }
            // Matches "FHD" case-insensitively in either source list. Anything else, including
            // empty lists, is labelled "HD 720p".
            binding.tvMatchQuality.text = if (hasFhd) "FHD 1080p" else "HD 720p"

            // Set viewers
            if (match.viewers > 0) {
                binding.tvMatchViewers.visibility = View.VISIBLE
                // The %,d pattern groups digits by the default locale, so 12345 becomes "12,345"
                // in an English locale.
                binding.tvMatchViewers.text = String.format("👁 %,d", match.viewers)
            } else {
                binding.tvMatchViewers.visibility = View.GONE
            }

            // The card and the watch button report the same match through the one callback.
            binding.cardMatchItem.setOnClickListener {
                onMatchClick(match)
            }

            binding.btnWatchMatch.setOnClickListener {
                onMatchClick(match)
            }
        }

        // Returns the download job, or null when the bitmap came from the memory cache
        private fun loadLogo(urlStr: String, onLoaded: (Bitmap) -> Unit): Job? {
            // A cache hit is delivered at once on the calling main thread, and null is returned
            // because there is nothing to cancel.
            val cached = logoMemoryCache.get(urlStr)
            if (cached != null) {
                onLoaded(cached)
                return null
            }

            return adapterScope.launch {
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        val url = URL(urlStr)
                        val conn = url.openConnection() as HttpURLConnection
                        // Four-second connect and read limits bound how long an unresponsive
                        // server holds an IO thread.
                        conn.connectTimeout = 4000
                        conn.readTimeout = 4000
                        // An undecodable stream yields null from decodeStream, and any thrown
                        // exception also yields null below.
                        conn.inputStream.use { BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        null
                    }
                }
                // Failed loads are not cached, so a later bind of the same URL tries again.
                if (bitmap != null) {
                    logoMemoryCache.put(urlStr, bitmap)
                    onLoaded(bitmap)
                }
            }
        }
    }
}
