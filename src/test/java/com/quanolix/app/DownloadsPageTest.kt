/*
 * Checks that the downloads tab loads its page in the app's web view with the PulsarDownloader
 * bridge attached. It also checks that the web view client serves files from the downloads folder
 * under a fixed asset host and honours HTTP byte ranges. Requests are built by hand and passed
 * straight to shouldInterceptRequest, so no network is involved.
 */
package com.quanolix.app

import android.net.Uri
import android.webkit.WebResourceRequest
import com.quanolix.app.download.DownloadRepository
import com.quanolix.app.download.PulsarDownloaderBridge
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsPageTest {

    /**
     * This is a minimal GET request whose only header is an optional Range, enough to drive the
     * client's interception.
     */
    private fun request(url: String, range: String?) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = if (range == null) emptyMap() else mapOf("Range" to range)
    }

    @Test
    fun thePageGetsTheBridgeAndTheDownloadsFolderWithByteRanges() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.binding.todAppWebView
        activity.findViewById<android.view.View>(R.id.navDownloads).performClick()
        assertEquals(DOWNLOADS_PAGE_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("PulsarDownloader") is PulsarDownloaderBridge)

        // These are 100 bytes whose values equal their index, so any served slice can be compared
        // with copyOfRange of the same array.
        val bytes = ByteArray(100) { it.toByte() }
        File(DownloadRepository.downloadsDir(activity), "d1.mp4").writeBytes(bytes)
        val client = shadowOf(webView).webViewClient!!
        fun get(url: String, range: String? = null) = client.shouldInterceptRequest(webView, request(url, range))
        val base = "https://appassets.androidplatform.net/downloads/"

        val whole = get("${base}d1.mp4")!!
        assertEquals(200, whole.statusCode)
        assertArrayEquals(bytes, whole.data.readBytes())

        val tail = get("${base}d1.mp4", "bytes=10-")!!
        assertEquals(206, tail.statusCode)
        // For 100 bytes the last index is 99, so the open range from 10 is reported as 10-99 of
        // 100.
        assertEquals("bytes 10-99/100", tail.responseHeaders["Content-Range"])
        assertArrayEquals(bytes.copyOfRange(10, 100), tail.data.readBytes())
        assertArrayEquals(bytes.copyOfRange(20, 30), get("${base}d1.mp4", "bytes=20-29")!!.data.readBytes())
        // A suffix range asks for the last 10 bytes, which are indexes 90 to 99.
        assertArrayEquals(bytes.copyOfRange(90, 100), get("${base}d1.mp4", "bytes=-10")!!.data.readBytes())
        // Offset 100 is one past the end of a 100-byte file, so the range cannot be satisfied.
        assertEquals(416, get("${base}d1.mp4", "bytes=100-")!!.statusCode)

        // A null response leaves the request to the web view itself. A missing file, an encoded
        // parent-folder path and another host all get it.
        assertNull(get("${base}missing.mp4"))
        assertNull(get("${base}..%2Fsecret.mp4", "bytes=0-"))
        assertNull(get("https://elsewhere.invalid/downloads/d1.mp4"))
    }
}
