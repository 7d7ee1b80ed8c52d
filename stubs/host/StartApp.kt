// Stand-in for the Android device that hosts the app: runs it under Robolectric with the feed
// stand-in, prints what each page shows and saves a screenshot (target/screen-*.png).
// Started by the README's start command; not a test (surefire runs it only when named).
package com.quanolix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val feed = FeedServer(File(System.getProperty("feed.data", "stubs/feed/data")).absoluteFile)
        feed.applySettings()
        println("feed stand-in at ${feed.baseUrl}")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            settle()
            for (page in MainActivity.Page.values()) {
                activity.showPage(page)
                settle()
                report(activity, page.name)
                save(activity, "target/screen-${page.name.lowercase()}.png")
            }
            activity.showPage(MainActivity.Page.HOME)
            settle()
            save(activity, "target/screen.png")
        }
        feed.stop()
    }

    private fun settle() {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
    }

    private fun report(activity: MainActivity, page: String) {
        println("== page $page ==")
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            when (v) {
                is RecyclerView -> {
                    val name = if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) else "list"
                    println("  [$name: ${v.adapter?.itemCount ?: 0} items]")
                    return
                }
                is TextView -> if (v.text.isNotBlank()) println("  " + v.text.toString().replace('\n', ' '))
                is ViewGroup -> for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
        }
        walk(activity.window.decorView)
    }

    private fun save(activity: MainActivity, path: String) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File(path).absoluteFile
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
    }
}
