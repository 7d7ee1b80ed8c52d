/*
 * Aligns a target SRT's cue timing to a reference SRT by turning each cue list into binned,
 * smoothed, mean-centred activity vectors and correlating them over a range of lags.
 * syncSubtitleContent runs the whole pipeline: it parses and filters cues, picks a time scale and
 * a coarse lag on 500 ms bins, then refines the lag on 50 ms bins. It can then derive per-window
 * residual anchors from the globally shifted cues. The resulting mapping (scale, then offset, then
 * interpolated residual) is applied to every timing line by rewriteSrtTimestamps, and all other
 * text is left as is. syncToReference wraps this for a file and replaces the file only when the
 * result is marked applied.
 */
package com.quanolix.app.download

import android.util.Log
import java.io.File
import kotlin.math.sqrt

/**
 * Subtitle-to-subtitle alignment against a MovieBox reference SRT.
 *
 * Pipeline:
 * 1. Parse both SRT files.
 * 2. Coarse 500ms activity-vector correlation to find global lag and FPS scale.
 * 3. Fine 50ms correlation near the coarse lag.
 * 4. Piecewise anchors every ~3 minutes for long movies with cumulative drift.
 */
object ReferenceSubtitleSyncer {

    private const val TAG = "ReferenceSubtitleSyncer"

    /**
     * If either file has fewer than this many usable cues after duration filtering, the text is
     * returned unchanged.
     */
    private const val MIN_CUES_REQUIRED = 10
    /**
     * Caps the timeline at 12,600,000 ms, so there are at most 25,200 coarse bins and 252,000 fine
     * bins, both under the clamps applied to bin counts.
     */
    private const val MAX_DURATION_MS = 12_600_000L

    private const val COARSE_BIN_MS = 500L
    private const val FINE_BIN_MS = 50L

    /**
     * At most 180 s of lag is searched, which is 360 coarse or 3,600 fine bins, and it is further
     * limited to a quarter of the vector length.
     */
    private const val MAX_GLOBAL_OFFSET_SEC = 180
    /**
     * A z-score measures how many standard deviations the best lag score lies above the mean of
     * all scanned lag scores.
     */
    private const val MIN_GLOBAL_Z = 3.5

    private const val FINE_SEARCH_HALF_MS = 1500L

    /**
     * Cues shorter than FINE_BIN_MS or longer than this are left out of all alignment inputs, but
     * they are still retimed on output.
     */
    private const val MAX_ALIGNMENT_CUE_MS = 15_000L

    /**
     * Windows are 240 s long and start every 180 s, so neighbouring windows overlap by 60 s, and
     * each searches a local residual of up to ±15 s.
     */
    private const val ANCHOR_STEP_MS = 180_000L
    private const val ANCHOR_WINDOW_MS = 240_000L
    private const val ANCHOR_MAX_RESIDUAL_MS = 15_000L
    private const val MIN_ANCHOR_Z = 3.2

    /**
     * Each multiplier is applied to target cue times. The first entry is the unscaled baseline,
     * and the rest are tried only as challengers to it.
     */
    private val CANDIDATE_FPS_SCALES = doubleArrayOf(
        1.0,
        25.0 / 23.976,
        23.976 / 25.0,
        24.0 / 23.976,
        0.999,
        1.25,
        0.8,
    )

    /**
     * Hours take one or two digits, the fraction takes one to three digits, and either a comma or
     * a dot is accepted as the separator.
     */
    private val srtTimeRegex = Regex("""(\d{1,2}):(\d{2}):(\d{2})[,.](\d{1,3})""")
    /**
     * Group 3 captures any text after the end time so the rewritten line can keep it.
     */
    private val srtCueLineRegex = Regex("""^(\d{1,2}:\d{2}:\d{2}[,.]\d{1,3})\s*-->\s*(\d{1,2}:\d{2}:\d{2}[,.]\d{1,3})(.*)$""")

