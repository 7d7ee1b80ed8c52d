package com.quanolix.app.sandbox

import android.net.Uri

object LivestreamSandbox {

    /**
     * Freeshot to clean-player source migration table.
     * When a freeshot embed URL ends with one of these file names,
     * the mapped player URL is embedded instead.
     */
    private val FREESHOT_TO_CLEAN_PLAYER = mapOf(
        "AlKassSports.php" to "https://wideiptv.top/player/AlKassSport1",
        "AlKassSports2.php" to "https://wideiptv.top/player/AlKassSport2",
        "AlKassSports3.php" to "https://wideiptv.top/player/AlKassSport3",
        "AlKassSports4.php" to "https://wideiptv.top/player/AlKassSport4",
        "AlKassSports5.php" to "https://wideiptv.top/player/AlKassSport5",
        "AlKassSports6.php" to "https://wideiptv.top/player/AlKassSport6",
        "Antena3.php" to "https://amazingtier.top/player/Antena3",
        "" to "https://wideiptv.top/stream/BFMDICIAlpesduSud.php",
        "" to "https://wideiptv.top/stream/BFMGRANDLyon.php",
        "" to "https://wideiptv.top/stream/BFMGRANDMarseille.php",
        "BFMGrandLille.php" to "https://wideiptv.top/stream/BFMGrandLille.php",
        "BFMGrandLittoral.php" to "https://wideiptv.top/stream/BFMGrandLittoral.php",
        "" to "https://wideiptv.top/stream/BFMNCdAzur.php",
        "BFMNormandie.php" to "https://wideiptv.top/stream/BFMNormandie.php",
        "BFMTechandco.php" to "https://wideiptv.top/stream/BFMTechandco.php",
        "BFMToulonVar.php" to "https://wideiptv.top/stream/BFMToulonVar.php",
        "" to "https://wideiptv.top/player/BeINSportsXTRA",
        "Canal+Sport5AF.php" to "https://wideiptv.top/player/CNPLSP5AF",
        "CanalPlusFR.php" to "https://wideiptv.top/player/CANALPLFR",
        "" to "https://wideiptv.top/player/CourtTV",
        "" to "https://wideiptv.top/player/DAZN1ES",
        "DAZNGPES.php" to "https://wideiptv.top/player/DAZNGPES",
        "DubaiOne.php" to "https://wideiptv.top/player/DubaiOne",
        "" to "https://wideiptv.top/player/ESPNU",
        "" to "https://wideiptv.top/stream/ElToroTV.php",
        "ElevenProLeague1.php" to "https://wideiptv.top/player/ElevenProLeague1",
        "ElevenProLeague2.php" to "https://wideiptv.top/player/ElevenProLeague2",
        "EurosportDE1.php" to "https://wideiptv.top/player/Euro1DE",
        "EurosportDE2.php" to "https://wideiptv.top/player/Euro2DE",
        "" to "https://wideiptv.top/player/FoxNewsUS",
        "France5.php" to "https://wideiptv.top/player/France5",
        "" to "https://amazingtier.top/player/LaSexta",
        "MundialdeClubes.php" to "https://wideiptv.top/player/MundialdeClubes",
        "" to "https://wideiptv.top/player/NFLREDZONE",
        "" to "https://amazingtier.top/player/OneToro",
        "PlaySports1BE.php" to "https://wideiptv.top/player/PlaySports1",
        "PlaySports2BE.php" to "https://wideiptv.top/player/PlaySports2",
        "PlaySports3BE.php" to "https://wideiptv.top/player/PlaySports3",
        "" to "https://wideiptv.top/player/SERVUSTVDE",
        "SkySportAustria.php" to "https://wideiptv.top/player/SkySportAustria",
        "" to "https://wideiptv.top/player/SkySportGolfDE",
        "" to "https://wideiptv.top/player/SkySportMixDE",
        "" to "https://wideiptv.top/player/SkySportUnoIT",
        "SkySportsMainEvent.php" to "https://wideiptv.top/player/skysportsmainevent",
        "" to "https://wideiptv.top/player/SPORT1DE",
        "Sportdigital.php" to "https://wideiptv.top/player/sportdigitalfussball",
        "SportsnetWorld.php" to "https://wideiptv.top/player/SportsnetWorld",
        "" to "https://wideiptv.top/player/TSN1",
        "TheWeatherChannel.php" to "https://wideiptv.top/stream/TheWeatherChannel.php",
        "" to "https://wideiptv.top/player/Torole",
        "" to "https://wideiptv.top/player/USANETEAST",
        "" to "https://wideiptv.top/player/ZiggoSport2",
        "" to "https://wideiptv.top/player/ZiggoSport3",
        "" to "https://wideiptv.top/player/ZiggoSport4",
        "" to "https://wideiptv.top/player/ZiggoSport5",
        "" to "https://wideiptv.top/player/ZiggoSport6",
        "" to "https://wideiptv.top/player/beINSPORTS1TR",
        "beINSPORTSAR.php" to "https://wideiptv.top/player/beINAR",
        "beINSPORTSAR2.php" to "https://wideiptv.top/player/beINAR2",
        "beINSPORTSAR3.php" to "https://wideiptv.top/player/beINAR3",
        "beINSPORTSAR4.php" to "https://wideiptv.top/player/beINAR4",
        "beINSPORTSAR5.php" to "https://wideiptv.top/player/beINAR5",
        "beINSPORTSAR6.php" to "https://wideiptv.top/player/beINAR6",
        "beINSPORTSAR7.php" to "https://wideiptv.top/player/beINAR7",
        "beINSPORTSAR8.php" to "https://wideiptv.top/player/beINAR8",
        "" to "https://wideiptv.top/player/beINAR9"
    )

