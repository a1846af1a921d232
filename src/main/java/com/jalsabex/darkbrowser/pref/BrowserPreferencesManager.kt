package com.jalsabex.darkbrowser.pref

/**
 * The user agents the WebView takes in mobile and in desktop mode.
 */
class BrowserPreferencesManager {
    /**
     * Desktop mode sends a desktop Linux Chrome string so sites serve their desktop layout.
     */
    fun getDefaultDesktopUserAgent(): String =
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

    /**
     * A fixed string; it does not follow the device's Android or WebView version.
     */
    fun getDefaultMobileUserAgent(): String =
        "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
}
