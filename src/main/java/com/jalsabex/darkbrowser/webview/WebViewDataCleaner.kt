package com.jalsabex.darkbrowser.webview

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

/**
 * Wipes what browsing left behind: cookies, cache, history, form data and web storage.
 */
fun WebView.clearWebViewData() {
    CookieManager.getInstance().apply {
        removeAllCookies(null)
        // removeAllCookies runs asynchronously; flush writes the store to disk.
        flush()
    }
    // Passing true also empties the disk cache.
    clearCache(true)
    clearHistory()
    clearFormData()
    WebStorage.getInstance().deleteAllData()
}

/**
 * Both functions would compile to the same static clearWebViewData(WebView), so the JVM name must
 * differ.
 */
@JvmName("clearWebViewDataOf")
fun clearWebViewData(webView: WebView) = webView.clearWebViewData()