    /**
     * Resolves freeshot embed URLs ending with known file names to the mapped direct player.
     */
    fun resolveCleanStreamUrl(embedUrl: String): String {
        val trimmedUrl = embedUrl.trim()
        
        // Match the short file name (like "AlKassSports.php") at the end of the URL.
        for ((fileName, cleanPlayer) in FREESHOT_TO_CLEAN_PLAYER) {
            if (trimmedUrl.endsWith(fileName) || trimmedUrl.contains("/$fileName")) {
                // Return the direct clean player's embed address immediately
                return cleanPlayer
            }
        }
        
        return trimmedUrl
    }

    /**
     * Checks whether the requested URL is treated as an HLS stream.
     */
    fun isHlsStream(url: String): Boolean {
        val lowerUrl = url.lowercase().split(*charArrayOf())[0].split(*charArrayOf())[0]
        return lowerUrl.endsWith("") || lowerUrl.endsWith("") || lowerUrl.contains("")
    }

    /**
     * Determines if the URL is a YouTube URL.
     */
    fun isYouTubeUrl(url: String): Boolean {
        val lowerUrl = url.lowercase()
        return lowerUrl.contains("youtube.com") || lowerUrl.contains("")
    }

    /**
     * Extracts the YouTube video ID and constructs a privacy-enhanced embed URL.
     */
    fun extractYouTubeEmbedUrl(url: String): String {
        try {
            if (url.contains("/embed/")) return url
            
            if (url.contains("")) {
                val videoId = url.substringAfter("").substringBefore("?").substringBefore("&")
                return "https://www.youtube-nocookie.com/embed/$videoId?autoplay=1&playsinline=1"
            }
            
            if (url.contains("watch?v=")) {
                val videoId = url.substringAfter("watch?v=").substringBefore("&")
                return "https://www.youtube-nocookie.com/embed/$videoId?autoplay=1&playsinline=1"
            }
        } catch (e: Exception) {
            // safe fallback
        }
        return url
    }

    /**
     * Determines if the requested URL is a streamfree/strmfree streaming page.
     */
    fun isStreamFreeUrl(url: String): Boolean {
        val lowerUrl = url.lowercase()
        return lowerUrl.contains("streamfree") || lowerUrl.contains("strmfree")
    }

    /**
     * Determines if the requested URL is a CDN-Live TV streaming page.
     */
    fun isCdnLiveTvUrl(url: String): Boolean {
        val lowerUrl = url.lowercase()
        return lowerUrl.contains("")
    }

    /**
     * Determines if the requested URL is a clean-source direct player (wideiptv, amazingtier).
     */
    fun isDirectPlayerUrl(url: String): Boolean {
        val lowerUrl = url.lowercase()
        return lowerUrl.contains("wideiptv") || lowerUrl.contains("amazingtier")
    }

    /**
     * Builds an HTML page on the fly for the given URL type.
     */
    fun buildSandboxedHtml(embedUrl: String): String {
        val cleanUrl = resolveCleanStreamUrl(embedUrl)

        // Streamfree URL — full-screen iframe with shield script
        if (isStreamFreeUrl(cleanUrl)) {
            return buildStreamFreeHtml(cleanUrl)
        }

        // CDN-Live TV URL — full-screen iframe with shield script
        if (isCdnLiveTvUrl(cleanUrl)) {
            return buildCdnLiveTvHtml(cleanUrl)
        }

        // HLS stream — HTML5 video with hls.js
        if (isHlsStream(cleanUrl)) {
            return buildHlsHtml(cleanUrl)
        }

        // Clean-source direct player (wideiptv / amazingtier) — iframe that
        // forwards the player's start message to the StreamBridge.
        if (isDirectPlayerUrl(cleanUrl)) {
            return buildDirectPlayerHtml(cleanUrl)
        }

        // YouTube URL conversion
        if (isYouTubeUrl(cleanUrl)) {
            val ytCleanUrl = extractYouTubeEmbedUrl(cleanUrl)
            return buildIframeHtml(ytCleanUrl)
        }

        // Generic Iframe Fallback (e.g. freeshot sources)
        return buildIframeHtml(cleanUrl)
    }

