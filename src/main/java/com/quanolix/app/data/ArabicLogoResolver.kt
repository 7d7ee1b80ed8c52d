/*
 * Maps a TV channel name to a logo, returning a pair whose first element is a remote URL and whose
 * second is a path beginning with "logos/", with at most one of the two non-empty. init must be
 * called first to load a JSON catalog from the app assets into a shared map; until that load
 * succeeds, resolve skips the catalog steps and relies only on the built-in rule list. resolve
 * tries exact catalog lookups on up to three cleaned forms of the name, then scans the rule list
 * in declaration order, then keeps the caller's current logo if it is an http(s) URL. If none of
 * these apply, it returns two empty strings.
 */
package com.quanolix.app.data

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * Maps TV channel names → high-quality logos.
 * Priority: 1) logos_catalog.json asset catalog  2) hardcoded logo rules  3) original URL
 */
object ArabicLogoResolver {

    /**
     * Log tag shared by the success and failure messages written from init.
     */
    private const val TAG = "ArabicLogoResolver"
    private const val TV_LOGOS_BASE =
        "https://raw.githubusercontent.com/tv-logo/tv-logos/main/"

    // Loaded from assets/logos_catalog.json — normalized_name → relative_path or URL
    private var catalog: Map<String, String>? = null

    /**
     * Loads the catalog field, which stays null until a load succeeds. A failed load leaves it
     * null, so a later call to init tries again, while a successful one makes every later call a
     * no-op. The Context is used only to open the asset.
     */
    fun init(context: Context) {
        // Early return once loaded, so repeated calls do not re-read or re-parse the asset.
        if (catalog != null) return
        try {
            // Reads the whole asset into one string; use closes the reader even if reading throws.
            val json = context.assets.open("logos_catalog.json")
                .bufferedReader()
                .use { it.readText() }

            // The asset must hold a single JSON object. resolve only ever looks up keys made of
            // lowercase a-z and 0-9, so any key containing spaces, capitals or other characters
            // can never be matched.
            val obj = JSONObject(json)
            // The map is built completely before it is assigned, so an exception partway through
            // leaves catalog null rather than half filled.
            catalog = obj.keys().asSequence().associateWith { key ->
                obj.getString(key)
            }
            // The non-null assertion holds because catalog was assigned on the line before.
            Log.d(TAG, "Loaded master logo catalog with ${catalog!!.size} channels")
        } catch (e: Exception) {
            // Any exception, such as a missing asset or malformed JSON, is logged with its message
            // only and swallowed, so resolve still works through the rule list and currentLogo
            // steps.
            Log.w(TAG, "Could not load logos_catalog.json: ${e.message}")
        }
    }

