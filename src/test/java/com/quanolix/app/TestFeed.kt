package com.quanolix.app

import android.os.Looper
import com.quanolix.stubs.FeedServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The feed stand-in shared by the tests of one run: started once, the app's feed settings pointed
 * at it before any repository reads them. Tests swap [FeedServer.dataDir] to serve other data.
 */
object TestFeed {
    val sampleData = File("stubs/feed/data").absoluteFile
    val server: FeedServer by lazy { FeedServer(sampleData).also { it.applySettings() } }

    /** Runs [block] while the feed serves the files of [dir] (an empty folder: every request fails). */
    fun <T> serving(dir: File, block: () -> T): T {
        val old = server.dataDir
        server.dataDir = dir
        try {
            return block()
        } finally {
            server.dataDir = old
        }
    }

    /** Runs main-thread work until [done] holds, letting background loads finish (20 s at most). */
    fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
