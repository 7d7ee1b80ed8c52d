/*
 * Holds a JavaScript string for injection into a WebView page, where it swaps window.open, the
 * dialog functions and the aclib and _Hasync globals for harmless stubs, pre-sets consent flags in
 * localStorage and cookies, and adds one style tag that hides ad, consent-banner and play-button
 * selectors while forcing video elements visible. It then removes matching elements, clicks
 * buttons whose trimmed lowercase text is one of a fixed set of accept phrases, and strips large
 * transparent overlays. Each video is unmuted, set to full volume, stripped of controls and
 * played, and playback start is reported to window.StreamBridge.onStreamStarted when that object
 * and method exist.
 */
package com.quanolix.app.sandbox

/**
 * JavaScript payload designed to execute inside the WebView Sandbox.
 * The script periodically scans the page to neutralize ad/popup injection routines,
 * stub out trackers (like `_Hasync` trackers or `aclib` taggers), block window.open,
 * disable dialog alerts, dismiss cookie consent banners, strip fixed/overlay banner popups,
 * and automatically play / un-mute video tags.
 */
object LivestreamShieldScript {

    /**
     * The script is self-invoking, so injecting it again reruns every step, but the style tag is
     * skipped while an element with its id exists and each video gets listeners once through its
     * __streamBound flag. Each step has its own try/catch, so one that throws does not stop later
     * ones. The purge runs at once, on DOMContentLoaded while still loading, on each DOM mutation
     * and every 1200 ms. The video pass runs at once, on each mutation and every 400 ms. An
     * overlay goes only if its z-index is at least 500, it is fixed or absolute, it is
     * transparent, and it covers 70% of both viewport sides, for example 280×560 in a 400×800
     * viewport.
     */
    val JS_PAYLOAD = """(function() {
    'use strict';
    console.log('[Pulsar TV] Livestream Sandbox Shield initializing...');

    // 1. Neutralize window.open and popup mechanics
    try {
        window.open = function(url, target, features) {
            console.warn('[Pulsar TV] Blocked window.open ->', url);
            return null;
        };
        window.showModalDialog = function() { return null; };
    } catch(e) {}

    // 2. Disarm third-party ad taggers (e.g. aclib from adbpage, streamfree, etc.)
    try {
        window.aclib = {
            runAutoTag: function() {
                console.log('[Pulsar TV] Neutralized aclib.runAutoTag');
            },
            runPop: function() {
                console.log('[Pulsar TV] Neutralized aclib.runPop');
            }
        };
        Object.freeze(window.aclib);
    } catch(e) {}

    // 3. Disarm Histats tracking telemetry
    try {
        window._Hasync = {
            push: function() { return 0; }
        };
    } catch(e) {}

    // 4. Suppress modal alerts and dialog traps
    try {
        window.alert = function() { return true; };
        window.confirm = function() { return true; };
        window.prompt = function() { return null; };
    } catch(e) {}

    // 5. Intercept and clear click-hijacking ad popunders
    try {
        document.onclick = null;
        window.onclick = null;
        if (typeof window.displayTheWindow !== 'undefined') {
            window.displayTheWindow = function() { return false; };
        }
    } catch(e) {}

    // 6. Inject CSS rules to eradicate ads, popups, and cookie consent banners
    try {
        // Set common consent storage flags so CMP libraries assume already accepted
        try {
            localStorage.setItem('OptanonAlertBoxClosed', new Date().toISOString());
            localStorage.setItem('euconsent-v2', 'true');
            localStorage.setItem('cookieconsent_status', 'dismiss');
            localStorage.setItem('cookies_accepted', 'true');
            document.cookie = "OptanonAlertBoxClosed=" + new Date().toISOString() + "; path=/";
            document.cookie = "cookieconsent_status=dismiss; path=/";
            document.cookie = "cookies_accepted=true; path=/";
        } catch(e) {}

        const styleId = 'pulsar-sandbox-css';
        if (!document.getElementById(styleId)) {
            const style = document.createElement('style');
            style.id = styleId;
            style.textContent = `
                #ad_container, #ad_overlay, #fixedban, #ad_timer, #ad_close,
                .ad_container, .ad_overlay, #mo-ads-close,
                iframe[src*="ads"], iframe[src*="UK300"], iframe[src*="adblock"],
                div[id*="fixedban"], div[id*="ad_"],
                #onetrust-consent-sdk, #onetrust-banner-sdk, .onetrust-pc-dark-filter,
                #CybotCookiebotDialog, #CybotCookiebotDialogBodyUnderlay,
                #didomi-host, #didomi-popup, .didomi-popup-container,
                .qc-cmp2-container, .qc-cmp-cleanslate,
                .fc-consent-root, .fc-dialog-overlay,
                #truste-consent-track, .truste_box_overlay, .truste_overlay,
                #iubenda-cs-banner, .iubenda-cs-overlay,
                .cc-window, .cc-banner, .cookie-banner, .cookie-modal,
                #cookie-law-info-bar, [id^="sp_message_container"],
                .vjs-big-play-button, .player-poster, .play-wrapper, .media-control-center-panel,
                .clappr-play-button, .play-button, .big-play-button, button[title*="Play"],
                .jw-display-icon-container, .mejs__overlay-play, .ytp-large-play-button,
                div[class*="play-button"], div[class*="bigPlay"], div[class*="play_btn"],
                div[class*="poster"], div[class*="cover"] {
                    display: none !important;
                    visibility: hidden !important;
                    opacity: 0 !important;
                    pointer-events: none !important;
                    height: 0 !important;
                    width: 0 !important;
                    position: absolute !important;
                    top: -9999px !important;
                    left: -9999px !important;
                    z-index: -99999 !important;
                }
                html, body {
                    background-color: #000000 !important;
                }
                video::-webkit-media-controls-start-playback-button,
                video::-webkit-media-controls-overlay-play-button {
                    display: none !important;
                    -webkit-appearance: none !important;
                    opacity: 0 !important;
                }
                video, #videoPlayer, .player-container, #video-player {
                    pointer-events: auto !important;
                    display: block !important;
                    visibility: visible !important;
                    opacity: 1 !important;
                    background-color: #000000 !important;
                }
            `;
            (document.head || document.documentElement).appendChild(style);
        }
    } catch(e) {}

    // 7. Dynamic DOM Purge of ad overlays, cookie banners, and click catchers
    const purgeAdOverlays = function() {
        try {
            const adIds = [
                'ad_container', 'ad_overlay', 'fixedban', 'ad_timer', 'ad_close',
                'onetrust-consent-sdk', 'onetrust-banner-sdk', 'CybotCookiebotDialog',
                'CybotCookiebotDialogBodyUnderlay', 'didomi-host', 'didomi-popup',
                'truste-consent-track', 'iubenda-cs-banner', 'cookie-law-info-bar'
            ];
            for (let i = 0; i < adIds.length; i++) {
                const el = document.getElementById(adIds[i]);
                if (el && el.parentNode) {
                    el.parentNode.removeChild(el);
                }
            }

            const adFrames = document.querySelectorAll('iframe[src*="ads"], iframe[src*="UK300"], iframe[src*="adblock"], iframe[src*="cookie"], iframe[src*="consent"]');
            adFrames.forEach(function(f) {
                if (f && f.parentNode) {
                    f.parentNode.removeChild(f);
                }
            });

            // Remove cookie / consent classes
            const cookieEls = document.querySelectorAll('.cc-window, .cc-banner, .cookie-banner, .cookie-modal, .qc-cmp2-container, .fc-consent-root, .didomi-popup-container');
            cookieEls.forEach(function(c) {
                c.remove();
            });

            // Click any cookie accept buttons
            const buttons = document.querySelectorAll('button, a, div[role="button"]');
            buttons.forEach(function(b) {
                const txt = (b.textContent || '').trim().toLowerCase();
                if (txt === 'accept' || txt === 'accept all' || txt === 'agree' || txt === 'i agree' ||
                    txt === 'allow' || txt === 'allow all' || txt === 'got it' || txt === 'accepter' ||
                    txt === 'j\'accepte' || txt === 'موافق' || txt === 'قبول الكل' || txt === 'أوافق') {
                    try { b.click(); } catch(e) {}
                }
            });

            const candidates = document.querySelectorAll('div, a, span');
            candidates.forEach(function(el) {
                if (el.tagName === 'VIDEO' || el.id === 'videoPlayer' || el.classList.contains('player-container')) {
                    return;
                }
                const style = window.getComputedStyle(el);
                const zIndex = parseInt(style.zIndex, 10);
                const isHighZ = !isNaN(zIndex) && zIndex >= 500;
                const isTransparent = style.opacity === '0' || style.backgroundColor === 'transparent' || style.backgroundColor === 'rgba(0, 0, 0, 0)' || style.visibility === 'hidden';
                const isFixed = style.position === 'fixed' || style.position === 'absolute';

                if (isHighZ && isFixed && isTransparent) {
                    const rect = el.getBoundingClientRect();
                    if (rect.width >= window.innerWidth * 0.7 && rect.height >= window.innerHeight * 0.7) {
                        el.remove();
                    }
                }
            });
        } catch(e) {}
    };

    purgeAdOverlays();
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', purgeAdOverlays);
    }

    // Notify Android when playback actually starts
    const notifyStreamStarted = function() {
        try {
            if (window.StreamBridge && window.StreamBridge.onStreamStarted) {
                window.StreamBridge.onStreamStarted();
            }
        } catch(e) {}
    };

    // 8. Auto-unmute, trigger play, and notify Android
    const unmuteAndCleanVideos = function() {
        try {
            const videos = document.querySelectorAll('video');
            videos.forEach(function(v) {
                v.muted = false;
                v.volume = 1.0;
                v.removeAttribute('controls');
                if (v.paused) {
                    v.play().catch(function() {});
                }
                if (!v.__streamBound) {
                    v.__streamBound = true;
                    v.addEventListener('playing', notifyStreamStarted);
                    v.addEventListener('timeupdate', function() {
                        if (v.currentTime > 0.05) {
                            notifyStreamStarted();
                        }
                    });
                }
                if (v.currentTime > 0.05 && !v.paused) {
                    notifyStreamStarted();
                }
            });

            // Auto-click any big play buttons
            const playButtons = document.querySelectorAll('.vjs-big-play-button, .player-poster, .play-wrapper, button[title*="Play"], .play-button, .clappr-play-button');
            playButtons.forEach(function(b) {
                try { b.click(); } catch(e) {}
            });

            const indicators = document.querySelectorAll('.live-indicator');
            indicators.forEach(function(ind) {
                ind.style.display = 'none';
            });
        } catch(e) {}
    };
    unmuteAndCleanVideos();
    setInterval(unmuteAndCleanVideos, 400);

    try {
        const observer = new MutationObserver(function() {
            purgeAdOverlays();
            unmuteAndCleanVideos();
        });
        observer.observe(document.documentElement || document.body, {
            childList: true,
            subtree: true
        });
    } catch(e) {}

    setInterval(purgeAdOverlays, 1200);
})();"""
}