    // ── Hardcoded Wikimedia / high-quality fallback logos ───────────────────────
    // Used as fallback if the channel is not in the catalog.
    private val LOGO_RULES: List<Pair<List<String>, String>> = listOf(
        // ── beIN SPORTS ───────────────────────────────────────────────────────
        listOf("bein sports news", "bein news")                     to "logos/bein-sports-news.png",
        listOf("bein sports xtra", "bein xtra")                     to "logos/bein-sports-xtra-us.png",
        listOf("bein sports 1 tr", "bein 1 tr")                     to "logos/bein-sports-1-tr.png",
        listOf("bein sports 1", "bein ar 1", "beinar1", "bein sports ar 1") to "logos/bein-sports-1.png",
        listOf("bein sports 2", "bein ar 2", "beinar2", "bein sports ar 2") to "logos/bein-sports-2.png",
        listOf("bein sports 3", "bein ar 3", "beinar3", "bein sports ar 3") to "logos/bein-sports-3.png",
        listOf("bein sports 4", "bein ar 4", "beinar4", "bein sports ar 4") to "logos/bein-sports-4.png",
        listOf("bein sports 5", "bein ar 5", "beinar5", "bein sports ar 5") to "logos/bein-sports-5.png",
        listOf("bein sports 6", "bein ar 6", "beinar6", "bein sports ar 6") to "logos/bein-sports-6.png",
        listOf("bein sports 7", "bein ar 7", "beinar7", "bein sports ar 7") to "logos/bein-sports-7.png",
        listOf("bein sports 8", "bein ar 8", "beinar8", "bein sports ar 8") to "logos/bein-sports-8.png",
        listOf("bein sports", "bein")                               to "logos/bein-sports-1.png",

        // ── KASS / ALKASS ────────────────────────────────────────────────────────
        listOf("alkass", "al kass", "alkass sport", "kass sport", "kass") to "logos/alkass.png",

        // ── TUNISIA ──────────────────────────────────────────────────────────────
        listOf("el watania 1", "watania 1", "watania replay", "al wataniya 1") to "logos/watania-1.png",
        listOf("el watania 2", "watania 2", "watania2 replay", "al wataniya 2") to "logos/watania-2.png",
        listOf("mosaique fm", "mosaique") to "logos/mosaique-fm.png",

        // ── IRAQ ──────────────────────────────────────────────────────────────
        listOf("al iraqia", "aliraqia",      "العراقية")             to "https://upload.wikimedia.org/wikipedia/commons/thumb/6/67/Al-Iraqiya_logo.png/250px-Al-Iraqiya_logo.png",
        listOf("al sharqiya", "alsharqiya",   "الشرقية")              to "https://upload.wikimedia.org/wikipedia/commons/thumb/1/1e/Al_Sharqiya.png/250px-Al_Sharqiya.png",
        listOf("al rasheed", "alrasheed",     "الرشيد")               to "https://upload.wikimedia.org/wikipedia/ar/thumb/0/07/Al-Rasheed_TV_logo.png/250px-Al-Rasheed_TV_logo.png",
        listOf("dijlah", "دجلة")                                       to "https://upload.wikimedia.org/wikipedia/commons/4/4f/%D9%82%D9%86%D8%A7%D8%A9_%D8%AF%D8%AC%D9%84%D8%A9.png",
        listOf("kurdistan 24", "k24")                                  to "https://upload.wikimedia.org/wikipedia/commons/thumb/f/ff/K24logo.png/250px-K24logo.png",
        listOf("rudaw", "رووداو")                                      to "https://upload.wikimedia.org/wikipedia/commons/thumb/d/d4/Rudaw_logo_orange.svg/250px-Rudaw_logo_orange.svg.png",
        listOf("zagros", "زاغروس")                                     to "https://upload.wikimedia.org/wikipedia/commons/thumb/2/23/Zagros_TV_logo.png/250px-Zagros_TV_logo.png",
        listOf("kurdsat", "كوردسات")                                   to "https://upload.wikimedia.org/wikipedia/commons/thumb/4/4c/Kurdsat_Logo.png/250px-Kurdsat_Logo.png",
        listOf("alghadeer", "الغدير")                                  to "https://upload.wikimedia.org/wikipedia/commons/c/c3/%D9%82%D9%86%D8%A7%D8%A9_%D8%A7%D9%84%D8%BA%D8%AF%D9%8A%D8%B1.png",
        listOf("karbala", "كربلاء")                                    to "https://upload.wikimedia.org/wikipedia/commons/thumb/6/63/Karbala_tv.jpg/250px-Karbala_tv.jpg",
        listOf("samarra", "سامراء")                                    to "https://upload.wikimedia.org/wikipedia/ar/thumb/a/a2/Samarra_TV_logo.png/250px-Samarra_TV_logo.png",

        // ── WORLD MEDIA ───────────────────────────────────────────────────────
        listOf("al jazeera", "aljazeera",    "الجزيرة")              to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-kingdom/aljazeera-uk.png",
        listOf("al hadath", "alhadath",      "الحدث")                to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-arabiya-al-hadath-ae.png",
        listOf("al arabiya", "alarabiya",    "العربية")              to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-arabiya-ae.png",
        listOf("sky news arabia",            "سكاي نيوز عربية")      to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/world-middle-east/sky-news-arabia-mea.png",
        listOf("cnbc arabia", "cnbc arabiya","سي ان بي سي")          to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/world-middle-east/cnbc-arabiya-mea.png",

        // ── GULF SPORTS ───────────────────────────────────────────────────────
        listOf("abu dhabi sports",           "أبوظبي الرياضية")      to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/abu-dhabi-sports-tv-ae.png",
        listOf("abu dhabi tv",               "قناة أبوظبي")          to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/abu-dhabi-tv-ae.png",
        listOf("national geographic abu dhabi")                       to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/national-geographic-abu-dhabi-ae.png",
        listOf("al emarat",                  "قناة الإمارات")        to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-emarat-tv-ae.png",
        listOf("dubai sports",               "دبي الرياضية")         to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/dubai-sports-tv-ae.png",
        listOf("dubai one")                                           to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/dubai-one-ae.png",
        listOf("dubai racing")                                        to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/dubai-racing-tv-ae.png",
        listOf("dubai zaman")                                         to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/dubai-zaman-ae.png",
        listOf("sama dubai",                 "سما دبي")              to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/sama-dubai-ae.png",
        listOf("noor dubai",                 "نور دبي")              to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/noor-dubai-ae.png",
        listOf("dubai tv",                   "تلفزيون دبي")          to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/dubai-tv-ae.png",
        listOf("sharjah",                    "تلفزيون الشارقة")      to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/sharjah-tv-ae.png",
        listOf("ajman",                      "تلفزيون عجمان")        to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/ajman-tv-ae.png",
        listOf("fujairah",                   "الفجيرة")              to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/fujairah-tv-ae.png",
        listOf("al dafrah",                  "الظفرة")               to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-dafrah-tv-ae.png",
        // Saudi
        listOf("al saudiya", "saudi tv",     "قناة السعودية")        to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-saudiya-ae.png",
        listOf("al ekhbariya", "ekhbariya",  "الإخبارية")            to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-saudiya-ae.png",
        listOf("sbc")                                                 to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/sbc-ae.png",
        listOf("al quran", "quran tv",       "القرآن الكريم")        to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-saudiya-ae.png",
        // Qatar
        listOf("qatar tv",                   "تلفزيون قطر")          to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/qatar-tv-ae.png",
        listOf("al rayyan",                  "الريان")               to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/al-rayyan-tv-ae.png",
        // Kuwait
        listOf("kuwait drama", "ktv drama")                           to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/kuwait-drama-ae.png",
        listOf("kuwait tv", "تلفزيون الكويت","ktv 1", "ktv 2")       to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/kuwait-drama-ae.png",

        // ── LEBANON ───────────────────────────────────────────────────────────
        listOf("al manar",                   "المنار")               to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/al-manar-lb.png",
        listOf("al jadeed",                  "الجديد")               to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/al-jadeed-lb.png",
        listOf("mtv lebanon")                                         to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/mtv-lebanon-lb.png",
        listOf("future tv",                  "تلفزيون المستقبل")     to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/future-tv-lb.png",
        listOf("lbc", "lbci")                                         to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/lbc-international-lb.png",
        listOf("tele liban",                 "تلفزيون لبنان")        to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/tele-liban-lb.png",
        listOf("tele lumiere",               "نورسات")               to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/tele-lumiere-lb.png",
        listOf("nbn")                                                 to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/nbn-lb.png",
        listOf("otv")                                                 to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/lebanon/otv-lb.png",

        // ── FAMILY ────────────────────────────────────────────────────────────
        listOf("majid",               "ماجد")                                   to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/majid-tv-ae.png",
        listOf("spacetoon",           "سبيستون")                                 to "https://upload.wikimedia.org/wikipedia/commons/thumb/1/14/Spacetoon_logo.svg/250px-Spacetoon_logo.svg.png",

        // ── MBC NETWORK ───────────────────────────────────────────────────────
        listOf("mbc 1",  "mbc1")                                       to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-1-ae.png",
        listOf("mbc 2",  "mbc2")                                       to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-2-ae.png",
        listOf("mbc 3",  "mbc3")                                       to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-3-ae.png",
        listOf("mbc 4",  "mbc4")                                       to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-4-ae.png",
        listOf("mbc action")                                           to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-action-ae.png",
        listOf("mbc drama")                                            to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-drama-ae.png",
        listOf("mbc masr", "mbc maser")                               to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-maser-ae.png",
        listOf("mbc max")                                              to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-max-ae.png",
        listOf("mbc iraq")                                             to "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/united-arab-emirates/mbc-iraq-ae.png",

        // ── MOROCCO ───────────────────────────────────────────────────────────
        listOf("2m", "2m monde")                                      to "https://upload.wikimedia.org/wikipedia/commons/thumb/6/60/2M_Maroc_logo.svg/250px-2M_Maroc_logo.svg.png",
        listOf("al aoula",                   "الأولى المغربية")      to "https://upload.wikimedia.org/wikipedia/commons/thumb/8/87/Al_Aoula_logo.svg/250px-Al_Aoula_logo.svg.png",
        listOf("medi1", "medi1tv",           "ميدي 1")               to "https://upload.wikimedia.org/wikipedia/commons/thumb/e/e9/Medi1_TV_logo.svg/250px-Medi1_TV_logo.svg.png",
        listOf("arryadia",                   "الرياضية المغربية")    to "https://upload.wikimedia.org/wikipedia/commons/thumb/5/52/Arryadia_logo.svg/250px-Arryadia_logo.svg.png",
        // Other North Africa
        listOf("canal algerie",              "كنال الجزائر")         to "https://upload.wikimedia.org/wikipedia/commons/thumb/a/a2/Canal_Alg%C3%A9rie_logo.svg/250px-Canal_Alg%C3%A9rie_logo.svg.png",
        listOf("ennahar", "النهار")                                    to "https://upload.wikimedia.org/wikipedia/commons/thumb/e/e0/Ennahar_TV_logo.png/250px-Ennahar_TV_logo.png",
        listOf("echorouk", "الشروق")                                   to "https://upload.wikimedia.org/wikipedia/commons/thumb/7/7f/Echorouk_TV_logo.png/250px-Echorouk_TV_logo.png",
        listOf("el heddaf", "الهداف")                                  to "https://upload.wikimedia.org/wikipedia/commons/thumb/0/05/El_Heddaf_TV_logo.png/250px-El_Heddaf_TV_logo.png",
        listOf("samira tv", "سميرة")                                   to "https://upload.wikimedia.org/wikipedia/commons/thumb/1/14/Samira_TV_logo.png/250px-Samira_TV_logo.png",
        listOf("dmc")                                                  to "https://upload.wikimedia.org/wikipedia/commons/thumb/7/75/DMC_Network_Logo.png/250px-DMC_Network_Logo.png",
        listOf("on e", "on tv", "أون")                                 to "https://upload.wikimedia.org/wikipedia/commons/thumb/b/be/ON_TV_Egypt_logo.png/250px-ON_TV_Egypt_logo.png",
        listOf("al hayah", "الحياة")                                   to "https://upload.wikimedia.org/wikipedia/ar/thumb/0/05/Al_Hayah_TV_logo.png/250px-Al_Hayah_TV_logo.png",
        listOf("cbc egypt")                                            to "https://upload.wikimedia.org/wikipedia/ar/thumb/a/ab/CBC_Egypt_logo.png/250px-CBC_Egypt_logo.png",
        listOf("ten tv")                                               to "https://upload.wikimedia.org/wikipedia/commons/thumb/3/36/TEN_TV_logo.png/250px-TEN_TV_logo.png",

        // ── LEVANT ────────────────────────────────────────────────────────────
        listOf("jordan tv", "التلفزيون الأردني")                      to "https://upload.wikimedia.org/wikipedia/ar/thumb/b/b5/Jordan_TV_logo.png/250px-Jordan_TV_logo.png",
        listOf("roya", "رؤيا")                                         to "https://upload.wikimedia.org/wikipedia/commons/thumb/b/b6/Roya_TV_logo.png/250px-Roya_TV_logo.png",
        listOf("amman tv", "عمان tv")                                  to "https://upload.wikimedia.org/wikipedia/commons/thumb/2/25/Amman_TV_logo.png/250px-Amman_TV_logo.png",
        listOf("al mamlaka", "المملكة")                                to "https://upload.wikimedia.org/wikipedia/commons/thumb/4/4b/Al_Mamlaka_TV_logo.png/250px-Al_Mamlaka_TV_logo.png",
        listOf("palestine tv", "تلفزيون فلسطين")                      to "https://upload.wikimedia.org/wikipedia/commons/thumb/7/70/Palestine_TV_Logo.png/250px-Palestine_TV_Logo.png",
        listOf("sudan tv", "تلفزيون السودان")                         to "https://upload.wikimedia.org/wikipedia/commons/thumb/b/b3/Sudan_TV_logo.png/250px-Sudan_TV_logo.png",
    )

