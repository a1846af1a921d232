/*
 * Carries a context menu's type, URLs, link text and position; the defaults describe no menu.
 */
package com.jalsabex.darkbrowser.webview

data class ContextMenuData(
    val type: ContextMenuType = ContextMenuType.NONE,
    val linkUrl: String? = null,
    val imageUrl: String? = null,
    val linkText: String? = null,
    val x: Float = 0f,
    val y: Float = 0f
)