    /**
     * success is false only when the file is missing or an exception occurs. applied is true only
     * when new timings were produced.
     */
    data class SyncResult(
        val success: Boolean,
        val applied: Boolean,
        val offsetMs: Long = 0L,
        val fpsScale: Double = 1.0,
        val anchorCount: Int = 0,
        val confidenceZ: Double = 0.0,
        val elapsedMs: Long = 0L,
        val message: String = "",
    )

    /**
     * Log calls are guarded so that an environment where android.util.Log is unavailable, such as
     * plain JVM tests, cannot fail a sync.
     */
    private fun logInfo(msg: String) {
        try { Log.i(TAG, msg) } catch (_: Throwable) {}
    }

    /**
     * Files shorter than 32 bytes count as missing. New content goes to a sibling temp file, which
     * then replaces the target. If the rename fails, the content is written to the target
     * directly. Any exception becomes a failed, unapplied result.
     */
    fun syncToReference(referenceSrtText: String, targetSrtFile: File): SyncResult {
        if (!targetSrtFile.exists() || targetSrtFile.length() < 32L) {
            return SyncResult(false, false, message = "Target subtitle file missing")
        }
        return try {
            val targetText = targetSrtFile.readText(Charsets.UTF_8)
            val (result, content) = syncSubtitleContent(referenceSrtText, targetText)
            if (result.applied && content.isNotBlank()) {
                val temp = File(targetSrtFile.parentFile, targetSrtFile.name + ".sync.tmp")
                temp.writeText(content, Charsets.UTF_8)
                if (temp.exists() && temp.length() > 0L) {
                    // The old file is removed first because File.renameTo onto an existing file is
                    // platform dependent.
                    if (targetSrtFile.exists()) targetSrtFile.delete()
                    if (!temp.renameTo(targetSrtFile)) {
                        targetSrtFile.writeText(content, Charsets.UTF_8)
                        temp.delete()
                    }
                }
            }
            result
        } catch (e: Exception) {
            logInfo("syncToReference error: ${e.message}")
            SyncResult(false, false, message = e.message ?: "Reference sync failed")
        }
    }

