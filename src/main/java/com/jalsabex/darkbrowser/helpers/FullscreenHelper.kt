package com.jalsabex.darkbrowser.helpers

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Shows a page's custom view (fullscreen video) over the whole activity with the system bars
 * hidden, and reports each change of fullscreen state.
 */
class FullscreenHelper(
    private val activity: ComponentActivity,
    private val onFullscreenStateChanged: (Boolean) -> Unit
) {
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Adding to the decor view puts the custom view above all activity content, filling the
        // window.
        val decorView = activity.window.decorView as FrameLayout
        decorView.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        customView = view
        customViewCallback = callback

        WindowCompat.getInsetsController(activity.window, decorView).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // With the bars hidden, a swipe brings them back briefly over the video without
            // leaving fullscreen.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Reported only after the view is attached and the bars are hidden.
        onFullscreenStateChanged(true)
    }

    fun hideCustomView() {
        // The page's onCustomViewHidden leads back to onHideCustomView, which calls this again;
        // the view is cleared first so that second call does nothing.
        val view = customView ?: return
        val callback = customViewCallback
        customView = null
        customViewCallback = null

        val decorView = activity.window.decorView as FrameLayout
        decorView.removeView(view)
        WindowCompat.getInsetsController(activity.window, decorView)
            .show(WindowInsetsCompat.Type.systemBars())
        // The page is told only after the view is removed and the bars are back, so it resumes in
        // the normal layout.
        callback?.onCustomViewHidden()
        onFullscreenStateChanged(false)
    }
}
