package com.quanolix.app

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import com.quanolix.app.download.DownloadRepository
import com.quanolix.app.download.PulsarDownloaderBridge
import java.io.File
import java.io.RandomAccessFile

/** The downloads web page's address: a setting, read once. */
val DOWNLOADS_PAGE_URL: String = System.getProperty("quanolix.downloads.url", "https://downloads.invalid/")

/** Prepares todAppWebView for the downloads web page: the download bridge and the downloads folder. */
@SuppressLint("SetJavaScriptEnabled")
fun MainActivity.setupDownloadsPage() {
    val webView = binding.todAppWebView
    with(webView.settings) {
        javaScriptEnabled = true
        domStorageEnabled = true
        mediaPlaybackRequiresUserGesture = false
    }
    webView.webViewClient = DownloadsWebViewClient(DownloadRepository.downloadsDir(this))
    webView.addJavascriptInterface(PulsarDownloaderBridge(applicationContext), "PulsarDownloader")
    DownloadRepository.getInstance(this).attachWebView(webView)
}

/**
 * Serves the downloads folder at https://appassets.androidplatform.net/downloads/, answering
 * byte-range requests (the page's video element seeks with them) with 206 partial content.
 */
class DownloadsWebViewClient(private val dir: File) : WebViewClient() {
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/downloads/") { path -> serveDownload(path, null) }
        .build()

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val range = request.requestHeaders?.entries?.firstOrNull { it.key.equals("Range", true) }?.value
        val url = request.url
        if (range != null && url.host == "appassets.androidplatform.net" && url.path?.startsWith("/downloads/") == true) {
            return serveDownload(url.path!!.removePrefix("/downloads/"), range)
        }
        return assetLoader.shouldInterceptRequest(url)
    }

    private fun serveDownload(name: String, range: String?): WebResourceResponse? {
        val file = File(dir, Uri.decode(name))
        if (!file.isFile || file.canonicalFile.parentFile != dir.canonicalFile) return null
        val mime = if (file.extension == "srt") "text/plain" else "video/mp4"
        val length = file.length()
        val match = range?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
        val first = match?.groupValues?.get(1)?.toLongOrNull()
        val last = match?.groupValues?.get(2)?.toLongOrNull()
        // "bytes=-N" asks for the last N bytes.
        val start = first ?: if (last != null) (length - last).coerceAtLeast(0L) else 0L
        val end = if (first == null) length - 1 else (last ?: (length - 1)).coerceAtMost(length - 1)
        if (match != null && start >= length) {
            return WebResourceResponse(mime, null, 416, "Range Not Satisfiable", mapOf("Content-Range" to "bytes */$length"), null)
        }
        val raf = RandomAccessFile(file, "r").apply { seek(start) }
        val count = (end - start + 1).coerceAtLeast(0)
        val headers = mutableMapOf("Accept-Ranges" to "bytes", "Content-Length" to count.toString())
        if (match == null) return WebResourceResponse(mime, null, 200, "OK", headers, BoundedInputStream(raf, count))
        headers["Content-Range"] = "bytes $start-$end/$length"
        return WebResourceResponse(mime, null, 206, "Partial Content", headers, BoundedInputStream(raf, count))
    }
}
