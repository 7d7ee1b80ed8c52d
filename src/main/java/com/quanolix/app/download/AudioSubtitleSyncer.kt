/*
 * Shifts an SRT file's timestamps so its cues line up with speech in a video's audio, and rewrites
 * the file in place. syncSubtitleToVideo parses the cues with ReferenceSubtitleSyncer and gets
 * per-bin loudness from decodeBinEnergy. speechBins turns that loudness into a 0/1 speech track,
 * and correlateAtLag scores every lag on mean-removed copies of the speech and cue tracks. Each
 * outcome, whether a shift, a declined shift or an exception inside the try, comes back as a
 * ReferenceSubtitleSyncer.SyncResult.
 */
package com.quanolix.app.download

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.sqrt

/**
 * Subtitle-to-audio alignment.
 *
 * Pipeline:
 * 1. Decode the video's first audio track with MediaExtractor and MediaCodec (up to 20 minutes).
 * 2. Mean energy per 50ms bin; a bin louder than halfway between the quiet (10th percentile) and
 *    loud (90th percentile) levels counts as speech.
 * 3. Correlate the speech bins with the bins the cues cover, over offsets of up to ±180s.
 * 4. Shift every cue by the best offset when it stands out (z >= 4) and exceeds 150ms.
 */
object AudioSubtitleSyncer {

    /**
     * Every time axis here is counted in 50ms bins, so a lag of n bins is n × 50ms and no shift is
     * finer than one bin.
     */
    private const val BIN_MS = 50L
    /**
     * Caps decoding at 24,000 bins; audio after 20 minutes is not read.
     */
    private const val MAX_ANALYSIS_MS = 20 * 60_000L
    /**
     * ±180s is ±3,600 bins, which syncSubtitleToVideo further limits to a quarter of the decoded
     * length.
     */
    private const val MAX_OFFSET_MS = 180_000L
    private const val MIN_CUES_REQUIRED = 10
    /**
     * The best lag's score must sit at least 4 standard deviations above the mean of all lag
     * scores.
     */
    private const val MIN_Z = 4.0
    private const val MIN_APPLIED_OFFSET_MS = 150L
    /**
     * In microseconds, the unit MediaCodec dequeue calls take.
     */
    private const val TIMEOUT_US = 10_000L
    private const val MAX_IDLE_POLLS = 300  // 3 s of empty polls after the last input

    /**
     * Steps run in order: check the inputs, parse the cues, decode the audio, correlate, then
     * write. success=false comes only from unusable input, no audio or an exception. success=true
     * with applied=false means the analysis ran but left the file alone.
     */
    fun syncSubtitleToVideo(videoFile: File, srtFile: File): ReferenceSubtitleSyncer.SyncResult {
        val start = System.currentTimeMillis()
        // A subtitle file under 32 bytes is treated as unusable.
        if (!videoFile.exists() || !srtFile.exists() || srtFile.length() < 32L) {
            return ReferenceSubtitleSyncer.SyncResult(false, false, message = "Video or subtitle file missing")
        }
        return try {
            val srtText = srtFile.readText(Charsets.UTF_8)
            val cues = ReferenceSubtitleSyncer.parseSrtCues(srtText)
            if (cues.size < MIN_CUES_REQUIRED) {
                return ReferenceSubtitleSyncer.SyncResult(
                    success = true,
                    applied = false,
                    elapsedMs = System.currentTimeMillis() - start,
                    message = "Too few subtitle cues (${cues.size})",
                )
            }
            val energy = decodeBinEnergy(videoFile)
                ?: return ReferenceSubtitleSyncer.SyncResult(false, false, message = "No audio track")
            val bins = energy.size
            val speech = centered(speechBins(energy))
            val cueBins = FloatArray(bins)
            for (cue in cues) {
                // Integer division floors both ends: a cue from 1,020 to 2,480ms fills bins 20
                // through 48. Ends past the audio are clamped to its length, so cues after the
                // decoded part add nothing.
                val from = (cue.startMs / BIN_MS).toInt().coerceAtMost(bins)
                val to = (cue.endMs / BIN_MS).toInt().coerceAtMost(bins)
                for (i in from until to) cueBins[i] = 1f
            }
            val subs = centered(cueBins)

            // Positive lag pairs speech bin t with cue bin t - lag: the cues must move later.
            val maxLag = minOf((MAX_OFFSET_MS / BIN_MS).toInt(), bins / 4)
            val scores = DoubleArray(2 * maxLag + 1) { correlateAtLag(speech, subs, it - maxLag) }
            // Index i stands for lag i - maxLag; maxByOrNull keeps the first maximum, so ties go
            // to the most negative lag.
            val bestIndex = scores.indices.maxByOrNull { scores[it] } ?: 0
            val mean = scores.average()
            // Population standard deviation, floored at 1e-9. If every score is equal, for example
            // all 0, z becomes 0 and the offset is declined.
            val std = sqrt(scores.sumOf { (it - mean) * (it - mean) } / scores.size).coerceAtLeast(1e-9)
            val z = (scores[bestIndex] - mean) / std
            // Example: bestIndex 3,040 with maxLag 3,000 gives +2,000ms, so every cue moves 2s
            // later.
            val offsetMs = (bestIndex - maxLag) * BIN_MS
            val elapsed = System.currentTimeMillis() - start

            if (z < MIN_Z) {
                return ReferenceSubtitleSyncer.SyncResult(
                    success = true, applied = false, confidenceZ = z, elapsedMs = elapsed,
                    message = "Low audio match confidence (z=${"%.1f".format(z)})",
                )
            }
            // Shifts of 150ms or less, three bins or fewer, are reported as already in sync.
            if (abs(offsetMs) <= MIN_APPLIED_OFFSET_MS) {
                return ReferenceSubtitleSyncer.SyncResult(
                    success = true, applied = false, confidenceZ = z, elapsedMs = elapsed,
                    message = "Already in sync with audio",
                )
            }
            // A cue whose shifted time would fall before the start is pinned to 0.
            val content = ReferenceSubtitleSyncer.rewriteSrtTimestamps(srtText) { (it + offsetMs).coerceAtLeast(0L) }
            srtFile.writeText(content, Charsets.UTF_8)
            val sign = if (offsetMs >= 0) "+" else ""
            ReferenceSubtitleSyncer.SyncResult(
                success = true,
                applied = true,
                offsetMs = offsetMs,
                confidenceZ = z,
                elapsedMs = System.currentTimeMillis() - start,
                message = "Audio Sync ($sign${"%.1f".format(offsetMs / 1000.0)}s)",
            )
        } catch (e: Exception) {
            // Decoder, IO and parse errors end here as a failed result rather than propagating.
            ReferenceSubtitleSyncer.SyncResult(false, false, message = e.message ?: "Audio sync failed")
        }
    }

