/*
 * Models one channel entry from a channel-list JSON feed and derives display values from its raw
 * fields. fromJsonList accepts either an object holding a "channels" array or a bare array. It
 * parses each element through fromJson and keeps only entries that have both a name and a url.
 * resolvedLogo depends on resolvedCountryCode: it tries the image field first, then
 * ArabicLogoResolver, then a URL built from the country and the name.
 */
package com.quanolix.app.model

import com.quanolix.app.data.ArabicLogoResolver
import org.json.JSONArray
import org.json.JSONObject

data class CdnLiveChannel(
    val name: String,
    val code: String,
    val url: String,
    val image: String,
    val status: String,
    val viewers: Int
) {
    /**
     * The comparison ignores case, so "Online" and "ONLINE" both count, and fromJson defaults a
     * missing status to online.
     */
    val isOnline: Boolean
        get() = status.equals("online", ignoreCase = true)

    /**
     * An explicit code wins; otherwise a final two-letter name token is used, so code "" with name
     * "Sport 1 dk" gives "DK", while "TV 2" gives an empty string.
     */
    val resolvedCountryCode: String
        get() {
            if (code.isNotBlank()) {
                return code.uppercase()
            }
            val trimmed = name.trim()
            val lastTokenRaw = trimmed.split(" ").lastOrNull()?.uppercase() ?: ""
            if (lastTokenRaw.length == 2 && lastTokenRaw.all { it.isLetter() }) {
                return lastTokenRaw
            }
            return ""
        }

    val displayCountryOrCategory: String
        get() = resolvedCountryCode.ifBlank { "TV" }

    val resolvedLogo: Pair<String, String> // Returns (remoteUrl, localAsset)
        get() {
            // Absolute image URLs are used as they are, and site-relative paths starting with a
            // slash get the host prefixed; both cases skip the resolver.
            if (image.isNotBlank() && (image.startsWith("http://") || image.startsWith("https://"))) {
                return Pair(image, "")
            }
            if (image.isNotBlank() && image.startsWith("/")) {
                return Pair("https://cdnlivetv.is$image", "")
            }

            // The resolver's pair is read as remote then local, the same order as the pair this
            // getter returns.
            val (remoteLogo, localLogo) = ArabicLogoResolver.resolve(name, resolvedCountryCode, image)
            if (localLogo.isNotBlank() || remoteLogo.isNotBlank()) {
                return Pair(remoteLogo, localLogo)
            }

            // Attempt to construct the standard CDNLiveTV images6318 PNG logo path
            val cc = resolvedCountryCode.lowercase()
            val category = when (cc) {
                "dk" -> "denmark"
                "se" -> "sweden"
                "de" -> "germany"
                "fr" -> "france"
                "es" -> "spain"
                "it" -> "italy"
                "uk", "gb" -> "united-kingdom"
                "us" -> "united-states"
                else -> ""
            }

            // For example, name "Sport HD dk" lowercases, loses " hd" to become "sport dk", loses
            // the whole word "dk" and trims to "sport"; the next regex turns any other run of
            // non-alphanumerics into one hyphen.
            var chSlug = name.lowercase()
                .replace(" hd", "")
                .replace(" fhd", "")
                .replace(" uhd", "")
                .replace(Regex("""\b(dk|se|no|fi|de|fr|es|it|uk|us|gr|cy|il|nl|pl|ro)\b"""), "")
                .trim()
            
            chSlug = chSlug.replace(Regex("""[^a-z0-9]+"""), "-")
            chSlug = chSlug.trim('-')

            // Countries outside the when table give no category, so no URL is built and both
            // halves come back empty.
            if (category.isNotEmpty() && chSlug.isNotEmpty()) {
                return Pair(
                    "https://api.cdnlivetv.is/api/v1/channels/images6318/$category/$chSlug.png",
                    ""
                )
            }
            return Pair("", "")
        }

    companion object {
        fun fromJson(obj: JSONObject): CdnLiveChannel {
            return CdnLiveChannel(
                name = obj.optString("name", "Channel").trim(),
                code = obj.optString("code", "").trim(),
                url = obj.optString("url", "").trim(),
                image = obj.optString("image", "").trim(),
                status = obj.optString("status", "online").trim(),
                viewers = obj.optInt("viewers", 0)
            )
        }

        fun fromJsonList(jsonString: String): List<CdnLiveChannel> {
            val list = mutableListOf<CdnLiveChannel>()
            // A root that parses as an object but has no "channels" array yields an empty list,
            // and the bare-array fallback is not tried.
            try {
                val rootObj = JSONObject(jsonString)
                val arr = rootObj.optJSONArray("channels")
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val obj = arr.optJSONObject(i) ?: continue
                        val ch = fromJson(obj)
                        if (ch.name.isNotBlank() && ch.url.isNotBlank()) {
                            list.add(ch)
                        }
                    }
                }
            } catch (e: Exception) {
                // Fallback parser if root is directly an array
                try {
                    val directArr = JSONArray(jsonString)
                    for (i in 0 until directArr.length()) {
                        val obj = directArr.optJSONObject(i) ?: continue
                        val ch = fromJson(obj)
                        if (ch.name.isNotBlank() && ch.url.isNotBlank()) {
                            list.add(ch)
                        }
                    }
                } catch (e2: Exception) {
                    // Ignore
                }
            }
            return list
        }
    }
}