    fun syncSubtitleContent(referenceSrtText: String, targetSrtText: String): Pair<SyncResult, String> {
        val start = System.currentTimeMillis()
        // Only cues lasting from 50 ms to 15,000 ms, inclusive, take part in alignment.
        val refCues = parseSrtCues(referenceSrtText).filter { (it.endMs - it.startMs) in FINE_BIN_MS..MAX_ALIGNMENT_CUE_MS }
        val targetCues = parseSrtCues(targetSrtText).filter { (it.endMs - it.startMs) in FINE_BIN_MS..MAX_ALIGNMENT_CUE_MS }
        if (refCues.size < MIN_CUES_REQUIRED || targetCues.size < MIN_CUES_REQUIRED) {
            return SyncResult(
                success = true,
                applied = false,
                elapsedMs = System.currentTimeMillis() - start,
                message = "Too few subtitle cues (ref=${refCues.size}, target=${targetCues.size})",
            ) to targetSrtText
        }

        // Example: the last cue ends at 6,000,000 ms, so the timeline is 6,060,000 ms, which gives
        // 12,120 coarse bins and a coarse max lag of min(360, 3,030) = 360.
        val maxTimelineMs = (
            maxOf(
                refCues.maxOf { it.endMs },
                targetCues.maxOf { it.endMs },
            ) + 60_000L
        ).coerceAtMost(MAX_DURATION_MS)

        val coarseBins = (maxTimelineMs / COARSE_BIN_MS).toInt().coerceIn(60, 26_000)
        val coarseMaxLagBins = minOf(
            (MAX_GLOBAL_OFFSET_SEC * 1000L / COARSE_BIN_MS).toInt(),
            coarseBins / 4,
        )

        val refCoarse = buildActivityVector(refCues, 0L, coarseBins, COARSE_BIN_MS, 1.0)
        var bestScale = 1.0
        // The unscaled match is the baseline that any scaled candidate must beat.
        var bestCorr = findBestLagStrided(refCoarse, buildActivityVector(targetCues, 0L, coarseBins, COARSE_BIN_MS, 1.0), coarseMaxLagBins, 1)
        // Scales are tried only on timelines of at least 3 minutes.
        if (maxTimelineMs >= 3L * 60_000L) {
            for (scale in CANDIDATE_FPS_SCALES.drop(1)) {
                val vec = buildActivityVector(targetCues, 0L, coarseBins, COARSE_BIN_MS, scale)
                val cand = findBestLagStrided(refCoarse, vec, coarseMaxLagBins, 1)
                // A candidate wins only if it passes the z threshold, beats the current best score
                // by more than 8%, and beats its z by more than 0.6. The current best may itself
                // be an earlier winning candidate.
                if (cand.zScore >= MIN_GLOBAL_Z && cand.bestScore > bestCorr.bestScore * 1.08 && cand.zScore > bestCorr.zScore + 0.6) {
                    bestCorr = cand
                    bestScale = scale
                }
            }
        }

        // When confidence is low, the input text is returned unchanged and success is still true.
        if (bestCorr.zScore < MIN_GLOBAL_Z) {
            val elapsed = System.currentTimeMillis() - start
            logInfo("Low reference correlation (z=${"%.2f".format(bestCorr.zScore)}), skipping")
            return SyncResult(
                success = true,
                applied = false,
                fpsScale = 1.0,
                confidenceZ = bestCorr.zScore,
                elapsedMs = elapsed,
                message = "Low reference match confidence (z=${"%.1f".format(bestCorr.zScore)})",
            ) to targetSrtText
        }

        val fineBins = (maxTimelineMs / FINE_BIN_MS).toInt().coerceIn(200, 260_000)
        val refFine = buildActivityVector(refCues, 0L, fineBins, FINE_BIN_MS, 1.0)
        val targetFine = buildActivityVector(targetCues, 0L, fineBins, FINE_BIN_MS, bestScale)
        // This converts the coarse lag to fine bins. For example, 12 coarse bins (6 s) becomes 120
        // fine bins.
        val coarseLagBins = (bestCorr.lagBins * COARSE_BIN_MS / FINE_BIN_MS).toInt()
        val maxFineLag = minOf((MAX_GLOBAL_OFFSET_SEC * 1000L / FINE_BIN_MS).toInt(), fineBins / 4)
        // The refinement scans ±30 fine bins (±1.5 s) around the coarse lag and is clamped to the
        // fine lag limit. It picks by raw score, with no z check.
        val fineFrom = (coarseLagBins - 30).coerceAtLeast(-maxFineLag)
        val fineTo = (coarseLagBins + 30).coerceAtMost(maxFineLag)
        var bestFineLag = coarseLagBins.coerceIn(fineFrom, fineTo)
        var bestFineScore = Double.NEGATIVE_INFINITY
        for (lag in fineFrom..fineTo) {
            val sc = correlateAtLag(refFine, targetFine, fineBins, lag)
            if (sc > bestFineScore) {
                bestFineScore = sc
                bestFineLag = lag
            }
        }

        // The scorer pairs ref[t] with target[t - lag], so adding lag × 50 ms to target times
        // moves them onto the reference. A positive value delays the target.
        val offsetMs = bestFineLag * FINE_BIN_MS
        val globalAligned = targetCues.map { cue ->
            val newStart = (cue.startMs * bestScale + offsetMs).toLong().coerceAtLeast(0L)
            // Each end is kept at least 50 ms after its start. These aligned cues are used only
            // for anchor search.
            val newEnd = (cue.endMs * bestScale + offsetMs).toLong().coerceAtLeast(newStart + FINE_BIN_MS)
            CueInterval(newStart, newEnd)
        }

        // Anchors are sought only for timelines of at least 6 minutes with at least 30 aligned
        // cues.
        val anchors = if (maxTimelineMs >= 6L * 60_000L && globalAligned.size >= 30) {
            computePiecewiseAnchors(refCues, globalAligned, maxTimelineMs)
        } else {
            emptyList()
        }

        val elapsed = System.currentTimeMillis() - start
        // The result is applied only if the offset exceeds 150 ms, the scale differs from 1 by at
        // least 0.0004, or anchors were found. For example, an offset of exactly 150 ms with scale
        // 1.0 and no anchors leaves the text unchanged.
        val applied = kotlin.math.abs(offsetMs) > FINE_BIN_MS * 3 ||
            kotlin.math.abs(bestScale - 1.0) >= 0.0004 ||
            anchors.isNotEmpty()

        if (!applied) {
            return SyncResult(
                success = true,
                applied = false,
                offsetMs = 0L,
                fpsScale = 1.0,
                anchorCount = 0,
                confidenceZ = bestCorr.zScore,
                elapsedMs = elapsed,
                message = "Already in sync with MovieBox reference",
            ) to targetSrtText
        }

        // The residual is looked up at the already scaled and shifted time, because anchor centres
        // live on the globally aligned timeline.
        val adjustedContent = rewriteSrtTimestamps(targetSrtText) { oldMs ->
            val scaled = (oldMs * bestScale + offsetMs).toLong()
            val extra = interpolateAnchorResidual(scaled, anchors)
            (scaled + extra).coerceAtLeast(0L)
        }

        // No sign is prepended for negative offsets, since the formatted number already carries
        // "-".
        val sign = if (offsetMs >= 0) "+" else ""
        val offsetSec = "${"%.1f".format(offsetMs / 1000.0)}s"
        val fpsNote = if (kotlin.math.abs(bestScale - 1.0) >= 0.0004) " + FPS" else ""
        val anchorNote = if (anchors.isNotEmpty()) ", ${anchors.size} anchors" else ""
        val message = "Reference Sync ($sign$offsetSec$fpsNote$anchorNote)"
        logInfo("$message in ${elapsed}ms (z=${"%.2f".format(bestCorr.zScore)})")

        return SyncResult(
            success = true,
            applied = true,
            offsetMs = offsetMs,
            fpsScale = bestScale,
            anchorCount = anchors.size,
            confidenceZ = bestCorr.zScore,
            elapsedMs = elapsed,
            message = message,
        ) to adjustedContent
    }

