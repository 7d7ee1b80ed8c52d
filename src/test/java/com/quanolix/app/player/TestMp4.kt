/*
 * Builds an MP4 byte by byte from nested boxes, so the player tests can play a real file without
 * assets. The ftyp, moov and mdat boxes are written in that order. The sample table in moov points
 * into mdat by an absolute byte offset, so moov is built once to measure its size and again with
 * the final offset.
 */
package com.quanolix.app.player

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File

/** Writes a small real MP4 (one AAC track of [seconds] one-second samples) for the player tests. */
internal fun writeTestMp4(file: File, seconds: Int = 10): File {
    val sample = ByteArray(16) { 0x21 }
    // Each box is a 4-byte big-endian size that counts its own 8-byte header, followed by the
    // 4-letter type and the body.
    fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { acc, p -> acc + p }
        return ints(8 + body.size) + type.toByteArray() + body
    }
    val durationMs = seconds * 1000
    val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    // Timescale 1000 makes the durations count milliseconds.
    val mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000) + shorts(0x100, 0) + ints(0, 0) +
        matrix + ints(0, 0, 0, 0, 0, 0, 2))
    val tkhd = box("tkhd", ints(7, 0, 0, 1, 0, durationMs, 0, 0) + shorts(0, 0, 0x100, 0) + matrix + ints(0, 0))
    val mdhd = box("mdhd", ints(0, 0, 0, 1000, durationMs) + shorts(0x55C4, 0))
    val hdlr = box("hdlr", ints(0, 0) + "soun".toByteArray() + ints(0, 0, 0) + byteArrayOf(0))
    val esds = box("esds", ints(0) + bytes(
        0x03, 25, 0, 1, 0,
        0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x05, 2, 0x12, 0x10,
        0x06, 1, 0x02,
    ))
    // The sample rate 44100 is stored as 16.16 fixed point, hence the shift.
    val mp4a = box("mp4a", ByteArray(6) + shorts(1) + ByteArray(8) + shorts(2, 16, 0, 0) + ints(44100 shl 16), esds)
    // Every sample lasts 1000 ticks, one second at timescale 1000. All samples sit in a single
    // chunk and are 16 bytes each, and stco holds that chunk's file offset.
    fun moov(chunkOffset: Int) = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf",
        box("smhd", ints(0, 0)),
        box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
        box("stbl",
            box("stsd", ints(0, 1), mp4a),
            box("stts", ints(0, 1, seconds, 1000)),
            box("stsc", ints(0, 1, 1, seconds, 1)),
            box("stsz", ints(0, sample.size, seconds)),
            box("stco", ints(0, 1, chunkOffset)),
        ),
    ))))
    val ftyp = box("ftyp", "isom".toByteArray() + ints(0x200) + "isommp41".toByteArray())
    // The offset's value never changes moov's size, so a dummy 0 is enough to measure it.
    val moovSize = moov(0).size
    val mdat = box("mdat", *Array(seconds) { sample })
    file.parentFile?.mkdirs()
    // ftyp is 24 bytes, so the first sample starts at 24 + moov size + the 8-byte mdat header.
    file.writeBytes(ftyp + moov(ftyp.size + moovSize + 8) + mdat)
    return file
}

/**
 * DataOutputStream writes big-endian, the byte order that MP4 boxes use.
 */
private fun ints(vararg values: Int): ByteArray =
    ByteArrayOutputStream().also { out -> DataOutputStream(out).use { d -> values.forEach(d::writeInt) } }.toByteArray()

private fun shorts(vararg values: Int): ByteArray =
    ByteArrayOutputStream().also { out -> DataOutputStream(out).use { d -> values.forEach(d::writeShort) } }.toByteArray()

/**
 * Keeps only the low 8 bits of each value.
 */
private fun bytes(vararg values: Int): ByteArray = ByteArray(values.size) { values[it].toByte() }
