/*
 * Hosts the playback screen: it attaches the view model's player to a PlayerView with the built-in
 * controller off and draws its own bars, dialogs and error panel from PlayerUiState. State flows
 * one way, with collectUiState running in lifecycleScope, a loop polling position every 500 ms
 * while started, and most actions calling a view-model method and then restarting the four-second
 * hide timer. Requests arrive only as intent extras written by createIntent and read back by
 * requestFrom, in both onCreate and onNewIntent. The activity keeps only presentation state, the
 * resize mode and scrub flags, and hands pause and stop to the view model before the superclass
 * runs.
 */
package com.quanolix.app.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import com.quanolix.app.R
import com.quanolix.app.databinding.ActivityPulsarPlayerBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Full-screen player for one [PlaybackRequest], carried in the intent extras by [createIntent].
 * All playback state lives in [PlayerViewModel]; this screen renders it and forwards user actions.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Lazy, so the view model is first obtained when onCreate attaches its player;
     * ViewModelProvider returns the same instance for this activity across configuration changes.
     */
    val viewModel: PlayerViewModel by lazy {
        ViewModelProvider(this, PlayerViewModel.factory(this))[PlayerViewModel::class.java]
    }

    private lateinit var binding: ActivityPulsarPlayerBinding
    /**
     * Not stored in the view model or saved state, so a new instance of this screen starts at FIT.
     */
    private var scale = VideoScale.FIT
    /**
     * Captured when a drag starts so endScrub resumes playback only if it was running before.
     */
    private var wasPlayingBeforeScrub = false
    /**
     * Lets render restart the hide timer only when the play state changes, not on every state
     * emission.
     */
    private var lastIsPlaying = false

    // Controls hide on timeout only while playing; a paused player keeps them on screen.
    private val hideControls = Runnable {
        // While paused the runnable does nothing, so controls stay on screen until playback
        // resumes and a new countdown runs.
        if (viewModel.uiState.value.isPlaying) setControlsVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPulsarPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowInsetsControllerCompat(window, binding.root).hide(WindowInsetsCompat.Type.systemBars())
        // With the stock controller off, every show and hide of controls goes through
        // setControlsVisible.
        binding.playerView.useController = false
        binding.playerView.player = viewModel.player()
        wireControls()
        lifecycleScope.launch { collectUiState() }
        lifecycleScope.launch {
            // The poll runs only while the activity is at least STARTED; it is cancelled on stop
            // and restarted on start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    updateProgress()
                    delay(PROGRESS_POLL_MS)
                }
            }
        }
        // Finishes when the intent carries no request and nothing is already loaded.
        if (!handleIntent(intent)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!handleIntent(intent)) finish()
    }

    /**
     * Loads the request the intent carries. An intent without one (the media session reopening
     * the screen) keeps what is playing; false when nothing is.
     */
    private fun handleIntent(intent: Intent?): Boolean {
        // No media-key extra means no request; the screen stays open only if a non-blank mediaKey
        // is already loaded.
        val request = requestFrom(intent) ?: return viewModel.uiState.value.mediaKey.isNotBlank()
        // Makes getIntent return the latest request after onNewIntent.
        setIntent(intent)
        viewModel.load(request)
        resetControlsTimeout()
        return true
    }

    override fun onPause() {
        viewModel.onHostPause()
        super.onPause()
    }

    override fun onStop() {
        viewModel.onHostStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Drops a pending hide so it does not run against a destroyed view; the player is then
        // detached from the view.
        binding.root.removeCallbacks(hideControls)
        binding.playerView.player = null
        super.onDestroy()
    }

    private fun wireControls() = with(binding) {
        val togglePlay = { _: android.view.View ->
            viewModel.togglePlayPause()
            resetControlsTimeout()
        }
        btnPlayPause.setOnClickListener(togglePlay)
        centerPlayPause.setOnClickListener(togglePlay)
        // The top bar's visibility stands for the whole control set.
        tapLayer.setOnClickListener {
            if (topBar.isVisible) setControlsVisible(false) else resetControlsTimeout()
        }
        btnRewind10.setOnClickListener { viewModel.skipBy(-SKIP_MS); resetControlsTimeout() }
        btnForward10.setOnClickListener { viewModel.skipBy(SKIP_MS); resetControlsTimeout() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar) {
                wasPlayingBeforeScrub = viewModel.uiState.value.isPlaying
                // The hide countdown is removed so controls stay up for the whole drag.
                viewModel.beginScrub()
                root.removeCallbacks(hideControls)
            }

            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignores the programmatic updates from updateProgress, so polling never triggers
                // a seek.
                if (!fromUser) return
                // The bar's max is the duration in ms, so progress is a position in ms.
                viewModel.scrubTo(progress.toLong())
                tvPosition.text = formatTime(progress.toLong())
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                viewModel.endScrub(bar.progress.toLong(), wasPlayingBeforeScrub)
                resetControlsTimeout()
            }
        })
        btnAudioTrack.setOnClickListener {
            val tracks = viewModel.uiState.value.audioTracks
            // Preselects the current track; -1 when none is selected, leaving no row checked.
            pick(btnAudioTrack.contentDescription, tracks.map { it.label }, tracks.indexOfFirst { it.isSelected }) {
                viewModel.selectAudio(tracks[it])
            }
        }
        btnSubtitles.setOnClickListener { viewModel.toggleSubtitles(); resetControlsTimeout() }
        btnSubtitles.setOnLongClickListener { showSubtitleTrackPicker(); true }
        btnQualityChip.setOnClickListener {
            // The first entry, "Auto", clears the override.
            val tracks = listOf(null) + viewModel.uiState.value.videoTracks
            val labels = tracks.map { it?.label ?: getString(R.string.player_quality_auto) }
            // Index 0 maps to null, the Auto entry; -1 leaves no row checked.
            pick(btnQualityChip.contentDescription, labels, -1) { viewModel.selectVideoQuality(tracks[it]) }
        }
        btnPlaybackSpeed.setOnClickListener {
            val current = viewModel.uiState.value.playbackSpeed
            // indexOf gives -1 for a speed outside SPEEDS, e.g. 1.1f, so no row is checked.
            pick(btnPlaybackSpeed.contentDescription, SPEEDS.map(::formatSpeed), SPEEDS.indexOf(current)) {
                viewModel.setPlaybackSpeed(SPEEDS[it])
            }
        }
        btnAspectRatio.setOnClickListener {
            // Advances to the next declared VideoScale and wraps from the last back to the first.
            scale = VideoScale.values()[(scale.ordinal + 1) % VideoScale.values().size]
            applyScale()
            resetControlsTimeout()
        }
        btnFullscreen.setOnClickListener {
            // Flips the current orientation; the sensor variants still follow the device's tilt
            // within portrait or landscape.
            val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            requestedOrientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            resetControlsTimeout()
        }
        btnBack.setOnClickListener { finish() }
        btnClose.setOnClickListener { finish() }
        btnRetry.setOnClickListener { viewModel.retry(); resetControlsTimeout() }
        btnSwitchSubtitle.setOnClickListener {
            // Returns without a dialog when the view model has no offline media info.
            val info = viewModel.getOfflineMediaInfo() ?: return@setOnClickListener
            // Controls stay visible while the search runs.
            root.removeCallbacks(hideControls)
            lifecycleScope.launch(Dispatchers.IO) {
                // The first language in SUBTITLE_LANGUAGES is the default search language.
                searchAndShowAlternativeSubtitles(info, SUBTITLE_LANGUAGES.first())
            }
        }
    }

    /**
     * The resize-mode constants are marked unstable in media3, so the opt-in is needed.
     */
    @OptIn(UnstableApi::class)
    private fun applyScale() {
        binding.playerView.resizeMode = when (scale) {
            VideoScale.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            VideoScale.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            VideoScale.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    }

    /**
     * Sets every view from the state, so any emission can be applied on its own; the only side
     * effect is restarting the hide timer when the play state changes.
     */
    fun render(state: PlayerUiState): Unit = with(binding) {
        tvMediaTitle.text = state.title
        tvBadge.text = state.qualityLabel
        tvBadge.isVisible = state.qualityLabel != null
        bufferingSpinner.isVisible = state.showLoading
        val icon = if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        btnPlayPause.setImageResource(icon)
        ivCenterPlayPause.setImageResource(icon)
        btnAudioTrack.isVisible = state.audioTracks.size > 1
        btnSubtitles.isVisible = state.subtitleTracks.isNotEmpty()
        // Disabled subtitles dim the button rather than hide it, so it stays tappable to turn them
        // back on.
        btnSubtitles.alpha = if (state.subtitlesEnabled) 1f else DIMMED_ALPHA
        btnQualityChip.isVisible = state.hasVideoQualityChoices
        btnQualityChip.text = state.videoTracks.firstOrNull { it.isSelected }?.label
            ?: getString(R.string.player_quality_auto)
        btnPlaybackSpeed.text = formatSpeed(state.playbackSpeed)
        btnSwitchSubtitle.isVisible = !state.isStreaming
        errorPanel.isVisible = state.canRetry
        // canRetry without a failure shows the stall title, so the panel also covers playback that
        // stopped without an error.
        tvPanelTitle.text = state.failure?.kind?.let(::failureTitle) ?: STUCK_TITLE
        tvPanelMessage.text = state.failure?.technicalDetail ?: getString(R.string.player_error_message)
        // The panel forces controls up; the hide runnable removes them again only while playing.
        if (state.canRetry) setControlsVisible(true)
        if (state.isPlaying != lastIsPlaying) {
            lastIsPlaying = state.isPlaying
            resetControlsTimeout()
        }
    }

    /** Shows the controls and restarts the countdown that hides them. */
    fun resetControlsTimeout() {
        // Removing before posting keeps a single pending hide, so repeated taps push the deadline
        // back instead of stacking hides.
        setControlsVisible(true)
        binding.root.removeCallbacks(hideControls)
        binding.root.postDelayed(hideControls, CONTROLS_TIMEOUT_MS)
    }

    private fun setControlsVisible(visible: Boolean) = with(binding) {
        topBar.isVisible = visible
        bottomBar.isVisible = visible
        centerPlayPause.isVisible = visible
    }

    private fun updateProgress() = with(binding) {
        // Skipped while scrubbing so polling does not fight the user's drag.
        if (viewModel.uiState.value.isScrubbing) return@with
        val duration = viewModel.durationMs()
        val position = viewModel.positionMs()
        // max is set on every poll, so the bar follows any change in the reported duration.
        seekBar.max = duration.toInt()
        seekBar.progress = position.toInt()
        seekBar.secondaryProgress = viewModel.bufferedPositionMs().toInt()
        tvPosition.text = formatTime(position)
        tvDuration.text = formatTime(duration)
    }

    /** Offers the languages the app searches subtitles in, then searches in the chosen one. */
    fun showSubtitleLanguagePicker() {
        // Nothing is offered without offline media info.
        val info = viewModel.getOfflineMediaInfo() ?: return
        AlertDialog.Builder(this)
            .setTitle(R.string.player_change_language)
            .setItems(SUBTITLE_LANGUAGES.map(::languageDisplayLabel).toTypedArray()) { _, which ->
                lifecycleScope.launch(Dispatchers.IO) {
                    searchAndShowAlternativeSubtitles(info, SUBTITLE_LANGUAGES[which])
                }
            }
            .setOnCancelListener { resetControlsTimeout() }
            .show()
    }

    /**
     * The name is shown in the device language, e.g. "fr" → "French" or "français"; an unknown tag
     * with a blank display name falls back to the code itself.
     */
    fun languageDisplayLabel(code: String): String =
        Locale.forLanguageTag(code).getDisplayLanguage(Locale.getDefault()).ifBlank { code }

    /** The subtitle tracks, with "Off" and, for an offline subtitle file, an audio sync action. */
    private fun showSubtitleTrackPicker() {
        val tracks = viewModel.uiState.value.subtitleTracks
        // When subtitles are off no row is checked, even if a track is still marked selected.
        val checked = if (viewModel.uiState.value.subtitlesEnabled) tracks.indexOfFirst { it.isSelected } else -1
        val builder = AlertDialog.Builder(this)
            .setTitle(binding.btnSubtitles.contentDescription)
            .setSingleChoiceItems(tracks.map { it.label }.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                viewModel.selectSubtitle(tracks[which])
                resetControlsTimeout()
            }
            .setNegativeButton(SUBTITLES_OFF) { _, _ -> viewModel.selectSubtitle(null); resetControlsTimeout() }
            .setOnCancelListener { resetControlsTimeout() }
        // The sync button appears only when the view model returns an offline video and subtitle
        // pair; the sync runs on the IO dispatcher.
        viewModel.getOfflineSubtitlePair()?.let { (video, srt) ->
            builder.setNeutralButton(SYNC_SUBTITLES) { _, _ ->
                lifecycleScope.launch(Dispatchers.IO) { runAudioAutoSync(video, srt) }
            }
        }
        builder.show()
    }

    private fun pick(title: CharSequence?, labels: List<String>, checked: Int, onPick: (Int) -> Unit) {
        // An empty list shows no dialog.
        if (labels.isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                // which indexes labels, so each caller builds labels in the same order as the list
                // it indexes back into.
                onPick(which)
                resetControlsTimeout()
            }
            .setOnCancelListener { resetControlsTimeout() }
            .show()
    }

    /**
     * Fixed English titles per failure kind; only UNKNOWN reads a string resource.
     */
    private fun failureTitle(kind: PlaybackFailureKind): String = when (kind) {
        PlaybackFailureKind.MISSING_FILE -> "File not found"
        PlaybackFailureKind.UNREADABLE_FILE -> "File can't be read"
        PlaybackFailureKind.INCOMPLETE_FILE -> "Download not finished"
        PlaybackFailureKind.CORRUPT_FILE -> "File is damaged"
        PlaybackFailureKind.UNSUPPORTED_CODEC -> "Format not supported"
        PlaybackFailureKind.DRM -> "Protected content"
        PlaybackFailureKind.SOURCE_UNAVAILABLE -> "Source unavailable"
        PlaybackFailureKind.UNKNOWN -> getString(R.string.player_error_title)
    }

    companion object {
        private const val EXTRA_MEDIA_KEY = "com.quanolix.app.player.MEDIA_KEY"
        private const val EXTRA_MEDIA_ID = "com.quanolix.app.player.MEDIA_ID"
        private const val EXTRA_TITLE = "com.quanolix.app.player.TITLE"
        private const val EXTRA_OFFLINE_PATH = "com.quanolix.app.player.OFFLINE_PATH"
        private const val EXTRA_SUBTITLE_PATH = "com.quanolix.app.player.SUBTITLE_PATH"
        private const val EXTRA_EXPECTED_BYTES = "com.quanolix.app.player.EXPECTED_BYTES"
        private const val EXTRA_QUALITY_LABEL = "com.quanolix.app.player.QUALITY_LABEL"
        private const val EXTRA_STREAM_URL = "com.quanolix.app.player.STREAM_URL"
        private const val EXTRA_START_POSITION_MS = "com.quanolix.app.player.START_POSITION_MS"
        private const val EXTRA_SEASON = "com.quanolix.app.player.SEASON"
        private const val EXTRA_EPISODE = "com.quanolix.app.player.EPISODE"

        private const val SKIP_MS = 10_000L
        private const val CONTROLS_TIMEOUT_MS = 4_000L
        private const val PROGRESS_POLL_MS = 500L
        private const val DIMMED_ALPHA = 0.5f
        private const val STUCK_TITLE = "Playback stalled"
        private const val SUBTITLES_OFF = "Off"
        private const val SYNC_SUBTITLES = "Sync to audio"
        private val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

        /** Subtitle languages the app searches in; the first is the default. */
        private val SUBTITLE_LANGUAGES = listOf("ar", "fr", "en", "hi", "tr")

        /**
         * Must stay in step with requestFrom: every key written here is read there, and the media
         * key's presence is what marks an intent as carrying a request.
         */
        fun createIntent(context: Context, request: PlaybackRequest): Intent =
            Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_MEDIA_KEY, request.mediaKey)
                .putExtra(EXTRA_MEDIA_ID, request.mediaId)
                .putExtra(EXTRA_TITLE, request.title)
                .putExtra(EXTRA_OFFLINE_PATH, request.offlinePath)
                .putExtra(EXTRA_SUBTITLE_PATH, request.subtitlePath)
                .putExtra(EXTRA_EXPECTED_BYTES, request.expectedBytes)
                .putExtra(EXTRA_QUALITY_LABEL, request.qualityLabel)
                .putExtra(EXTRA_STREAM_URL, request.streamUrl)
                .apply {
                    // Absent optional numbers are left out, so they read back as null.
                    request.startPositionMs?.let { putExtra(EXTRA_START_POSITION_MS, it) }
                    // An absent value is never put, so requestFrom's hasExtra test turns it back
                    // into null instead of getIntExtra's default 0.
                    request.season?.let { putExtra(EXTRA_SEASON, it) }
                    request.episode?.let { putExtra(EXTRA_EPISODE, it) }
                }

        private fun requestFrom(intent: Intent?): PlaybackRequest? {
            // An intent without the media key, such as a reopened screen, yields null.
            if (intent == null || !intent.hasExtra(EXTRA_MEDIA_KEY)) return null
            return PlaybackRequest(
                mediaKey = intent.getStringExtra(EXTRA_MEDIA_KEY).orEmpty(),
                mediaId = intent.getStringExtra(EXTRA_MEDIA_ID).orEmpty(),
                title = intent.getStringExtra(EXTRA_TITLE).orEmpty(),
                offlinePath = intent.getStringExtra(EXTRA_OFFLINE_PATH),
                subtitlePath = intent.getStringExtra(EXTRA_SUBTITLE_PATH),
                expectedBytes = intent.getLongExtra(EXTRA_EXPECTED_BYTES, 0L),
                qualityLabel = intent.getStringExtra(EXTRA_QUALITY_LABEL),
                streamUrl = intent.getStringExtra(EXTRA_STREAM_URL),
                startPositionMs = intent.takeIf { it.hasExtra(EXTRA_START_POSITION_MS) }
                    ?.getLongExtra(EXTRA_START_POSITION_MS, 0L),
                season = intent.takeIf { it.hasExtra(EXTRA_SEASON) }?.getIntExtra(EXTRA_SEASON, 0),
                episode = intent.takeIf { it.hasExtra(EXTRA_EPISODE) }?.getIntExtra(EXTRA_EPISODE, 0),
            )
        }

        /**
         * Examples: 3_725_000 ms → "1:02:05", 65_000 → "01:05"; negatives clamp to "00:00".
         */
        private fun formatTime(ms: Long): String {
            val totalSeconds = ms.coerceAtLeast(0L) / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            else String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }

        /**
         * Whole speeds drop the decimal: 1.0f → "1x", 2.0f → "2x"; 0.75f → "0.75x".
         */
        private fun formatSpeed(speed: Float): String =
            if (speed % 1f == 0f) "${speed.toInt()}x" else "${speed}x"
    }
}
