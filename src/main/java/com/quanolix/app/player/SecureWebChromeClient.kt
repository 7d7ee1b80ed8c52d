package com.quanolix.app.player

import android.graphics.Bitmap
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Secure [WebChromeClient] for the embed WebView.
 *
 * Responsibilities:
 *  - Handles HTML5 fullscreen via onShowCustomView/onHideCustomView
 *  - Blocks popup windows (onCreateWindow returns false)
 *  - Reports loading progress
 *
 * Security policy:
 *  - All window.open() calls are suppressed
 *  - Popup requests are logged and rejected unconditionally
 */
class SecureWebChromeClient(
    private val fullscreenContainer: FrameLayout,
    private val mainContentLayout: ViewGroup,
    private val onProgressUpdate: (Int) -> Unit,
    private val onFullscreenChanged: (Boolean) -> Unit,
    private val onBlockedPopup: (String) -> Unit
) : WebChromeClient() {

    companion object {
        private const val TAG = "SecureWebChromeClient"
    }

    /**
     * Non-null exactly while fullscreen is showing; isCustomViewShowing reads this.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    /** Returns true if HTML5 fullscreen is currently active. */
    val isCustomViewShowing: Boolean
        get() = customView != null

    // --------------------------------------------------------------------------
    // Popup blocking
    // --------------------------------------------------------------------------

    /**
     * Intercepts window.open() calls from embedded content.
     *
     * ALWAYS returns false to suppress the popup. A generic message is
     * reported through [onBlockedPopup].
     */
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        Log.w(TAG, "Suppressed popup window creation (gesture: $isUserGesture)")
        // Fixed text only; nothing from the page or resultMsg is passed on.
        onBlockedPopup("Blocked unexpected popup window")
        // Return false to suppress the popup — do not create the window.
        return false
    }

    // --------------------------------------------------------------------------
    // Loading progress
    // --------------------------------------------------------------------------

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        onProgressUpdate(newProgress)
    }

    // --------------------------------------------------------------------------
    // Fullscreen handling
    // --------------------------------------------------------------------------

    /**
     * Called when embed content requests fullscreen (e.g., HTML5 video fullscreen).
     * Hides the main UI and shows the embed content in the fullscreen container.
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // Only one custom view at a time. A second request is dismissed at once through its own
        // callback so the page leaves fullscreen, and the first view stays shown.
        if (customView != null) {
            // Already showing fullscreen — call the callback to avoid leaking
            callback?.onCustomViewHidden()
            return
        }

        customView = view
        customViewCallback = callback

        // Show the fullscreen container, hide the main layout
        mainContentLayout.visibility = View.GONE
        fullscreenContainer.visibility = View.VISIBLE
        // Drops any leftover child so the container holds exactly the new view.
        fullscreenContainer.removeAllViews()
        fullscreenContainer.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        onFullscreenChanged(true)
        Log.d(TAG, "Entered fullscreen mode")
    }

    /**
     * Called when embed content exits fullscreen.
     * Restores the main UI and hides the fullscreen container.
     */
    override fun onHideCustomView() {
        // Ignores hide calls outside fullscreen, so the callback and onFullscreenChanged(false)
        // never fire twice for one session.
        if (customView == null) return

        fullscreenContainer.visibility = View.GONE
        fullscreenContainer.removeAllViews()
        mainContentLayout.visibility = View.VISIBLE

        // WebView is told the view is gone before the references are dropped; clearing both fields
        // lets a later onShowCustomView be accepted again.
        customViewCallback?.onCustomViewHidden()
        customView = null
        customViewCallback = null

        onFullscreenChanged(false)
        Log.d(TAG, "Exited fullscreen mode")
    }

    // --------------------------------------------------------------------------
    // Default video poster (prevent crash with null bitmap)
    // --------------------------------------------------------------------------

    /**
     * Returns a 1×1 transparent bitmap to prevent NullPointerException
     * inside Chromium when a video poster is not available.
     */
    override fun getDefaultVideoPoster(): android.graphics.Bitmap {
        // A new 1×1 bitmap on every call; transparent so no poster frame shows before playback.
        val bmp = android.graphics.Bitmap.createBitmap(
            1, 1, android.graphics.Bitmap.Config.ARGB_8888
        )
        bmp.eraseColor(android.graphics.Color.TRANSPARENT)
        return bmp
    }
}
