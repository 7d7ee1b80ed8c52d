/*
 * Limits reading from a RandomAccessFile to a fixed number of bytes, starting at the file's
 * current pointer, so one section of a file can be streamed. Reads and skips all draw down one
 * shared remaining count, and closing the stream also closes the file.
 */
package com.quanolix.app

/**
 * Wraps a RandomAccessFile and exposes only [chunkLength] bytes from the
 * current file pointer, acting as an InputStream over a file section.
 */
class BoundedInputStream(
    private val raf: java.io.RandomAccessFile,
    chunkLength: Long
) : java.io.InputStream() {
    private var bytesLeft = chunkLength

    override fun read(): Int {
        if (bytesLeft <= 0) return -1
        val b = raf.read()
        if (b != -1) bytesLeft--
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (bytesLeft <= 0) return -1
        // Taking the minimum as Long keeps the Int conversion in range; with len 8192 and 100
        // bytes left, only 100 are requested.
        val toRead = minOf(len.toLong(), bytesLeft).toInt()
        val n = raf.read(b, off, toRead)
        if (n != -1) bytesLeft -= n.toLong()
        return n
    }

    override fun skip(n: Long): Long {
        if (n <= 0 || bytesLeft <= 0) return 0
        val toSkip = minOf(n, bytesLeft)
        val curPos = raf.filePointer
        raf.seek(curPos + toSkip)
        bytesLeft -= toSkip
        return toSkip
    }

    /**
     * The 65536 cap keeps a large remaining Long from overflowing the Int result.
     */
    override fun available(): Int = minOf(bytesLeft, 65536L).toInt()

    override fun close() { try { raf.close() } catch (_: Exception) {} }
}
