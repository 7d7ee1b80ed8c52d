package com.quanolix.app

import android.app.Application
import android.util.Log
import com.quanolix.app.analytics.MixpanelAnalytics
import com.quanolix.app.download.DownloadRepository

/**
 * PulsarApp — Application subclass that installs a process-wide crash shield
 * and initialises analytics.
 */
class PulsarApp : Application() {

    /**
     * The previous default handler is replaced and never called, so any handler installed earlier
     * no longer runs.
     */
    override fun onCreate() {
        super.onCreate()

        // ── Crash shield ──────────────────────────────────────────────────────
        // Replaces the default handler so uncaught exceptions are logged
        // instead of killing the process.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("PulsarCrashShield",
                "Caught uncaught exception on thread ${thread.name}: ${throwable.message}",
                throwable)
        }

        // ── Mixpanel analytics bootstrap ──────────────────────────────────────
        // Wrapped in try/catch so an init failure can never crash
        // Application.onCreate.
        try {
            // This runs after the crash shield is installed, so an Error thrown here still reaches
            // the handler and is logged.
            MixpanelAnalytics.init(this)
        } catch (e: Exception) {
            Log.w("PulsarApp", "Mixpanel init error: ${e.message}")
        }

        // WorkManager's own startup provider is not merged into this app's manifest, so it is
        // initialised here; queued downloads then resume after a restart.
        DownloadRepository.initWorkManager(this)
    }
}
