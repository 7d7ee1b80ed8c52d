/*
 * Decides whether a WebView request URL should be dropped and builds the empty reply to serve in
 * its place. isBlocked lowercases the host, the path and the whole URL. It checks the host against
 * the domain set first, then scans the keyword list for substring hits in the path or the URL.
 * Both tables are filled once when the object is initialized and are only read after that, so
 * calls share no changing state. emptyResponse does not depend on isBlocked and builds a fresh
 * reply on each call.
 */
package com.quanolix.app.sandbox

import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

/**
 * Domain + URL blocklist for the livestream WebView.
 *
 * 1. Block any request whose host is in [BLOCKED_DOMAINS] (exact or parent
 *    domain match).
 * 2. Block any request whose path or full URL contains any
 *    [BLOCKED_PATH_KEYWORDS] substring.
 *
 * When blocked, [emptyResponse] (204 No Content) can be returned so the
 * payload is never loaded.
 */
object LivestreamAdBlocker {

    /** Hosts blocked on exact match or as a parent domain. */
    private val BLOCKED_DOMAINS: HashSet<String> = HashSet(
        listOf(
            "adbpage.com",
            "histats.com",
            "s10.histats.com",
            "sstatic1.histats.com",
            "adsterra.com",
            "propellerads.com",
            "popads.net",
            "popcash.net",
            "exoclick.com",
            "clksite.com",
            "syndication.exdynsrv.com",
            "syndication.realsrv.com",
            "doubleclick.net",
            "google-analytics.com",
            "googlesyndication.com",
            "adservice.google.com",
            "adnxs.com",
            "trafficfactory.biz",
            "trafficstars.com",
            "zeroredirect1.com",
            "richaudience.com",
            "cpmstar.com",
            "bidswitch.net",
            "bet365.com",
            "1xbet.com",
            "melbet.com",
            "onclickpredictiv.com",
            "hilltopads.com",
            "clickadu.com",
            "yllix.com",
            "adcash.com",
            "revenuehits.com",
            "hubeamily.com",
            "trovesleepit.com",
            "deloton.com",
            "adsco.re",
            "adxadcm.com",
            "realsrv.com",
            "exdynsrv.com",
            "wigoroucom.com",
            "tsyndicate.com",
            "a.magsrv.com",
            "popmyads.com",
            "admaven.com",
            "clickondetect.com",
            "onclickalgo.com",
            "alwingulla.com",
            "highperformancegate.com",
            "servedbyadbutler.com",
            "ad-delivery.net",
            "yieldlove.com",
            "acscdn.com",
            "aclib.net",
            "acint.net",
            "a-ads.com",
            "monetag.com",
            "propu.sh",
            "pushame.com",
            "richpush.co",
            "galaksion.com",
            "evadav.com",
            "bidgear.com",
            "pubfuture.com",
            "adspyglass.com",
            "dtscout.com",
            "wpadmngr.com",
            "trafficjunky.net",
            "juicyads.com",
            "betway.com",
            "stake.com",
            "roobet.com",
            "1x-bet.com",
            "parimatch.com",
            "mostbet.com",
            "inpagepush.com",
            "notix.io",
            "pushground.com",
            "onclickperformance.com",
            "betteradsystem.com",
            "adskeeper.com",
            "mgid.com",
            "taboola.com",
            "outbrain.com",
            "revcontent.com",
            "zedo.com",
            "popunder.net",
            "directrev.com",
            "tsyndicate.net",
            "ad-maven.com",
            "whos.amung.us",
            "mc.yandex.ru",
            // ── IFRAME & JAVASCRIPT INTERFERENCE ──
            "pagead2.googlesyndication.com",
            "static.doubleclick.net",
            // ── Cookie-Consent / GDPR / CCPA vendors ──
            "cdn.cookielaw.org",
            "consent.cookiebot.com",
            "sdk.privacy-center.org",
            "quantcast.mgr.consensu.org",
            "fundingchoicesmessages.google.com",
            "consent.truste.com",
            "cdn.iubenda.com",
            "cmp.uniconsent.com",
            "cmp.inmobi.com",
            "mgr.consensu.org",
        ),
    )

    /** Requests whose path or full URL contains any of these fragments are dropped. */
    private val BLOCKED_PATH_KEYWORDS: List<String> = listOf(
        "/ads/",
        "/ad/",
        "/ad.html",
        "ad.html",
        "/banner/",
        "/popunder/",
        "/popup/",
        "popunder",
        "pop_under",
        "push-sdk",
        "inpage-push",
        "vast.xml",
        "vpaid",
        "preroll",
        "midroll",
        "adtag",
        "banner-ad",
        "ad-banner",
        "point.php",
        "UK300vs250",
        "UK300x250",
        "adblock?v=",
        "ad_timer",
        "openx",
        "adserver",
        "pixel.gif",
        "click.php",
        "otBannerSdk.js",
        "cookiebot.js",
        "didomi-loader.js",
        "consent-manager",
        "cookie-consent",
        "cookieconsent",
        "cookie-notice",
        "gdpr-cookie",
    )

    /**
     * Returns true if the URL should be blocked entirely.
     * Performs both host-suffix matching and path-keyword matching.
     */
    fun isBlocked(uri: Uri): Boolean {
        // A URI with no host, such as a relative or about: URI, is never blocked, even when a
        // keyword appears in it.
        val host = uri.host?.lowercase() ?: return false
        // A missing path becomes an empty string, so only the whole-URL check can match.
        val path = uri.path?.lowercase() ?: ""
        val full = uri.toString().lowercase()

        // Host match (exact or subdomain)
        if (host in BLOCKED_DOMAINS) return true
        // Matching on a leading dot means "x.doubleclick.net" is blocked through "doubleclick.net"
        // while "notdoubleclick.net" is not. This check is a linear scan of the whole set, unlike
        // the hash lookup on the line above.
        if (BLOCKED_DOMAINS.any { host.endsWith(".$it") }) return true

        // Path / full-url match
        for (kw in BLOCKED_PATH_KEYWORDS) {
            // Some keywords are mixed case, such as "UK300x250", so each one is lowercased here to
            // match the lowercased URL parts.
            val k = kw.lowercase()
            // The first keyword that matches returns right away. List order only decides which
            // keyword matched, not the result.
            if (path.contains(k) || full.contains(k)) return true
        }
        // Reached only when neither the host nor any keyword matched.
        return false
    }

    /** A 204 No Content response used to short-circuit blocked requests. */
    fun emptyResponse(): WebResourceResponse {
        // With these CORS headers a cross-origin fetch from the page can read the reply as a
        // successful empty response instead of getting an error. The no-store and no-cache
        // directives keep the empty body from being cached in place of the real resource.
        val headers = mapOf(
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Allow-Methods" to "GET, POST, OPTIONS",
            "Cache-Control" to "no-store, no-cache, must-revalidate",
        )
        // Each call creates a new zero-byte stream, because a stream is used up once the WebView
        // reads it and so cannot be shared between responses.
        return WebResourceResponse(
            "text/plain",
            "UTF-8",
            204,
            "No Content",
            headers,
            ByteArrayInputStream(ByteArray(0)),
        )
    }
}
