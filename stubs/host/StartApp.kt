// Stand-in for the Android device that hosts the app: runs it under Robolectric with the feed
// stand-in on a phone with a validated network, prints what each page shows and saves a screenshot
// (target/screen-*.png), then makes the downloads page's calls to the download bridge.
// Started by the README's start command; not a test (surefire runs it only when named).
package com.quanolix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.MainActivity
import com.quanolix.app.R
import com.quanolix.app.download.PulsarDownloaderBridge
import com.quanolix.app.player.PlayerActivity
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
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
        // Online, as a phone with internet: queued downloads wait for a validated network.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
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
            downloadAndPlay(activity)
        }
        feed.stop()
    }

    private fun settle() {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
    }

    /**
     * The downloads page's part, which can't run here (the page is not in this project and
     * Robolectric's WebView runs no JavaScript): its calls to the bridge on todAppWebView download
     * the sample movie and play it offline.
     */
    private fun downloadAndPlay(activity: MainActivity) {
        val webView = activity.findViewById<WebView>(R.id.todAppWebView)
        val bridge = shadowOf(webView).getJavascriptInterface("PulsarDownloader") as PulsarDownloaderBridge
        val id = bridge.resolveAndDownloadMovieBox("", "movie", 0, 0, "1080p", "Sample Movie", "", "tt9900001")
        println("== downloads page: resolveAndDownloadMovieBox(\"Sample Movie\") = $id ==")
        var status = ""
        val deadline = System.currentTimeMillis() + 60_000
        while (status != "COMPLETED" && status != "FAILED" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val all = JSONArray(bridge.getAllDownloads())
            val now = (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.optString("downloadId") == id }
            if (now != null && now.optString("status") != status) {
                status = now.optString("status")
                println("  getAllDownloads: $all")
            }
            Thread.sleep(50)
        }
        bridge.playOfflineMedia(id, null, null)
        Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().use { player ->
            settle()
            println("== offline player ==")
            println("  title: ${player.get().findViewById<TextView>(R.id.tvMediaTitle).text}")
            println("  state: ${player.get().viewModel.uiState.value}")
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
