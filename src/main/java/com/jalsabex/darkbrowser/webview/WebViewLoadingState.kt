/*
 * Bundles a WebView with its loading progress, URL and history flags, and the actions that drive
 * it.
 */
package com.jalsabex.darkbrowser.webview

import android.webkit.WebView

/**
 * Every action defaults to a no-op lambda, so calling one before it is supplied does nothing.
 */
data class WebViewLoadingState(
    var webView: WebView? = null,
    var isLoading: Boolean = false,
    var progress: Int = 0,

    // URI-related state
    var currentUrl: String = "",
    var canGoBack: Boolean = false,
    var canGoForward: Boolean = false,

    // Swipe Refresh State
    var isSwipeRefreshing: Boolean = false,

    // Actions
    val loadUrl: ((String) -> Unit) = {},
    val reload: (() -> Unit) = {},
    val goBack: (() -> Unit) = {},
    val goForward: (() -> Unit) = {},
    val stopLoading: (() -> Unit) = {},
)