    /**
     * Slides overlapping windows across the globally aligned cues and correlates each window
     * locally to find the remaining lag. Each confident window yields an anchor at its midpoint.
     */
    private fun computePiecewiseAnchors(
        refCues: List<CueInterval>,
        alignedTargetCues: List<CueInterval>,
        timelineMs: Long,
    ): List<SyncAnchor> {
        val raw = mutableListOf<SyncAnchor>()
        // 240,000 + 2 × 15,000 = 270,000 ms, which is 5,400 fine bins. The residual search covers
        // ±300 bins.
        val windowMs = ANCHOR_WINDOW_MS + 2 * ANCHOR_MAX_RESIDUAL_MS
        val windowBins = (windowMs / FINE_BIN_MS).toInt()
        val maxLagBins = (ANCHOR_MAX_RESIDUAL_MS / FINE_BIN_MS).toInt()

        var winStart = 0L
        // A window is started only while its midpoint would fall inside the timeline. The last
        // window is clipped at the timeline end.
        while (winStart + ANCHOR_WINDOW_MS / 2 < timelineMs) {
            val winEnd = minOf(timelineMs, winStart + ANCHOR_WINDOW_MS)
            val refCountInWin = refCues.count { it.endMs >= winStart && it.startMs <= winEnd }
            val tgtCountInWin = alignedTargetCues.count { it.endMs >= winStart && it.startMs <= winEnd }
            // Each side needs at least 5 cues overlapping the window for the local correlation to
            // be attempted.
            if (refCountInWin >= 5 && tgtCountInWin >= 5) {
                // Local window is padded by the maximum residual so shifted cues still fall inside it
                val origin = (winStart - ANCHOR_MAX_RESIDUAL_MS).coerceAtLeast(0L)
                // For the first window the origin clamps to 0, so all of its padding falls after
                // the window.
                val originEnd = origin + windowMs
                val refWin = refCues.filter { it.endMs >= origin && it.startMs <= originEnd }
                val tgtWin = alignedTargetCues.filter { it.endMs >= origin && it.startMs <= originEnd }
                val refVec = buildActivityVector(refWin, origin, windowBins, FINE_BIN_MS, 1.0)
                val tgtVec = buildActivityVector(tgtWin, origin, windowBins, FINE_BIN_MS, 1.0)
                // A stride of 4 scans every 200 ms, then refines ±8 bins around the best lag. The
                // z-score is computed from the strided scores.
                val localBest = findBestLagStrided(refVec, tgtVec, maxLagBins, 4)
                if (localBest.zScore >= MIN_ANCHOR_Z) {
                    val residualMs = localBest.lagBins * FINE_BIN_MS
                    // The midpoint is the centre. For example, a window from 180,000 to 420,000
                    // gives a centre at 300,000.
                    raw.add(SyncAnchor(winStart + (winEnd - winStart) / 2, residualMs, localBest.zScore))
                }
            }
            winStart += ANCHOR_STEP_MS
        }

        // A lone anchor is kept only if its residual is at least 250 ms.
        if (raw.size < 2) return if (raw.firstOrNull()?.let { kotlin.math.abs(it.residualMs) >= FINE_BIN_MS * 5 } == true) raw else emptyList()

        // An anchor is kept if its shifted centre is no more than 2 s before the previous kept
        // one. Otherwise it replaces that one only when its z is more than 0.8 higher, and if not
        // it is dropped.
        val monotonic = ArrayList<SyncAnchor>(raw.size)
        for (a in raw) {
            val prev = monotonic.lastOrNull()
            if (prev == null) {
                monotonic.add(a)
            } else {
                val prevAdj = prev.centerMs + prev.residualMs
                val thisAdj = a.centerMs + a.residualMs
                when {
                    thisAdj >= prevAdj - 2_000L -> monotonic.add(a)
                    a.zScore > prev.zScore + 0.8 -> monotonic[monotonic.lastIndex] = a
                }
            }
        }
        // All anchors are dropped unless at least one residual reaches 200 ms.
        return if (monotonic.any { kotlin.math.abs(it.residualMs) >= FINE_BIN_MS * 4 }) monotonic else emptyList()
    }