    // --- Streamfree full-screen player: iframe with shield + dark background ---
    private fun buildStreamFreeHtml(cleanUrl: String): String {
        return """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <meta name="referrer" content="no-referrer">
                <style>
                    * { margin: 0; padding: 0; box-sizing: border-box; }
                    html, body { width: 100%; height: 100%; overflow: hidden; background-color: #000000; }
                    #streamfree-frame { border: 0; width: 100%; height: 100%; display: block; background: #000000; }
                    video { background: #000000 !important; }
                    video::-webkit-media-controls-start-playback-button { display: none !important; -webkit-appearance: none; }
                    video::-webkit-media-controls-overlay-play-button { display: none !important; }
                </style>
                <script>
                    ${LivestreamShieldScript.JS_PAYLOAD}
                </script>
            </head>
            <body>
                <iframe id="streamfree-frame"
                        src="${escapeHtmlAttribute(cleanUrl)}"
                        width="100%"
                        height="100%"
                        allow="autoplay; fullscreen; picture-in-picture; encrypted-media"
                        allowfullscreen="true"
                        scrolling="no"
                        referrerpolicy="no-referrer"
                        frameborder="0">
                </iframe>
            </body>
            </html>
        """.trimIndent()
    }

    // --- CDN-Live TV player: iframe with shield + dark background ---
    private fun buildCdnLiveTvHtml(cleanUrl: String): String {
        return """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <style>
                    * { margin: 0; padding: 0; box-sizing: border-box; }
                    html, body { width: 100%; height: 100%; overflow: hidden; background-color: #000000; }
                    #cdnlivetv-frame { border: 0; width: 100%; height: 100%; display: block; background: #000000; }
                    video { background: #000000 !important; }
                    video::-webkit-media-controls-start-playback-button { display: none !important; -webkit-appearance: none; }
                    video::-webkit-media-controls-overlay-play-button { display: none !important; }
                </style>
                <script>
                    ${LivestreamShieldScript.JS_PAYLOAD}
                </script>
            </head>
            <body>
                <iframe id="cdnlivetv-frame"
                        src="${escapeHtmlAttribute(cleanUrl)}"
                        width="100%"
                        height="100%"
                        allow="autoplay; fullscreen; picture-in-picture; encrypted-media"
                        allowfullscreen="true"
                        scrolling="no"
                        frameborder="0">
                </iframe>
            </body>
            </html>
        """.trimIndent()
    }

    private fun buildHlsHtml(streamUrl: String): String {
        return """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <meta http-equiv="Content-Security-Policy" content="default-src * 'unsafe-inline' 'unsafe-eval' data: blob:; object-src 'none';">
                <style>
                    * { margin: 0; padding: 0; box-sizing: border-box; }
                    html, body { width: 100%; height: 100%; overflow: hidden; background-color: #000000; }
                    #video-player { width: 100%; height: 100%; object-fit: contain; background: #000000; }
                    video { background: #000000 !important; }
                    video::-webkit-media-controls-start-playback-button { display: none !important; -webkit-appearance: none; }
                    video::-webkit-media-controls-overlay-play-button { display: none !important; }
                </style>
                <script src="https://cdn.jsdelivr.net/npm/hls.js@1.5.8/dist/hls.min.js"></script>
                <script>
                    ${LivestreamShieldScript.JS_PAYLOAD}
                </script>
            </head>
            <body>
                <video id="video-player" playsinline webkit-playsinline autoplay></video>
                <script>
                    (function() {
                        var video = document.getElementById('video-player');
                        var streamUrl = '${escapeJsString(streamUrl)}';

                        function initHls() {
                            if (window.Hls && Hls.isSupported()) {
                                var hls = new Hls({ enableWorker: true, lowLatencyMode: true, maxBufferLength: 30 });
                                hls.loadSource(streamUrl);
                                hls.attachMedia(video);
                                hls.on(Hls.Events.MANIFEST_PARSED, function() {
                                    video.muted = false;
                                    video.volume = 1.0;
                                    video.play().catch(function(err){ console.log('Autoplay:', err); });
                                    try { if (window.StreamBridge) window.StreamBridge.onStreamStarted(); } catch(e){}
                                });
                                video.addEventListener('playing', function() {
                                    try { if (window.StreamBridge) window.StreamBridge.onStreamStarted(); } catch(e){}
                                });
                                video.addEventListener('timeupdate', function() {
                                    if (video.currentTime > 0.1) {
                                        try { if (window.StreamBridge) window.StreamBridge.onStreamStarted(); } catch(e){}
                                    }
                                });
                                hls.on(Hls.Events.ERROR, function(event, data) {
                                    if (data.fatal) {
                                        switch (data.type) {
                                            case Hls.ErrorTypes.NETWORK_ERROR:
                                                hls.startLoad();
                                                break;
                                            case Hls.ErrorTypes.MEDIA_ERROR:
                                                hls.recoverMediaError();
                                                break;
                                            default:
                                                hls.destroy();
                                                break;
                                        }
                                    }
                                });
                            } else if (video.canPlayType('application/vnd.apple.mpegurl')) {
                                video.src = streamUrl;
                                video.muted = false;
                                video.volume = 1.0;
                                video.play().catch(function(err){ console.log('Autoplay:', err); });
                            }
                        }

                        if (window.Hls) {
                            initHls();
                        } else {
                            window.addEventListener('load', initHls);
                        }
                    })();
                </script>
            </body>
            </html>
        """.trimIndent()
    }

