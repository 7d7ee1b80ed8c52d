/*
 * Wraps one ExoPlayer behind PlaybackEngine and configures its buffering, seeking, audio focus and
 * data source chain. When allowNetwork is false, that chain fails every network open. An internal
 * Player.Listener, registered at construction, passes player events to the replaceable listener
 * field. Callers prepare a ResolvedMedia and then drive play, pause, seekTo and the track methods.
 * Each track method rebuilds trackSelectionParameters from the current ones, so other settings
 * survive. An optional MediaSession shares the same player, and release tears everything down at
 * most once.
 */
package com.quanolix.app.player

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.session.MediaSession

/**
 * When allowNetwork is false, the HTTP source is replaced by one that always fails; when
 * sessionEnabled is false, no MediaSession is built.
 */
class Media3PlaybackEngine(
    context: Context,
    private val allowNetwork: Boolean = true,
    sessionEnabled: Boolean = true,
) : PlaybackEngine {
    /**
     * Read at call time by every forwarded callback, so swapping it takes effect on the next
     * event; release sets it to null.
     */
    override var listener: PlaybackEngine.Listener? = null
    private val appContext = context.applicationContext
    private var released = false
    /**
     * Property initialisers run top to bottom, so appContext is already set when
     * buildDataSourceFactory runs, and this factory exists before exoPlayer is built from it.
     */
    private val dataSourceFactory = buildDataSourceFactory()
    /**
     * Failed loads are retried with a minimum retry count of LOAD_RETRY_COUNT before the error
     * reaches onPlayerError.
     */
    private val mediaSourceFactory = DefaultMediaSourceFactory(appContext)
        .setDataSourceFactory(dataSourceFactory)
        .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(LOAD_RETRY_COUNT))
    /**
     * Time thresholds win over the byte-size limit, and the back buffer is kept from a keyframe.
     * The player handles audio focus and pauses when output becomes noisy. It also holds a local
     * wake lock while playing, and seeks snap to the nearest sync frame.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(appContext)
        .setMediaSourceFactory(mediaSourceFactory)
        .setLoadControl(
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(BACK_BUFFER_MS, true)
                .build(),
        )
        .setSeekParameters(SeekParameters.CLOSEST_SYNC)
        .setSeekBackIncrementMs(SEEK_INCREMENT_MS)
        .setSeekForwardIncrementMs(SEEK_INCREMENT_MS)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(),
            true,
        )
        .setHandleAudioBecomingNoisy(true)
        .setWakeMode(C.WAKE_MODE_LOCAL)
        .build()
    /**
     * Forwards only these five callbacks and logs errors before passing them on. Discontinuities
     * pass just the reason, not the old and new positions.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) { listener?.onIsPlayingChanged(isPlaying) }
        override fun onPlaybackStateChanged(playbackState: Int) { listener?.onPlaybackStateChanged(playbackState) }
        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "Player error ${error.errorCode} (${error.errorCodeName})", error)
            listener?.onPlayerError(error)
        }
        override fun onTracksChanged(tracks: Tracks) { listener?.onTracksChanged(tracks) }
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) { listener?.onPositionDiscontinuity(reason) }
    }

    /**
     * Standalone [MediaSession] exposing the player to the system. Null when
     * disabled or when session creation fails; playback continues without it.
     */
    private val mediaSession: MediaSession? = createMediaSession(sessionEnabled)

    init {
        exoPlayer.volume = 1f
        exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        // Built on the current parameters, so earlier settings are kept. Text selection prefers
        // PREFERRED_SUBTITLE_LANGUAGE and also accepts tracks whose language is undetermined.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setPreferredTextLanguage(PREFERRED_SUBTITLE_LANGUAGE)
            .setSelectTextByDefault(false)
            .setSelectUndeterminedTextLanguage(true)
            .build()
        // Runs after every property above is initialised, so playerListener exists and events are
        // forwarded from construction onward.
        exoPlayer.addListener(playerListener)
    }

    override val player: Player get() = exoPlayer
    override val isPlaying: Boolean get() = exoPlayer.isPlaying
    override val playWhenReady: Boolean get() = exoPlayer.playWhenReady
    override val playbackState: Int get() = exoPlayer.playbackState
    override val currentPosition: Long get() = exoPlayer.currentPosition
    /**
     * ExoPlayer reports C.TIME_UNSET here while the duration is unknown.
     */
    override val duration: Long get() = exoPlayer.duration
    override val bufferedPosition: Long get() = exoPlayer.bufferedPosition
    override val playbackSpeed: Float
        get() = exoPlayer.playbackParameters.speed
    /**
     * The single-argument PlaybackParameters keeps pitch at 1.0, and Media3 rejects a speed of
     * zero or below.
     */
    override fun setPlaybackSpeed(speed: Float) { exoPlayer.playbackParameters = PlaybackParameters(speed) }

    override fun prepare(media: ResolvedMedia, startPositionMs: Long) {
        if (media.isOffline) {
            val scheme = android.net.Uri.parse(media.uri).scheme?.lowercase()
            require(scheme == "file" || scheme == "content") {
                "Offline playback refused a non-local URI (scheme=$scheme)"
            }
        }
        val item = MediaItem.Builder()
            .setUri(media.uri)
            .setMediaId(media.mediaId)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(media.title).build())
            .apply {
                // The subtitle is attached only when subtitleUri is non-null. Missing fields fall
                // back to SubRip, PREFERRED_SUBTITLE_LANGUAGE and the label Arabic, and the track
                // is flagged as default.
                media.subtitleUri?.let { subtitleUri ->
                    setSubtitleConfigurations(listOf(MediaItem.SubtitleConfiguration.Builder(android.net.Uri.parse(subtitleUri))
                        .setMimeType(media.subtitleMimeType ?: MimeTypes.APPLICATION_SUBRIP)
                        .setLanguage(media.subtitleLanguage ?: PREFERRED_SUBTITLE_LANGUAGE)
                        .setLabel(media.subtitleLabel ?: "Arabic")
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        .setRoleFlags(C.ROLE_FLAG_SUBTITLE)
                        .build()))
                }
            }
            .build()
        // setMediaItem replaces any current item, and a negative start such as -500 becomes 0.
        // Playback begins only after play() or when playWhenReady is true.
        exoPlayer.setMediaItem(item, startPositionMs.coerceAtLeast(0))
        exoPlayer.prepare()
    }

    override fun play() = exoPlayer.play()
    override fun pause() = exoPlayer.pause()
    override fun seekTo(positionMs: Long) = exoPlayer.seekTo(positionMs.coerceAtLeast(0))

    /** Toggles an entire ExoPlayer track type; disabling also clears overrides of that type. */
    override fun setTrackTypeEnabled(type: Int, enabled: Boolean) {
        // Enabling only lifts the disable flag, so overrides pinned before the type was disabled
        // are not restored by it.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(type, !enabled).apply { if (!enabled) clearOverridesOfType(type) }
            .build()
    }

    /** Pins the selected group/index and clears previous overrides of the same type. */
    override fun selectTrack(type: Int, groupIndex: Int, trackIndex: Int) {
        // groupIndex indexes all groups of every type, so it must come from the same currentTracks
        // snapshot. With groups [video, audio, text], selectTrack(C.TRACK_TYPE_TEXT, 2, 0) pins
        // the first text track. selectTrack(C.TRACK_TYPE_TEXT, 1, 0) returns silently because
        // group 1 is audio.
        val group = exoPlayer.currentTracks.groups.getOrNull(groupIndex) ?: return
        if (group.type != type || trackIndex !in 0 until group.length) return
        val override = TrackSelectionOverride(group.mediaTrackGroup, trackIndex)
        // The type is re-enabled first, so a pin also works after setTrackTypeEnabled(type,
        // false).
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(type, false)
            .clearOverridesOfType(type)
            .setOverrideForType(override).build()
    }

    /** Re-enables a track type and returns its selection to Media3 automatic behavior. */
    override fun clearTrackOverride(type: Int) {
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(type).setTrackTypeDisabled(type, false).build()
    }

    override fun release() {
        // The flag is set before teardown, so a second call returns immediately.
        if (released) return
        released = true
        // Detach callbacks first; each teardown step is isolated so one
        // failure does not skip the others.
        listener = null
        runCatching { exoPlayer.removeListener(playerListener) }
        // The session is released while the player it wraps is still alive.
        runCatching { mediaSession?.release() }
        runCatching { exoPlayer.release() }
    }

    /**
     * open always throws an IOException that names the URI, so any load routed upstream fails as a
     * playback error. getUri reports the last attempted URI.
     */
    private class NetworkBlockedDataSource : androidx.media3.datasource.DataSource {
        private var currentUri: android.net.Uri? = null
        override fun addTransferListener(transferListener: androidx.media3.datasource.TransferListener) {}
        override fun open(dataSpec: androidx.media3.datasource.DataSpec): Long {
            currentUri = dataSpec.uri
            throw java.io.IOException("Network playback is disabled for this player instance: ${dataSpec.uri}")
        }
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int = throw java.io.IOException("Network playback is disabled for this player instance")
        override fun getUri(): android.net.Uri? = currentUri
        override fun close() = Unit
    }
    /**
     * DefaultDataSource serves file, content, asset and raw resource URIs itself and passes other
     * schemes to upstream. With allowNetwork false, local media still plays while http and https
     * fail. The HTTP path waits up to 15 s to connect and 20 s per read, and it follows redirects
     * between http and https.
     */
    private fun buildDataSourceFactory(): DataSource.Factory {
        val upstream = if (allowNetwork) {
            DefaultHttpDataSource.Factory()
                .setUserAgent(USER_AGENT)
                .setConnectTimeoutMs(15_000)
                .setReadTimeoutMs(20_000)
                .setAllowCrossProtocolRedirects(true)
        } else {
            DataSource.Factory { NetworkBlockedDataSource() }
        }
        return DefaultDataSource.Factory(appContext, upstream)
    }

    /**
     * Called during property initialisation after exoPlayer is built. Media3 throws when a session
     * ID is already in use in the process; runCatching turns that or any other failure into null.
     * The activity intent is immutable and single-top, so tapping the session reuses an existing
     * top instance.
     */
    @OptIn(UnstableApi::class)
    private fun createMediaSession(enabled: Boolean): MediaSession? {
        if (!enabled) return null
        return runCatching {
            val sessionIntent = Intent(appContext, PlayerActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val sessionActivity = PendingIntent.getActivity(
                appContext,
                0,
                sessionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            MediaSession.Builder(appContext, exoPlayer)
                .setId("pulsar_player")
                .setSessionActivity(sessionActivity)
                .build()
        }.onFailure {
            Log.w(TAG, "Standalone MediaSession unavailable; media buttons disabled", it)
        }.getOrNull()
    }

    companion object {
        const val TAG = "PulsarPlayer"

        /**
         * Sent as the User-Agent header on every request made by the HTTP data source.
         */
        const val USER_AGENT =
            "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36"

        private const val LOAD_RETRY_COUNT = 2

        // Buffer: at least 30s, up to 60s ahead; playback starts with 2.5s
        // buffered and resumes after a rebuffer with 5s available.
        // The back buffer keeps 15s of already-played media so rewinding stays local.
        const val MIN_BUFFER_MS = 30_000
        /**
         * DefaultLoadControl.Builder requires MAX_BUFFER_MS >= MIN_BUFFER_MS, and MIN_BUFFER_MS at
         * least both BUFFER_FOR_PLAYBACK values; otherwise building the player throws.
         */
        const val MAX_BUFFER_MS = 60_000
        const val BUFFER_FOR_PLAYBACK_MS = 2_500
        const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5_000
        const val BACK_BUFFER_MS = 15_000

        /**
         * Drives seekBack and seekForward on the player, so at 25_000 ms seekBack lands near
         * 15_000 ms, adjusted to a sync frame.
         */
        const val SEEK_INCREMENT_MS: Long = 10_000L
        /**
         * Used both as the text track preference and as the default language of an attached
         * subtitle.
         */
        private const val PREFERRED_SUBTITLE_LANGUAGE = "ar"
    }
}