    /**
     * Times before the first anchor, or any time when there is only one anchor, get the first
     * anchor's residual. Times past the last anchor get the last one's. Times in between are
     * interpolated linearly. For example, anchors (300,000, +400) and (480,000, +1,000) at 390,000
     * give alpha 0.5 and a residual of 700.
     */
    private fun interpolateAnchorResidual(timeMs: Long, anchors: List<SyncAnchor>): Long {
        if (anchors.isEmpty()) return 0L
        if (anchors.size == 1 || timeMs <= anchors.first().centerMs) return anchors.first().residualMs
        val last = anchors.last()
        if (timeMs >= last.centerMs) return last.residualMs

        for (i in 0 until anchors.size - 1) {
            val a = anchors[i]
            val b = anchors[i + 1]
            if (timeMs in a.centerMs..b.centerMs) {
                val span = (b.centerMs - a.centerMs).coerceAtLeast(1L)
                val alpha = (timeMs - a.centerMs).toDouble() / span
                return (a.residualMs + (b.residualMs - a.residualMs) * alpha).toLong()
            }
        }
        return 0L
    }

    /**
     * Marks every bin a scaled cue touches with 1, relative to originMs. It then applies a 3-bin
     * moving average and subtracts the mean, so that correlation rewards matching cue placement
     * rather than overall density. For example, a cue from 1,200 to 2,300 ms on 500 ms bins fills
     * bins 2 through 4.
     */
    private fun buildActivityVector(
        cues: List<CueInterval>,
        originMs: Long,
        numBins: Int,
        binMs: Long,
        scale: Double,
    ): FloatArray {
        val out = FloatArray(numBins)
        for (cue in cues) {
            val s = (cue.startMs * scale).toLong() - originMs
            val e = (cue.endMs * scale).toLong() - originMs
            val si = (s / binMs).toInt()
            val ei = (e / binMs).toInt()
            // Cues entirely outside the vector are skipped. Cues that are partly outside are
            // clamped to its ends.
            if (ei < 0 || si >= numBins) continue
            val a = si.coerceIn(0, numBins - 1)
            val b = ei.coerceIn(a, numBins - 1)
            for (i in a..b) out[i] = 1f
        }
        val smoothed = FloatArray(numBins)
        var mean = 0.0
        for (i in 0 until numBins) {
            // At the edges a bin's own value stands in for the missing neighbour.
            val v = ((if (i > 0) out[i - 1] else out[i]) + out[i] + (if (i + 1 < numBins) out[i + 1] else out[i])) / 3f
            smoothed[i] = v
            mean += v
        }
        mean /= numBins.coerceAtLeast(1)
        for (i in smoothed.indices) smoothed[i] -= mean.toFloat()
        return smoothed
    }