    /** Mean square of the 16-bit PCM samples of each bin, or null when the file has no audio. */
    private fun decodeBinEnergy(videoFile: File): FloatArray? {
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        try {
            extractor.setDataSource(videoFile.absolutePath)
            // Only the first audio track is used; a file without one returns null, and the caller
            // reports that.
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            val format = extractor.getTrackFormat(track)
            // These are the container's values; INFO_OUTPUT_FORMAT_CHANGED below replaces them
            // with the decoder's real output rate and channel count.
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            extractor.selectTrack(track)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            // Stored right after creation so the finally block handles the codec even if configure
            // or start throws.
            decoder = codec
            codec.configure(format, null, null, 0)
            codec.start()

            val maxBins = (MAX_ANALYSIS_MS / BIN_MS).toInt()
            val sums = DoubleArray(maxBins)
            val counts = IntArray(maxBins)
            // Time is counted in decoded frames, so it doesn't depend on container timestamps.
            var frames = 0L
            var inputDone = false
            var idlePolls = 0
            val info = MediaCodec.BufferInfo()
            while (true) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        // Input stops at end of stream or once the frames already decoded reach 20
                        // minutes. Samples still in flight may add a little more, and bins past
                        // maxBins are dropped below.
                        if (size < 0 || frames * 1000L / sampleRate >= MAX_ANALYSIS_MS) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                // A decoder that never signals the end after the input ran out is given up on.
                if (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) idlePolls = 0
                else if (inputDone && ++idlePolls > MAX_IDLE_POLLS) break
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (outIndex >= 0) {
                    val out = codec.getOutputBuffer(outIndex)!!
                    out.position(info.offset)
                    out.limit(info.offset + info.size)
                    // Output is read as little-endian 16-bit PCM, interleaved by channel, where
                    // one frame holds one sample per channel.
                    val pcm = out.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    // A trailing partial frame is left unread.
                    while (pcm.remaining() >= channels) {
                        var square = 0.0
                        repeat(channels) {
                            val v = pcm.get() / 32768.0
                            square += v * v
                        }
                        // Example at 48,000 Hz: frame 96,000 is at 2,000ms, which is bin 40.
                        val bin = (frames * 1000L / sampleRate / BIN_MS).toInt()
                        if (bin < maxBins) {
                            // Each frame adds the mean of its channels' squares, so a bin's mean
                            // is per-frame power whatever the channel count.
                            sums[bin] += square / channels
                            counts[bin]++
                        }
                        frames++
                    }
                    codec.releaseOutputBuffer(outIndex, false)
                    // The end-of-stream flag is checked only after the buffer's samples are
                    // counted and the buffer is released.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            // Trimmed to the last bin that received a frame; empty bins before it stay 0.
            val bins = counts.indexOfLast { it > 0 } + 1
            if (bins == 0) return null
            return FloatArray(bins) { if (counts[it] > 0) (sums[it] / counts[it]).toFloat() else 0f }
        } finally {
            decoder?.run {
                stop()
                release()
            }
            extractor.release()
        }
    }

    /**
     * Converts energy to dB, where 1e-10 keeps log10 away from zero. Index size/10 gives the quiet
     * level and size*9/10 the loud one. Example: quiet -60 dB and loud -20 dB give a threshold of
     * -40 dB. When loud is not above quiet, as with flat audio, every bin is 0.
     */
    private fun speechBins(energy: FloatArray): FloatArray {
        val db = energy.map { 10.0 * log10(it + 1e-10) }
        val sorted = db.sorted()
        val quiet = sorted[sorted.size / 10]
        val loud = sorted[sorted.size * 9 / 10]
        val threshold = (quiet + loud) / 2
        return FloatArray(db.size) { if (loud > quiet && db[it] > threshold) 1f else 0f }
    }

    /**
     * Removing the mean makes a constant track score 0 at every lag, so long cues or long speech
     * don't score high everywhere.
     */
    private fun centered(values: FloatArray): FloatArray {
        val mean = values.average().toFloat()
        return FloatArray(values.size) { values[it] - mean }
    }

    /** Lags with fewer than 40 overlapping bins score 0, as in ReferenceSubtitleSyncer. */
    private fun correlateAtLag(speech: FloatArray, subs: FloatArray, lag: Int): Double {
        // from and to bound the speech index t so that both t and t - lag are in range.
        val from = maxOf(0, lag)
        val to = minOf(speech.size, subs.size + lag)
        if (to - from < 40) return 0.0
        var sum = 0.0
        for (t in from until to) sum += speech[t] * subs[t - lag]
        // Dividing by the overlap puts lags with different overlaps on the same per-bin scale.
        return sum / (to - from)
    }
}
