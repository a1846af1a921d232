package com.jalsabex.darkbrowser.webview

/**
 * Represents the type of context menu to be displayed.
 *
 * The application uses this enum to determine which set of options
 * should be presented to the user when a long press is detected on a WebView.
 */
enum class ContextMenuType {
    /**
     * Indicates a context menu for a hyperlink.
     *
     * This type is used when the user long-presses on a link within the WebView.
     */
    LINK,
    /**
     * Indicates a context menu for an image.
     *
     * This type is used when the user long-presses on an image within the WebView.
     */
    IMAGE,
    /**
     * Indicates that no context menu should be shown.
     *
     * This is the default state.
     */
    NONE
}