    // ── Public API ──────────────────────────────────────────────────────────────
    fun resolve(channelName: String, countryCode: String = "", currentLogo: String = ""): Pair<String, String> {
        // Kotlin's lowercase() is locale-invariant, so the result does not depend on the device
        // language. trim removes only surrounding whitespace.
        val lowerName = channelName.lowercase().trim()
        // Keeps only ASCII letters and digits. For example, "MBC 1 HD" becomes "mbc1hd". Arabic
        // letters, spaces and punctuation are all dropped, so the catalog keys and rule triggers
        // must be written in this same form to match.
        val normName = lowerName.replace(Regex("[^a-z0-9]"), "")

        // 1. MASTER CATALOG MATCH
        catalog?.get(normName)?.let { 
            // Values starting with "logos/" go into the second slot, and anything else is treated
            // as a URL and goes into the first. For example, a catalog value "logos/x.png" yields
            // ("", "logos/x.png").
            return if (it.startsWith("logos/")) Pair("", it) else Pair(it, "")
        }

        // 2. Remove bracketed tags e.g. "[HD]"
        val cleanName = lowerName
            .replace(Regex("\\[.*?\\]"), "")
            .trim()
        // The lazy pattern removes each bracket pair on its own. For example, "mbc 1 [hd]" becomes
        // "mbc 1" and normalizes to "mbc1", while "a [x] b [y]" keeps the " b " between the pairs.
        val normClean = cleanName.replace(Regex("[^a-z0-9]"), "")

        // Skips a second lookup when stripping brackets changed nothing in the normalized form,
        // because step 1 already missed with that exact key.
        if (normClean != normName) {
            // Same routing between URL and "logos/" path as in step 1.
            catalog?.get(normClean)?.let { 
                return if (it.startsWith("logos/")) Pair("", it) else Pair(it, "")
            }
        }

        // 3. Remove inside parentheses e.g. "BeIN Sports USA (English)" -> "BeIN Sports USA"
        val cleanNoParens = cleanName.replace(Regex("\\(.*?\\)"), "").trim()
        // Works on the already bracket-free name, so both kinds of tag are gone. For example,
        // "bein sports usa (english)" becomes "beinsportsusa".
        val normNoParens = cleanNoParens.replace(Regex("[^a-z0-9]"), "")
        // Checks against both earlier keys so that no key is looked up twice. When parentheses
        // held nothing that survived normalization, this step is skipped.
        if (normNoParens != normClean && normNoParens != normName) {
            // Same routing as the earlier catalog steps; a hit here returns before the rule list
            // is consulted.
            catalog?.get(normNoParens)?.let { 
                return if (it.startsWith("logos/")) Pair("", it) else Pair(it, "")
            }
        }

        // 4. FALLBACK FUZZY/KEYWORD MATCH
        for ((triggers, target) in LOGO_RULES) {
            // The first rule with any matching trigger wins, so more specific rules have to come
            // before general ones. For example, "beIN Sports 1 TR" normalizes to "beinsports1tr",
            // which hits the "bein sports 1 tr" rule before the "bein sports 1" rule can claim it.
            // The plain "bein" rule sits after all the numbered ones. Matching uses normName from
            // the raw name, not the bracket-stripped forms.
            for (trigger in triggers) {
                // Triggers are normalized the same way as the name. A trigger of four or more
                // characters matches anywhere inside normName, and a shorter one must equal it
                // exactly. For example, "2m" matches only "2M", not "2M Maroc". As another trace,
                // "beIN Sports 2 HD" gives "beinsports2hd": it passes the news, xtra, tr and 1
                // rules, then contains "beinsports2", so it returns logos/bein-sports-2.png.
                val normTrigger = trigger.lowercase().replace(Regex("[^a-z0-9]"), "")
                // Non-Latin triggers normalize to "" and must not match every non-Latin name
                if ((normTrigger.isNotEmpty() && normName == normTrigger) || (normTrigger.length >= 4 && normName.contains(normTrigger))) {
                    // Rule targets are either "logos/" paths or full https URLs, and they are
                    // split into the pair slots by the same prefix test as the catalog values.
                    return if (target.startsWith("logos/")) Pair("", target) else Pair(target, "")
                }
            }
        }

        // 5. Keep the current logo if it is an http(s) URL
        if (currentLogo.isNotEmpty() && (currentLogo.startsWith("http://") || currentLogo.startsWith("https://"))) {
            return Pair(currentLogo, "")
        }

        // Two empty strings mean that no logo was found, so callers have to handle the case where
        // both slots are empty.
        return Pair("", "")
    }
}
