/*
 * Turns a JSON payload with a "streams" array into MatchStream values and works out display state
 * from them. fromJsonList walks the array and fromJson fills defaults for missing keys, collects
 * both source lists, and recovers team names from the title when neither team object has data.
 * isLive compares live sources or the kickoff timestamp with the current clock. It gates the time
 * and countdown formatters, so their output changes over time for the same object.
 * playableEmbedUrl picks one URL by priority across both source lists.
 */
package com.quanolix.app.model

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class MatchStream(
    val id: String,
    val name: String,
    val category: String,
    val league: String,
    val streamKey: String,
    val matchTimestamp: Long,
    val viewers: Int,
    val thumbnailUrl: String,
    val sources: List<StreamSource>,
    val liveSources: List<StreamSource>,
    val team1: TeamInfo?,
    val team2: TeamInfo?
) {
    /**
     * Live when any live source exists; otherwise live from 15 minutes before kickoff until 3
     * hours after, with matchTimestamp in seconds. Example: kickoff 10000 and now 9200 give 10000
     * > 10100 false and -1600 > 10000 false, so the match is live.
     */
    val isLive: Boolean
        get() {
            if (liveSources.isNotEmpty()) return true
            val nowSec = System.currentTimeMillis() / 1000
            return !(nowSec - 3 * 3600 > matchTimestamp || matchTimestamp > nowSec + 900)
        }

    /**
     * Priority order: a non-empty FHD live source, then any non-empty live source, then the same
     * two checks over sources, then an embed URL built from category and streamKey. The result is
     * an empty string when nothing applies, so callers must handle "".
     */
    val playableEmbedUrl: String
        get() {
            return liveSources.find { it.quality.equals("FHD", ignoreCase = true) && it.url.isNotEmpty() }?.url
                ?: liveSources.firstOrNull { it.url.isNotEmpty() }?.url
                ?: sources.find { it.quality.equals("FHD", ignoreCase = true) && it.url.isNotEmpty() }?.url
                ?: sources.firstOrNull { it.url.isNotEmpty() }?.url
                ?: if (category.isNotEmpty() && streamKey.isNotEmpty()) {
                    "https://streamfree.top/embed/${category}/$streamKey"
                } else ""
        }

    /**
     * When live, only the badge is returned; otherwise the kickoff time and countdown are joined
     * with a bullet, and the time is dropped when it comes back empty because the timestamp is not
     * positive.
     */
    fun getFormattedTime(isArabic: Boolean): String {
        if (isLive) {
            return if (isArabic) "● مباشر الآن" else "● LIVE"
        }
        val countdown = getCountdownStatus(isArabic)
        val timeStr = getKickoffTimeFormatted()
        return if (timeStr.isNotEmpty()) {
            "$timeStr • $countdown"
        } else {
            countdown
        }
    }

    /**
     * Converts the seconds timestamp to milliseconds and formats hours and minutes in the default
     * locale and time zone, building a new formatter on each call.
     */
    fun getKickoffTimeFormatted(): String {
        if (isLive) return "LIVE"
        if (matchTimestamp <= 0) return ""
        return try {
            val date = Date(matchTimestamp * 1000)
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            format.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The buckets below use integer division, so values truncate: 5400 seconds is 90 min and 1
     * hour, giving "In 1h 30m", and 7199 seconds still counts as 1 hour with 59 minutes remaining.
     */
    fun getCountdownStatus(isArabic: Boolean): String {
        if (isLive) {
            return if (isArabic) "مباشر الآن" else "LIVE NOW"
        }
        if (matchTimestamp <= 0) {
            return if (isArabic) "قريباً" else "Upcoming"
        }
        val nowSec = System.currentTimeMillis() / 1000
        val diffSec = matchTimestamp - nowSec

        // Two hours or more past kickoff and not live: treat the match as ended
        if (diffSec <= -2 * 3600) {
            return if (isArabic) "انتهت" else "Ended"
        }

        if (diffSec <= 0) {
            return if (isArabic) "مباشر الآن" else "LIVE NOW"
        }

        // All three values are truncated from the same diffSec, so diffDays of 1 covers anything
        // from 24 to just under 48 hours ahead.
        val diffMin = diffSec / 60
        val diffHrs = diffSec / 3600
        val diffDays = diffSec / 86400

        return if (isArabic) {
            when {
                diffMin < 5 -> "يبدأ بعد قليل"
                diffMin < 60 -> "خلال $diffMin دقيقة"
                diffHrs == 1L -> {
                    val minsRemaining = diffMin % 60
                    if (minsRemaining > 0) "خلال ساعة و $minsRemaining د" else "خلال ساعة"
                }
                diffHrs == 2L -> "خلال ساعتين"
                // The Arabic text splits hour counts into 3..10 and 11..23 for its plural forms,
                // while English uses one form.
                diffHrs in 3..10 -> "خلال $diffHrs ساعات"
                diffHrs < 24 -> "خلال $diffHrs ساعة"
                // "Tomorrow" here means 24 to 47 hours ahead, not the next calendar date.
                diffDays == 1L -> "غداً"
                diffDays == 2L -> "بعد يومين"
                else -> "بعد $diffDays أيام"
            }
        } else {
            when {
                diffMin < 5 -> "Starting soon"
                diffMin < 60 -> "In $diffMin min"
                diffHrs == 1L -> {
                    val minsRemaining = diffMin % 60
                    if (minsRemaining > 0) "In 1h ${minsRemaining}m" else "In 1 hour"
                }
                diffHrs == 2L -> "In 2 hours"
                diffHrs < 24 -> "In $diffHrs hours"
                diffDays == 1L -> "Tomorrow"
                else -> "In $diffDays days"
            }
        }
    }

    fun getCategoryIcon(): String {
        // Lowercasing first makes "Football" and "FOOTBALL" match alike; unknown categories get
        // the trophy icon.
        return when (category.lowercase()) {
            "football" -> "⚽"
            "soccer" -> "⚽"
            "basketball" -> "🏀"
            "tennis" -> "🎾"
            "cricket" -> "🏏"
            "f1" -> "🏎️"
            "racing" -> "🏎️"
            "mma" -> "🥊"
            "ufc" -> "🥊"
            "combat" -> "🥊"
            "boxing" -> "🥊"
            "hockey" -> "🏒"
            "baseball" -> "⚾"
            else -> "🏆"
        }
    }

    companion object {
        fun fromJson(obj: JSONObject): MatchStream {
            // id falls back to stream_key and streamKey falls back to id, so when only one key is
            // present both fields share its value.
            val id = obj.optString("id", obj.optString("stream_key", ""))
            val name = obj.optString("name", "Match")
            val category = obj.optString("category", "soccer")
            val league = obj.optString("league", "Live Match")
            val streamKey = obj.optString("stream_key", id)
            val ts = obj.optLong("match_timestamp", 0L)
            val viewers = obj.optInt("viewers", 0)
            val thumbUrl = obj.optString("thumbnail_url", "")

            val sources = mutableListOf<StreamSource>()
            val sourcesArr = obj.optJSONArray("sources")
            if (sourcesArr != null) {
                for (i in 0 until sourcesArr.length()) {
                    // Entries that are not JSON objects are skipped. Quality defaults to HD and
                    // url to empty; empty URLs are kept here and only passed over by
                    // playableEmbedUrl.
                    val sObj = sourcesArr.optJSONObject(i) ?: continue
                    sources.add(StreamSource(sObj.optString("quality", "HD"), sObj.optString("url", "")))
                }
            }

            val liveSources = mutableListOf<StreamSource>()
            val liveArr = obj.optJSONArray("live_sources")
            if (liveArr != null) {
                for (i in 0 until liveArr.length()) {
                    val lsObj = liveArr.optJSONObject(i) ?: continue
                    liveSources.add(StreamSource(lsObj.optString("quality", "HD"), lsObj.optString("url", "")))
                }
            }

            var team1Info: TeamInfo? = null
            val team1Obj = obj.optJSONObject("team1")
            if (team1Obj != null) {
                val tName = team1Obj.optString("name", "")
                val tLogo = team1Obj.optString("logo", "")
                // A team object counts only if it has a name or a logo; otherwise that team stays
                // null.
                if (tName.isNotEmpty() || tLogo.isNotEmpty()) {
                    team1Info = TeamInfo(tName, tLogo)
                }
            }

            var team2Info: TeamInfo? = null
            val team2Obj = obj.optJSONObject("team2")
            if (team2Obj != null) {
                val tName = team2Obj.optString("name", "")
                val tLogo = team2Obj.optString("logo", "")
                if (tName.isNotEmpty() || tLogo.isNotEmpty()) {
                    team2Info = TeamInfo(tName, tLogo)
                }
            }

            // Fallback names parsing from title if team names missing
            if (team1Info == null && team2Info == null) {
                // The contains checks need single spaces, but the regex accepts any whitespace
                // around a case-insensitive "vs" or "vs.". "Real Madrid vs. Barcelona" becomes
                // "Real Madrid" and "Barcelona", and any third part is ignored.
                if (name.contains(" vs ", ignoreCase = true) || name.contains(" vs. ", ignoreCase = true)) {
                    val splits = name.split(Regex("\\s+(?i)vs\\.?\\s+"))
                    if (splits.size >= 2) {
                        team1Info = TeamInfo(splits[0].trim(), "")
                        team2Info = TeamInfo(splits[1].trim(), "")
                    }
                } else if (name.contains(" - ")) {
                    // For example, "Lakers - Celtics" yields the two team names with empty logos.
                    val splits = name.split(" - ")
                    if (splits.size >= 2) {
                        team1Info = TeamInfo(splits[0].trim(), "")
                        team2Info = TeamInfo(splits[1].trim(), "")
                    }
                }
            }

            return MatchStream(
                id = id,
                name = name,
                category = category,
                league = league,
                streamKey = streamKey,
                matchTimestamp = ts,
                viewers = viewers,
                thumbnailUrl = thumbUrl,
                sources = sources,
                liveSources = liveSources,
                team1 = team1Info,
                team2 = team2Info
            )
        }

        /**
         * Any exception is printed and the list built so far is returned. Invalid root JSON or a
         * missing "streams" array therefore gives an empty list.
         */
        fun fromJsonList(jsonStr: String): List<MatchStream> {
            val list = mutableListOf<MatchStream>()
            try {
                val root = JSONObject(jsonStr)
                val arr = root.optJSONArray("streams") ?: JSONArray()
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    list.add(fromJson(obj))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return list
        }
    }
}