    /**
     * Scans lags from -maxLagBins to maxLagBins at the given stride and returns the best lag, its
     * score, and its z-score against all scanned scores.
     */
    private fun findBestLagStrided(
        refVec: FloatArray,
        targetVec: FloatArray,
        maxLagBins: Int,
        coarseStride: Int,
    ): CorrelationBest {
        val n = minOf(refVec.size, targetVec.size)
        val stride = coarseStride.coerceAtLeast(1)
        var bestCoarseScore = Double.NEGATIVE_INFINITY
        var bestCoarseLag = 0
        val scores = ArrayList<Double>(maxLagBins * 2 / stride + 4)

        for (lag in -maxLagBins..maxLagBins step stride) {
            val sc = correlateAtLag(refVec, targetVec, n, lag)
            scores.add(sc)
            if (sc > bestCoarseScore) {
                bestCoarseScore = sc
                bestCoarseLag = lag
            }
        }

        val mean = if (scores.isNotEmpty()) scores.average() else 0.0
        var ss = 0.0
        for (s in scores) {
            val d = s - mean
            ss += d * d
        }
        // The floor avoids division by zero when all scores are equal, for example all 0 because
        // every overlap was under 40 bins.
        val std = sqrt(ss / scores.size.coerceAtLeast(1)).coerceAtLeast(1e-9)

        var bestLag = bestCoarseLag
        var bestScore = bestCoarseScore
        if (stride > 1) {
            val fineFrom = (bestCoarseLag - stride * 2).coerceAtLeast(-maxLagBins)
            val fineTo = (bestCoarseLag + stride * 2).coerceAtMost(maxLagBins)
            for (lag in fineFrom..fineTo) {
                val sc = correlateAtLag(refVec, targetVec, n, lag)
                if (sc > bestScore) {
                    bestScore = sc
                    bestLag = lag
                }
            }
        }

        // The z-score compares the refined best score with the mean and spread of the strided
        // scan.
        val z = (bestScore - mean) / std
        return CorrelationBest(bestLag, bestScore, z)
    }

