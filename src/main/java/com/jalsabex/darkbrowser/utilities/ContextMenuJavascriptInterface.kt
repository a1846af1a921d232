/*
 * Declares the bridge method whose parameters match the call CONTEXT_MENU_JS makes on its page
 * handler; @JavascriptInterface exposes it to page scripts.
 */
package com.jalsabex.darkbrowser.utilities

import android.webkit.JavascriptInterface

interface ContextMenuJavascriptInterface {
    @JavascriptInterface
    fun showContextMenu(type: String, linkUrl: String?, imageUrl: String?, linkText: String?, x: Float, y: Float)
}
