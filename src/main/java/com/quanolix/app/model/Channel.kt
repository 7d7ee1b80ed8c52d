/*
 * Parses channel lists from two JSON shapes into Channel values. One is a flat array whose objects
 * carry the fields directly; the other is a per-country array whose objects hold stream sources in
 * a nested "sources" object. Both parsers skip entries without a usable stream source, catch parse
 * failures, return whatever was collected and drop later duplicates by id. The country parser also
 * passes name, country and logo through ArabicLogoResolver to pick the stored logo URL and asset.
 */
package com.quanolix.app.model

import com.quanolix.app.data.ArabicLogoResolver
import org.json.JSONArray

data class Channel(
    val id: String,
    val name: String,
    val src: String,
    val category: String,
    val country: String = "",
    val program: String = "Live Broadcast",
    val isFeatured: Boolean = false,
    val logoUrl: String = "",
    val logoAsset: String = ""
) {
    companion object {
        fun fromJson(jsonStr: String): List<Channel> {
            val channels = mutableListOf<Channel>()
            try {
                val arr = JSONArray(jsonStr)
                for (i in 0 until arr.length()) {
                    // getJSONObject throws on an element that is not an object; the catch below
                    // then ends the loop and keeps the channels already added.
                    val obj = arr.getJSONObject(i)
                    val name = obj.optString("name", "Unknown Channel").trim()
                    val src = obj.optString("src", "").trim()
                    
                    if (src.isNotEmpty()) {
                        // Without an "id" key, the id comes from the name, so "Sky News+" gives
                        // "sky_news"; unlike the other fields, it is not trimmed.
                        val id = obj.optString("id", name.lowercase().replace(" ", "_").replace("+", ""))
                        val category = obj.optString("category", "General").trim()
                        val country = obj.optString("country", "").trim()
                        val program = obj.optString("program", "Live Broadcast").trim()
                        val isFeatured = obj.optBoolean("isFeatured", false)
                        
                        val logoUrl = obj.optString("logoUrl", "").trim()
                        val logoAsset = obj.optString("logoAsset", "").trim()
                        channels.add(Channel(id, name, src, category, country, program, isFeatured, logoUrl, logoAsset))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // distinctBy keeps the first channel for each id, so later entries with a repeated id
            // are discarded.
            return channels.distinctBy { it.id }
        }

        fun parseFamelackCountryJson(jsonStr: String, countryCode: String): List<Channel> {
            val channels = mutableListOf<Channel>()
            try {
                val arr = JSONArray(jsonStr)
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    val name = obj.optString("name", "").trim()
                    if (name.isEmpty()) continue
                    
                    // A blank nanoid falls back to the name with each whitespace run turned into
                    // one underscore, so "Al  Jazeera" gives "al_jazeera".
                    val id = obj.optString("nanoid", "").trim().ifEmpty { 
                        name.lowercase().replace("""\s+""".toRegex(), "_") 
                    }
                    
                    var src = ""
                    val sourcesObj = obj.optJSONObject("sources")
                    if (sourcesObj != null) {
                        // Prefer streams
                        val streams = sourcesObj.optJSONArray("streams")
                        // The first non-blank entry of streams wins, and blank entries are
                        // skipped.
                        if (streams != null && streams.length() > 0) {
                            for (k in 0 until streams.length()) {
                                val s = streams.optString(k, "").trim()
                                if (s.isNotEmpty()) {
                                    src = s
                                    break
                                }
                            }
                        }
                        
                        if (src.isEmpty()) {
                            // Fall back to the first YouTube source
                            val yt = sourcesObj.optJSONArray("youtube")
                            // Only the first youtube entry is read, so if it is blank the channel
                            // still has no source and is dropped.
                            if (yt != null && yt.length() > 0) {
                                src = yt.optString(0, "").trim()
                            }
                        }
                    }
                    
                    if (src.isNotEmpty()) {
                        val logoUrl = obj.optString("logo", "").trim()
                        // The entry's own country overrides the caller's countryCode, and either
                        // one is uppercased before it reaches the resolver and the stored channel.
                        val country = obj.optString("country", countryCode).uppercase()
                        
                        // Resolve mapped Arabic channel logos
                        val (resolvedUrl, resolvedAsset) = ArabicLogoResolver.resolve(name, country, logoUrl)
                        // A resolver URL replaces the feed logo, while the asset always comes from
                        // the resolver.
                        val finalLogoUrl = if (resolvedUrl.isNotEmpty()) resolvedUrl else logoUrl
                        
                        channels.add(Channel(id, name, src, "Live", country, "Live Stream", false, finalLogoUrl, resolvedAsset))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return channels.distinctBy { it.id }
        }
    }
}
