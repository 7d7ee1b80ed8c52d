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
     * The previous default handler still runs after the log, so a crash ends the process instead
     * of leaving it frozen.
     */
    override fun onCreate() {
        super.onCreate()

        // ── Crash shield ──────────────────────────────────────────────────────
        // Logs uncaught exceptions, then hands them on to the default handler
        // installed before.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("PulsarCrashShield",
                "Caught uncaught exception on thread ${thread.name}: ${throwable.message}",
                throwable)
            previousHandler?.uncaughtException(thread, throwable)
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