    // --- Direct player template: iframe with shield and stream-start message relay ---
    private fun buildDirectPlayerHtml(cleanUrl: String): String {
        return """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <style>
                    * { margin: 0; padding: 0; box-sizing: border-box; }
                    html, body { width: 100%; height: 100%; overflow: hidden; background-color: #000000; }
                    #direct-player-frame { border: 0; width: 100%; height: 100%; display: block; background: #000000; }
                    video { background: #000000 !important; }
                    video::-webkit-media-controls-start-playback-button { display: none !important; -webkit-appearance: none; }
                    video::-webkit-media-controls-overlay-play-button { display: none !important; }
                </style>
                <script>
                    ${LivestreamShieldScript.JS_PAYLOAD}
                    window.addEventListener('message', function(ev) {
                        if ((ev.data === 'STREAM_STARTED' || ev.data === 'stream_started') && window.StreamBridge && window.StreamBridge.onStreamStarted) {
                            window.StreamBridge.onStreamStarted();
                        }
                    });
                </script>
            </head>
            <body>
                <iframe id="direct-player-frame"
                        src="${escapeHtmlAttribute(cleanUrl)}"
                        allow="autoplay; fullscreen; picture-in-picture; encrypted-media"
                        allowfullscreen="true"
                        scrolling="no"
                        frameborder="0">
                </iframe>
            </body>
            </html>
        """.trimIndent()
    }

    private fun buildIframeHtml(cleanUrl: String): String {
        return """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <meta http-equiv="Content-Security-Policy" content="default-src * 'unsafe-inline' 'unsafe-eval' data: blob:; object-src 'none';">
                <style>
                    * {
                        margin: 0;
                        padding: 0;
                        box-sizing: border-box;
                    }
                    html, body {
                        width: 100%;
                        height: 100%;
                        overflow: hidden;
                        background-color: #000000;
                    }
                    #sandbox-frame {
                        border: 0;
                        width: 100%;
                        height: 100%;
                        display: block;
                        background: #000000;
                    }
                    video { background: #000000 !important; }
                    video::-webkit-media-controls-start-playback-button { display: none !important; -webkit-appearance: none; }
                    video::-webkit-media-controls-overlay-play-button { display: none !important; }
                </style>
                <script>
                    ${LivestreamShieldScript.JS_PAYLOAD}
                </script>
            </head>
            <body>
                <iframe id="sandbox-frame"
                        src="${escapeHtmlAttribute(cleanUrl)}"
                        sandbox="allow-scripts allow-same-origin allow-presentation allow-encrypted-media"
                        allow="autoplay; fullscreen; encrypted-media"
                        allowfullscreen="true"
                        scrolling="no"
                        frameborder="0">
                </iframe>
            </body>
            </html>
        """.trimIndent()
    }

    private fun escapeHtmlAttribute(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '&' -> sb.append("&amp;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<', '>', '&', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c.code))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Retrieves the base URL to load the generated page with in the WebView.
     */
    fun getBaseUrlFor(embedUrl: String): String {
        val cleanUrl = resolveCleanStreamUrl(embedUrl)

        if (isStreamFreeUrl(cleanUrl)) {
            return "https://player-home.example/"
        }

        // CDN-Live TV: no custom base URL
        if (isCdnLiveTvUrl(cleanUrl)) {
            return ""
        }

        return try {
            val uri = Uri.parse(cleanUrl)
            if (uri.scheme != null && uri.host != null) {
                "${uri.scheme}://${uri.host}/"
            } else {
                "https://streamfree.top/"
            }
        } catch (e: Exception) {
            "https://streamfree.top/"
        }
    }
}