    /**
     * Averages ref[t] × target[t - lag] over the overlapping bins. For example, with n = 100 and
     * lag 10, t runs from 10 to 99 (overlap 90). With lag -10, t runs from 0 to 89. An overlap
     * under 40 bins scores 0.
     */
    private fun correlateAtLag(refVec: FloatArray, targetVec: FloatArray, n: Int, lag: Int): Double {
        val tStart = maxOf(0, lag)
        val tEnd = minOf(n, n + lag)
        val overlap = tEnd - tStart
        if (overlap < 40) return 0.0
        var sc = 0.0
        for (t in tStart until tEnd) {
            sc += refVec[t] * targetVec[t - lag]
        }
        return sc / overlap
    }

    /**
     * The fraction is right-padded to milliseconds, so "4" means 400 and "04" means 40. For
     * example, "01:02:03,4" gives 3,723,400.
     */
    private fun parseTimestampMs(ts: String): Long? {
        val m = srtTimeRegex.find(ts.trim()) ?: return null
        val h = m.groupValues[1].toLongOrNull() ?: 0L
        val min = m.groupValues[2].toLongOrNull() ?: 0L
        val sec = m.groupValues[3].toLongOrNull() ?: 0L
        val ms = m.groupValues[4].padEnd(3, '0').take(3).toLongOrNull() ?: 0L
        return ((h * 3600L) + (min * 60L) + sec) * 1000L + ms
    }

    /**
     * Negative times clamp to 0 and hours do not wrap. For example, 3,723,400 formats as
     * "01:02:03,400".
     */
    private fun formatTimestampMs(totalMs: Long): String {
        val safe = totalMs.coerceAtLeast(0L)
        val h = safe / 3_600_000L
        val m = (safe % 3_600_000L) / 60_000L
        val s = (safe % 60_000L) / 1_000L
        val ms = safe % 1_000L
        return String.format(java.util.Locale.US, "%02d:%02d:%02d,%03d", h, m, s, ms)
    }

    /**
     * Takes every line with a matching timing pattern and drops cues whose end is not after their
     * start. The list keeps file order and is not sorted.
     */
    internal fun parseSrtCues(srtText: String): List<CueInterval> {
        val out = ArrayList<CueInterval>(512)
        for (line in srtText.lineSequence()) {
            val t = line.trim()
            if (!t.contains("-->")) continue
            val m = srtCueLineRegex.find(t) ?: continue
            val s = parseTimestampMs(m.groupValues[1]) ?: continue
            val e = parseTimestampMs(m.groupValues[2]) ?: continue
            if (e > s) out.add(CueInterval(s, e))
        }
        return out
    }

    /**
     * Non-timing lines pass through untouched. A timing line is rebuilt from its trimmed form, so
     * whitespace around it is not kept.
     */
    internal fun rewriteSrtTimestamps(srtText: String, mapper: (Long) -> Long): String {
        return srtText.split("\n").joinToString("\n") { line ->
            val trimmed = line.trim()
            if (!trimmed.contains("-->")) return@joinToString line
            val m = srtCueLineRegex.find(trimmed) ?: return@joinToString line
            val s = parseTimestampMs(m.groupValues[1]) ?: return@joinToString line
            val e = parseTimestampMs(m.groupValues[2]) ?: return@joinToString line
            val suffix = m.groupValues[3]
            val ns = mapper(s).coerceAtLeast(0L)
            // Each rewritten end is kept at least 150 ms after its rewritten start.
            val ne = mapper(e).coerceAtLeast(ns + 150L)
            "${formatTimestampMs(ns)} --> ${formatTimestampMs(ne)}$suffix"
        }
    }

    internal data class CueInterval(val startMs: Long, val endMs: Long)
    /**
     * residualMs is the extra shift measured after global alignment at centreMs, on the aligned
     * timeline.
     */
    private data class SyncAnchor(val centerMs: Long, val residualMs: Long, val zScore: Double)
    private data class CorrelationBest(val lagBins: Int, val bestScore: Double, val zScore: Double)
}
