package com.quanolix.app

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.quanolix.app.data.LiveTrafficManager
import com.quanolix.app.databinding.DialogTelegramSubscribeBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val LANGUAGES = linkedMapOf("ar" to "العربية", "en" to "English")
private val QUALITIES = arrayOf("Auto", "1080p", "720p", "480p")
private const val TELEGRAM_PROMPT_DELAY_MS = 1500L

/**
 * Wires the settings page (language, quality, version and update check, Telegram) and the
 * Telegram buttons of the header and the player; checks for an update and prompts for Telegram
 * once after start.
 */
fun MainActivity.setupSettingsPage() {
    showLanguageSetting()
    binding.cardLanguageSetting.setOnClickListener {
        val codes = LANGUAGES.keys.toList()
        AlertDialog.Builder(this).setTitle(R.string.player_change_language)
            .setItems(LANGUAGES.values.toTypedArray()) { _, which -> setAppLanguage(codes[which]) }
            .show()
    }

    binding.tvCurrentQuality.text = getString(R.string.settings_quality_value, userPrefs.getQuality())
    binding.cardQualitySetting.setOnClickListener {
        AlertDialog.Builder(this)
            .setItems(QUALITIES) { _, which ->
                userPrefs.setQuality(QUALITIES[which])
                binding.tvCurrentQuality.text = getString(R.string.settings_quality_value, QUALITIES[which])
            }
            .show()
    }

    binding.tvCurrentAppVersion.text = getString(R.string.settings_version_value, BuildConfig.VERSION_NAME)
    binding.tvCheckUpdateBadge.visibility = View.GONE
    binding.cardAppUpdateSetting.setOnClickListener {
        pendingUpdate?.let { showUpdateDialog(it) } ?: checkForUpdate(showDialog = true)
    }

    binding.cardTelegramSetting.setOnClickListener { openTelegram() }
    binding.btnTopTelegram.setOnClickListener { openTelegram() }
    binding.btnPlayerTelegram.setOnClickListener { openTelegram() }

    checkForUpdate(showDialog = false)
    promptTelegramOnce()
}

/** Stores the app language, shows it on its card and hands it to the lists that show it. */
fun MainActivity.setAppLanguage(code: String) {
    userPrefs.setLanguage(code)
    showLanguageSetting()
    matchesAdapter.updateLanguage(code == "ar")
    // The discover adapters read the language from userPrefs when they bind.
    discoverRegionAdapter.notifyDataSetChanged()
}

private fun MainActivity.showLanguageSetting() {
    val code = userPrefs.getLanguage()
    binding.tvCurrentLanguage.text = getString(R.string.settings_language_value, LANGUAGES[code] ?: code)
}

fun MainActivity.openTelegram() {
    // A device with neither a browser nor the Telegram app has nothing to open the link.
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.telegram_channel_url)))) }
}

/** Invites to join the Telegram channel once, a moment after the splash, unless an update dialog is up. */
private fun MainActivity.promptTelegramOnce() {
    if (userPrefs.hasPromptedTelegram()) return
    lifecycleScope.launch {
        delay(MainActivity.SPLASH_MS + TELEGRAM_PROMPT_DELAY_MS)
        if (updateDialog?.isShowing == true) return@launch
        userPrefs.setPromptedTelegram(true)
        val ui = DialogTelegramSubscribeBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this@promptTelegramOnce).setView(ui.root).create()
        ui.btnJoinTelegram.setOnClickListener {
            dialog.dismiss()
            openTelegram()
        }
        ui.btnDismissTelegram.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}

/** Starts the live traffic counts; they fill the traffic card, which hides when unconfigured or failed. */
fun MainActivity.startLiveTraffic() {
    liveTrafficManager = LiveTrafficManager(this).also { manager ->
        manager.initialize(
            onStatsUpdated = { stats ->
                runOnUiThread {
                    binding.tvTrafficOnline.text = getString(R.string.traffic_online_value, stats.onlineUsers)
                    binding.tvTrafficToday.text = getString(R.string.traffic_today_value, stats.visitsToday)
                    binding.tvTrafficTotal.text = getString(R.string.traffic_total_value, stats.visitsTotal)
                }
            },
            onErrorOrUnconfigured = { runOnUiThread { binding.cardLiveTraffic.visibility = View.GONE } }
        )
    }
}
