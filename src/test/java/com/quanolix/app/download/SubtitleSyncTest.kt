/*
 * Checks both subtitle syncers against timelines whose correct offset is known:
 * ReferenceSubtitleSyncer aligns a file to another subtitle text, and AudioSubtitleSyncer aligns
 * it to the sound in a decoded audio track. Both tests build their cues with cues() and write them
 * with srt(), so the expected result is the same cues at shift zero. A correct sync must rewrite
 * the file to exactly that text.
 */
package com.quanolix.app.download

import android.media.MediaFormat
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.Locale
import java.util.Random
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SubtitleSyncTest {

    private val dir: File = Files.createTempDirectory("sync").toFile()

    /** Irregular cues (start, end) from 4s on, in steps of 100ms. */
    private fun cues(count: Int): List<Pair<Long, Long>> {
        // The fixed seed makes every call return the same cues, so reference and target differ
        // only by the shift.
        val random = Random(7)
        var t = 4_000L
        return List(count) {
            val start = t
            // Each cue lasts 1.0 to 2.9 s and is followed by a gap of 0.5 to 2.4 s.
            val end = start + 1_000L + random.nextInt(20) * 100L
            t = end + 500L + random.nextInt(20) * 100L
            start to end
        }
    }

    private fun srt(cues: List<Pair<Long, Long>>, shiftMs: Long): String = cues.mapIndexed { i, (s, e) ->
        fun ts(ms: Long) = String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000)
        "${i + 1}\n${ts(s + shiftMs)} --> ${ts(e + shiftMs)}\nLine ${i + 1}\n"
    }.joinToString("\n")

    @Test
    fun referenceSyncShiftsAShiftedCopyBackUnderAnArabicDigitLocale() {
        val reference = srt(cues(60), 0L)
        val target = File(dir, "movie.srt").apply { writeText(srt(cues(60), 4_000L)) }
        val defaultLocale = Locale.getDefault()
        // This default locale formats with Arabic-Indic digits, yet the syncer's output must still
        // match the ASCII reference.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"))
        try {
            val result = ReferenceSubtitleSyncer.syncToReference(reference, target)

            assertTrue(result.applied)
            // The target runs 4 s late, so it is moved back by 4 s.
            assertEquals(-4_000L, result.offsetMs)
            assertEquals(reference, target.readText())
        } finally {
            Locale.setDefault(defaultLocale)
        }
    }

    @Test
    fun audioSyncMovesCuesOntoSpeechBurstsOfTheDecodedTrack() {
        // 8 kHz mono 16-bit PCM: a 440 Hz tone during each burst, silence between them.
        val bursts = cues(20)
        val sampleRate = 8_000
        // Three seconds of silence follow the last burst; at 8 samples per millisecond, that end
        // time in ms times 8 gives the sample count.
        val samples = ((bursts.last().second + 3_000L) * sampleRate / 1000).toInt()
        val pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (n in 0 until samples) {
            val ms = n * 1000L / sampleRate
            val loud = bursts.any { (s, e) -> ms in s until e }
            // A peak of 8000 sits well inside the signed 16-bit range.
            pcm.putShort((if (loud) 8_000 * sin(2 * Math.PI * 440 * n / sampleRate) else 0.0).toInt().toShort())
        }
        // Its bytes are never parsed; the extractor shadow is keyed by its path.
        val video = File(dir, "movie.mp4").apply { writeBytes(ByteArray(16)) }
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(video.absolutePath),
            MediaFormat.createAudioFormat("audio/raw", sampleRate, 1),
            pcm.array(),
        )
        // The decoder only copies input to output, so the PCM above comes out unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(16_384, 16_384) { input, output -> output.put(input) })
        // The subtitles run 2.5s ahead of the speech.
        val srtFile = File(dir, "movie.srt").apply { writeText(srt(bursts, -2_500L)) }

        val result = AudioSubtitleSyncer.syncSubtitleToVideo(video, srtFile)

        assertTrue(result.message, result.applied)
        // The cues start 2.5 s early, so the offset is +2.5 s; every cue begins at 4 s or later,
        // so the shifted copy starts at 1.5 s or later and never goes below zero.
        assertEquals(2_500L, result.offsetMs)
        assertTrue(result.confidenceZ >= 4.0)
        assertEquals(srt(bursts, 0L), srtFile.readText())
    }
}
