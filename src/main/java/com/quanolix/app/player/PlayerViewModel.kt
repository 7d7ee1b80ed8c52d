package com.quanolix.app.player

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.quanolix.app.download.DownloadRepository
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the playback lifecycle for one on-screen media item.
 *
 * The ViewModel never talks to the concrete Media3 implementation directly — it goes through
 * [PlaybackEngine] provided by an injected [PlaybackEngineFactory]. UI reads [uiState]; user
 * actions update it.
 *
 * Seeks requested before the player is prepared are queued and issued once it becomes ready.
 * A seek that leaves the player buffering is re-issued once and, if it is still buffering after
 * the deadline, surfaced as stuck so the UI can offer a retry. Progress is saved when the host
 * pauses or stops, when playback ends and when the ViewModel is cleared.
 */
class PlayerViewModel(
    engineFactory: PlaybackEngineFactory,
    private val mediaResolver: MediaResolver,
    private val positionStore: PlaybackPositionStore,
) : ViewModel() {

    /**
     * One engine per ViewModel, released only in onCleared.
     */
    private val engine: PlaybackEngine = engineFactory.create()

    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    private var request: PlaybackRequest? = null
    private var resolvedMedia: ResolvedMedia? = null
    // Playback has been prepared at least once (the gate that makes seeking/time reads safe).
    private var prepared = false
    // A commit-seek requested before the player was prepared (e.g. scrub before load finishes).
    private var pendingSeekMs: Long? = null
    // Start playback as soon as it first becomes ready. Consumed once.
    private var autoPlayPending = false
    private var loadJob: Job? = null

    init {
        engine.listener = object : PlaybackEngine.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) =
                handlePlaybackState(playbackState)

            override fun onIsPlayingChanged(isPlaying: Boolean) =
                _uiState.update { it.copy(isPlaying = isPlaying) }

            override fun onTracksChanged(tracks: Tracks) = publishTracks(tracks)

            override fun onPlayerError(error: PlaybackException) = handlePlayerError(error)
        }
    }

    /** Attach and prepare [newRequest]. Idempotent for the same media (configuration re-creation safe). */
    fun load(newRequest: PlaybackRequest) {
        // Identity is compared on the sanitized request.
        val normalized = newRequest.sanitized()
        val current = this.request
        // The identity check makes repeat loads of the same media a no-op. That is why retry and
        // reloadSubtitle clear request first, or their reload would be ignored.
        if (current != null && current.identity == normalized.identity) {
            Log.d(TAG, "load ignored; same media already attached (${normalized.identity})")
            return
        }
        this.request = normalized
        resolvedMedia = null
        prepared = false
        pendingSeekMs = null
        lastSeekTargetMs = 0L
        recoveryAttempts = 0
        // Consumed by the first STATE_READY, which then starts playback.
        autoPlayPending = true
        watchdogJob?.cancel()
        // Playback speed is the only state carried across loads. Everything else starts from
        // defaults.
        val currentSpeed = _uiState.value.playbackSpeed
        _uiState.value = PlayerUiState(
            mediaKey = normalized.mediaKey,
            title = normalized.title,
            qualityLabel = normalized.qualityLabel,
            isStreaming = !normalized.isOffline,
            isLoading = true,
            playbackSpeed = currentSpeed,
        )

        loadJob?.cancel()
        // Cancelling the previous load keeps a slow resolution for older media from writing
        // resolvedMedia or state for the new request.
        loadJob = viewModelScope.launch {
            val resolution = try {
                // Only offline requests go through the resolver. Streaming media is built
                // directly, and a null streamUrl becomes an empty URL.
                if (normalized.isOffline) mediaResolver.resolve(normalized) else MediaResolution.Success(
                    ResolvedMedia(
                        mediaId = normalized.mediaId,
                        title = normalized.title,
                        uri = normalized.streamUrl.orEmpty(),
                        qualityLabel = normalized.qualityLabel,
                        isOffline = false,
                    )
                )
            } catch (e: CancellationException) {
                // A newer load cancelled this one: the state now belongs to the newer media.
                throw e
            } catch (t: Throwable) {
                // Resolution itself can throw. Never let it escape the load coroutine and leave
                // the player stuck on the loading spinner.
                MediaResolution.Failure(
                    PlaybackFailure.of(
                        PlaybackFailureKind.SOURCE_UNAVAILABLE,
                        t.message ?: "Media resolution failed",
                    )
                )
            }

            when (resolution) {
                is MediaResolution.Failure -> _uiState.update {
                    it.copy(isLoading = false, failure = resolution.failure)
                }
                is MediaResolution.Success -> {
                    resolvedMedia = resolution.media
                    // Resume priority is an explicit startPositionMs, then the stored position for
                    // this key and offline path, then 0.
                    val resumeMs = normalized.startPositionMs
                        ?: positionStore.load(normalized.mediaKey, normalized.offlinePath)
                            ?.positionMs
                        ?: 0L
                    try {
                        // A resume point under MIN_RESUME_MS starts from 0. A stored 1_500 starts
                        // at 0, while 2_000 resumes at 2_000.
                        engine.prepare(resolution.media, resumeMs.takeIf { it >= MIN_RESUME_MS } ?: 0L)
                    } catch (t: Throwable) {
                        // A synchronous prepare failure must surface as a recoverable failure, not
                        // leave the player on the loading spinner forever.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                failure = PlaybackFailure.of(
                                    PlaybackFailureKind.SOURCE_UNAVAILABLE,
                                    t.message ?: "Player could not prepare the media",
                                ),
                            )
                        }
                    }
                }
            }
        }
    }

    // ---- Playback controls ------------------------------------------------

    fun togglePlayPause() {
        if (_uiState.value.failure != null || !prepared) return
        when {
            // In STATE_ENDED, playing requires a rewind, so play/pause restarts from 0.
            engine.playbackState == Player.STATE_ENDED -> {
                engine.seekTo(0L)
                engine.play()
            }
            // playWhenReady, not isPlaying, so a player that is buffering with intent to play gets
            // paused.
            engine.playWhenReady -> engine.pause()
            else -> engine.play()
        }
    }

    fun play() {
        if (_uiState.value.failure != null || !prepared) return
        if (engine.playbackState == Player.STATE_ENDED) engine.seekTo(0L)
        engine.play()
    }

    fun pause() {
        if (!prepared) return
        engine.pause()
    }

    /** User began dragging the scrub bar. */
    fun beginScrub() {
        _uiState.update { it.copy(isScrubbing = true) }
    }

    /** User is dragging to [positionMs]. Seeks right away once the player can seek, otherwise
     * queues the target until it is prepared. */
    fun scrubTo(positionMs: Long) {
        if (_uiState.value.failure != null) return
        val target = clampToDuration(positionMs)
        // Only the latest target is queued, so each drag update before prepare overwrites the
        // previous one.
        if (canSeekNow()) issueSeek(target) else pendingSeekMs = target
    }

    /** User released the scrub bar at [positionMs]. Commit one seek (issued immediately once
     * prepared, or the moment it prepares) and resume if it was playing before the drag. */
    fun endScrub(positionMs: Long, wasPlaying: Boolean) {
        if (_uiState.value.failure != null) {
            _uiState.update { it.copy(isScrubbing = false) }
            return
        }
        val target = clampToDuration(positionMs)
        _uiState.update { it.copy(isScrubbing = false) }
        if (canSeekNow()) issueSeek(target) else pendingSeekMs = target
        if (wasPlaying) engine.play()
    }

    /** Direct seek. One seek is issued per call. */
    fun seekTo(positionMs: Long) {
        if (_uiState.value.failure != null) return
        val target = clampToDuration(positionMs)
        if (canSeekNow()) issueSeek(target) else pendingSeekMs = target
    }

    /** Seek relative to the current position. */
    fun skipBy(deltaMs: Long) {
        if (_uiState.value.failure != null) return
        // The target is clamped to [0, duration] by seekTo. At 5_000 ms, skipping by -10_000 lands
        // on 0.
        val base = engine.currentPosition.coerceAtLeast(0L)
        seekTo(base + deltaMs)
    }

    /**
     * Being prepared is not enough. Once the engine is back in STATE_IDLE, seeks are queued in
     * pendingSeekMs instead of issued.
     */
    private fun canSeekNow(): Boolean = prepared && engine.playbackState != Player.STATE_IDLE

    /** The position of the most recent seek issued for the current media; used as the resume
     *  point when the player was never prepared. `0` when no seek has been issued. */
    private var lastSeekTargetMs: Long = 0L

    /** How many recovery seeks have been attempted for the current seek. Reset on a new seek
     * ([issueSeek]), a new source ([load]) or when playback becomes ready. */
    private var recoveryAttempts: Int = 0

    /** Single commit point for a seek: remember the target, issue it, then arm the
     * stuck-buffering watchdog. */
    private fun issueSeek(targetMs: Long) {
        // Clamped again because a queued target may have been clamped while the duration was still
        // unknown (0). A scrub to 900_000 queued before load becomes 600_000 once a 600_000 ms
        // duration is known.
        val target = clampToDuration(targetMs)
        lastSeekTargetMs = target
        // Each new seek gets its own single recovery attempt.
        recoveryAttempts = 0
        engine.seekTo(target)
        armSeekWatchdog(target)
    }

    /** Stuck-seek watchdog state. See [armSeekWatchdog] for the full policy. */
    private var watchdogJob: Job? = null

    /** Keeps a seek from leaving the player in STATE_BUFFERING forever.
     *
     *  1. After a seek is issued, if the player is still `STATE_BUFFERING` after
     *     [SEEK_RECOVERY_DELAY_MS] and no recovery was attempted yet, re-issue the same seek once.
     *  2. If it then stays buffering past [SEEK_STUCK_DEADLINE_MS] total, mark the state as stuck
     *     so the UI can offer a retry.
     *
     * The watchdog is cancelled when playback becomes ready, on a player error, on a new seek or
     * when new media is loaded. */
    private fun armSeekWatchdog(targetMs: Long) {
        watchdogJob?.cancel()
        watchdogJob = viewModelScope.launch {
            delay(SEEK_RECOVERY_DELAY_MS)
            // Any state other than buffering at the first check ends the watchdog quietly,
            // including ready, ended and idle.
            if (engine.playbackState != Player.STATE_BUFFERING) return@launch
            if (recoveryAttempts == 0) {
                recoveryAttempts = 1
                Log.w(TAG, "Still buffering ${SEEK_RECOVERY_DELAY_MS}ms after seek to $targetMs; " +
                    "re-issuing the same seek once")
                engine.seekTo(targetMs)
                // The re-issued seek calls engine.seekTo directly, not issueSeek, so
                // recoveryAttempts stays 1 and the running watchdog is not re-armed. Its second
                // wait is 15_000 - 8_000 = 7_000 ms, so stuck is reported 15 s after the original
                // seek.
                val remaining = SEEK_STUCK_DEADLINE_MS - SEEK_RECOVERY_DELAY_MS
                delay(remaining)
                if (engine.playbackState == Player.STATE_BUFFERING) {
                    markStuck(targetMs)
                }
            } else {
                // A recovery seek was already attempted and we are still stuck.
                markStuck(targetMs)
            }
        }
    }

    private fun markStuck(targetMs: Long) {
        Log.e(TAG, "Playback still buffering ${SEEK_STUCK_DEADLINE_MS}ms after seek to $targetMs; " +
            "surfacing retry UI")
        _uiState.update {
            // isBuffering stays true; isStuck lets the UI show the error + retry affordances.
            it.copy(isBuffering = true, isStuck = true)
        }
    }

    /** Retry after a failure or a stuck seek. Re-prepares the already-resolved media from the
     * current position, or reloads the request from scratch when nothing was resolved or the
     * failure was a problem with the local file. */
    fun retry() {
        val currentRequest = request ?: return
        val media = resolvedMedia
        // The failure kind is read here because the update below clears the failure.
        val failureKind = _uiState.value.failure?.kind
        watchdogJob?.cancel()
        pendingSeekMs = null
        _uiState.update { it.copy(isStuck = false, failure = null) }
        // File problems bypass the resolved media and go through a full load, so the resolver
        // checks the file on disk again.
        val fileProblem = failureKind == PlaybackFailureKind.MISSING_FILE ||
            failureKind == PlaybackFailureKind.UNREADABLE_FILE ||
            failureKind == PlaybackFailureKind.INCOMPLETE_FILE ||
            failureKind == PlaybackFailureKind.CORRUPT_FILE
        if (media != null && !fileProblem) {
            // Start point: the live position if prepared, else the last seek target, else 0.
            val start = when {
                prepared -> engine.currentPosition.coerceAtLeast(0L)
                lastSeekTargetMs > 0L -> lastSeekTargetMs
                else -> 0L
            }
            // Reset so seeks made while re-preparing are queued until the next STATE_READY.
            prepared = false
            autoPlayPending = true
            _uiState.update { it.copy(isLoading = true, isReady = false) }
            try {
                engine.prepare(media, start)
            } catch (t: Throwable) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        failure = PlaybackFailure.of(
                            PlaybackFailureKind.SOURCE_UNAVAILABLE,
                            t.message ?: "Player could not re-prepare the media",
                        ),
                    )
                }
            }
            return
        }
        val resumeAt = if (prepared) engine.currentPosition.coerceAtLeast(0L) else lastSeekTargetMs
        // Cleared so load's identity check does not ignore the same request.
        request = null
        // A resume point below MIN_RESUME_MS is dropped, so load falls back to the stored
        // position.
        load(currentRequest.copy(startPositionMs = resumeAt.takeIf { it >= MIN_RESUME_MS }))
    }

    // ---- Preferences ------------------------------------------------------

    fun toggleSubtitles() {
        val state = _uiState.value
        if (state.subtitleTracks.isEmpty()) return
        if (state.subtitlesEnabled) {
            engine.setTrackTypeEnabled(C.TRACK_TYPE_TEXT, false)
            _uiState.update { it.copy(subtitlesEnabled = false) }
        } else {
            // The list is non-empty here: prefer the currently selected track, then the default
            // one, then the first.
            val pick =
                state.subtitleTracks.firstOrNull { it.isSelected } ?: state.subtitleTracks.firstOrNull { it.isDefault } ?: state.subtitleTracks.first()
            selectSubtitle(pick)
        }
    }

    fun selectSubtitle(option: TrackOption?) {
        if (option == null) {
            engine.setTrackTypeEnabled(C.TRACK_TYPE_TEXT, false)
            _uiState.update { it.copy(subtitlesEnabled = false) }
        } else {
            engine.selectTrack(C.TRACK_TYPE_TEXT, option.groupIndex, option.trackIndex)
            _uiState.update { it.copy(subtitlesEnabled = true) }
        }
    }

    fun selectAudio(option: TrackOption) {
        engine.selectTrack(C.TRACK_TYPE_AUDIO, option.groupIndex, option.trackIndex)
    }

    fun selectVideoQuality(option: TrackOption?) {
        if (option == null) engine.clearTrackOverride(C.TRACK_TYPE_VIDEO)
        else engine.selectTrack(C.TRACK_TYPE_VIDEO, option.groupIndex, option.trackIndex)
    }

    fun setPlaybackSpeed(speed: Float) {
        engine.setPlaybackSpeed(speed)
        _uiState.update { it.copy(playbackSpeed = speed) }
    }

    fun playbackSpeed(): Float = engine.playbackSpeed

    // ---- Read-through accessors for the UI's ticker (UI-only time observation) ----

    fun positionMs(): Long = if (prepared) engine.currentPosition.coerceAtLeast(0L) else 0L
    /**
     * Returns 0 when the duration is unset or non-positive. Callers treat 0 as unknown.
     */
    fun durationMs(): Long = engine.duration.takeIf { it > 0 && it != C.TIME_UNSET } ?: 0L
    fun bufferedPositionMs(): Long = if (prepared) engine.bufferedPosition.coerceAtLeast(0L) else 0L

    /** The underlying Media3 player. */
    fun player(): Player = engine.player

    // ---- Lifecycle persistence -------------------------------

    /** Paused by the screen but not necessarily stopped (e.g. briefly backgrounded). */
    fun onHostPause() = savePosition()

    /** The Activity is stopping — save progress and pause so audio never leaks. */
    fun onHostStop() {
        savePosition()
        // Pauses only when playback was requested, so a paused player is left untouched.
        if (engine.playWhenReady) engine.pause()
    }

    /** Persist the current position. [ended] saves the media as finished (position 0). */
    private fun savePosition(ended: Boolean = false) {
        val current = request ?: return
        // Before the first ready state, nothing is saved, so an earlier stored position is kept.
        if (!prepared) return
        val position = engine.currentPosition.coerceAtLeast(0L)
        val duration = durationMs()
        // Near the end counts as finished. With a 600_000 ms duration, a position of 598_500 is
        // within END_TOLERANCE_MS and saves 0.
        val completed = ended || engine.playbackState == Player.STATE_ENDED ||
            (duration > 0L && position >= duration - END_TOLERANCE_MS)
        // Positions under MIN_RESUME_MS are saved as 0, matching the threshold used when resuming.
        val toSave = if (completed) 0L else position.takeIf { it >= MIN_RESUME_MS } ?: 0L
        positionStore.save(
            mediaKey = current.mediaKey,
            positionMs = toSave,
            durationMs = duration,
        )
        Log.d(TAG, "savePosition mediaKey=${current.mediaKey} position=$toSave duration=$duration ended=$completed")
    }

    private fun clampToDuration(positionMs: Long): Long {
        val clamped = positionMs.coerceAtLeast(0L)
        val duration = durationMs()
        // With an unknown duration, only negative positions are corrected.
        return if (duration > 0L) clamped.coerceAtMost(duration) else clamped
    }

    // ---- Engine listener handlers -------------------------------------------

    private fun handlePlaybackState(playbackState: Int) {
        val ready = playbackState == Player.STATE_READY
        val ended = playbackState == Player.STATE_ENDED
        val buffering = playbackState == Player.STATE_BUFFERING
        if (ready) {
            // This is the only place prepared becomes true. Until the first STATE_READY, controls
            // are ignored and time reads return 0.
            prepared = true
            watchdogJob?.cancel()
            recoveryAttempts = 0
            val duration = engine.duration.takeIf { it > 0 && it != C.TIME_UNSET } ?: 0L
            // The queued seek is read and cleared before any later code can queue another.
            val queued = pendingSeekMs
            pendingSeekMs = null
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isReady = true,
                    isBuffering = false,
                    isEnded = false,
                    isStuck = false,
                    durationMs = if (duration > 0L) duration else it.durationMs,
                )
            }
            // The queued seek is issued before the auto-play below, so playback starts at the
            // requested position rather than the resume point.
            if (queued != null) issueSeek(queued)
            if (autoPlayPending) {
                autoPlayPending = false
                engine.play()
            }
            return
        }
        if (ended) {
            savePosition(ended = true)
        }
        _uiState.update {
            it.copy(
                isBuffering = buffering,
                isEnded = ended,
                isStuck = if (ended) false else it.isStuck,
            )
        }
    }

    private fun handlePlayerError(error: PlaybackException) {
        val failure = PlaybackFailure.from(error)
        watchdogJob?.cancel()
        // A queued seek is dropped on error. retry resumes from lastSeekTargetMs or the live
        // position instead.
        pendingSeekMs = null
        Log.e(TAG, "Playback error code=${failure.errorCode} (${failure.errorCodeName}) mediaKey=${request?.mediaKey}", error)
        _uiState.update {
            it.copy(
                isLoading = false,
                isBuffering = false,
                isStuck = false,
                failure = failure,
            )
        }
    }

    private fun publishTracks(tracks: Tracks) {
        val subtitles = TrackOptions.of(tracks, C.TRACK_TYPE_TEXT)
        val audio = TrackOptions.of(tracks, C.TRACK_TYPE_AUDIO)
        val video = TrackOptions.of(tracks, C.TRACK_TYPE_VIDEO)
        _uiState.update {
            it.copy(
                // Don't clobber a duration the ready-state handler already set with an unset/zero value.
                durationMs = engine.duration.takeIf { d -> d > 0 && d != C.TIME_UNSET } ?: it.durationMs,
                subtitleTracks = subtitles,
                audioTracks = audio,
                videoTracks = video,
                subtitlesEnabled = subtitles.any { option -> option.isSelected },
            )
        }
    }

    override fun onCleared() {
        // Jobs are cancelled first so a watchdog or load cannot touch the engine after release.
        loadJob?.cancel()
        watchdogJob?.cancel()
        // Final progress flush before the engine is torn down (host finish / nav away).
        savePosition()
        engine.release()
        super.onCleared()
    }

    /** The offline video and subtitle files of the current request, when both exist on disk. */
    fun getOfflineSubtitlePair(): Pair<File, File>? {
        val req = request ?: return null
        val videoPath = req.offlinePath ?: return null
        val subPath = req.subtitlePath ?: return null
        val videoFile = File(videoPath)
        val subFile = File(subPath)
        // Both paths must name existing regular files. Otherwise the result is null.
        return if (videoFile.isFile && subFile.isFile) videoFile to subFile else null
    }

    /** File and metadata details of the current offline request, or `null` when it is not an
     * offline request whose video file exists. Without an explicit subtitle path the subtitle is
     * the `.srt` next to the video; season and episode fall back to the media key's
     * `:`-separated parts. */
    fun getOfflineMediaInfo(): OfflineMediaInfo? {
        val req = request ?: return null
        if (!req.isOffline) return null
        val videoPath = req.offlinePath ?: return null
        val videoFile = File(videoPath)
        if (!videoFile.isFile) return null
        val subtitleFile = req.subtitlePath?.takeIf { !it.isBlank() }?.let { File(it) }
            ?: File(videoFile.parentFile, videoFile.nameWithoutExtension + ".srt")
        // With a key of the form "a:2:5", season is 2 and episode is 5. Non-numeric or
        // non-positive parts give null.
        val keyParts = req.mediaKey.split(":")
        val parsedSeason = req.season ?: keyParts.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }
        val parsedEpisode = req.episode ?: keyParts.getOrNull(2)?.toIntOrNull()?.takeIf { it > 0 }
        return OfflineMediaInfo(videoFile, subtitleFile, req.title, req.mediaId, parsedSeason, parsedEpisode)
    }

    fun reloadSubtitle(newSubtitleFile: File) {
        val currentRequest = request ?: return
        val currentPos = if (prepared) engine.currentPosition.coerceAtLeast(0L) else lastSeekTargetMs
        watchdogJob?.cancel()
        pendingSeekMs = null
        // Cleared so load treats the same media as new and re-prepares with the new subtitle path.
        request = null
        val newReq = currentRequest.copy(
            subtitlePath = newSubtitleFile.absolutePath,
            startPositionMs = currentPos.takeIf { it >= MIN_RESUME_MS },
        )
        load(newReq)
        engine.setTrackTypeEnabled(C.TRACK_TYPE_TEXT, true) // re-enable text tracks for the new subtitle
    }

    data class OfflineMediaInfo(
        val videoFile: File,
        val subtitleFile: File,
        val title: String,
        val mediaId: String,
        val season: Int?,
        val episode: Int?,
    )

    companion object {
        const val TAG = "PulsarPlayer"
        const val MIN_RESUME_MS = 2_000L
        const val END_TOLERANCE_MS = 2_000L

        /**
         * Timeline for a seek still buffering: at 8 s it is re-issued once, and at 15 s it is
         * marked stuck.
         */
        const val SEEK_RECOVERY_DELAY_MS = 8_000L
        const val SEEK_STUCK_DEADLINE_MS = 15_000L

        /** Builds the ViewModel with the Media3 engine, the offline resolver over the downloads
         * directory and the shared-preferences position store. */
        fun factory(context: Context): ViewModelProvider.Factory {
            val appContext = context.applicationContext
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val engineFactory = PlaybackEngineFactory {
                        Media3PlaybackEngine(appContext, true, true)
                    }
                    val resolver = OfflineMediaResolver(
                        context = appContext,
                        downloadsDir = DownloadRepository.downloadsDir(appContext),
                    )
                    val store = SharedPreferencesPositionStore(appContext)
                    // modelClass is not checked, so this factory always builds a PlayerViewModel.
                    @Suppress("UNCHECKED_CAST")
                    return PlayerViewModel(engineFactory, resolver, store) as T
                }
            }
        }
    }
}
