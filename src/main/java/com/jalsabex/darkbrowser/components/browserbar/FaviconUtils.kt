/*
 * Derives a favicon URL from a page URL's scheme and host.
 */
package com.jalsabex.darkbrowser.components.browserbar

import android.net.Uri
import android.util.Log

object FaviconUtils {

    fun getFaviconUrl(urlString: String?): String? {
        if (urlString.isNullOrEmpty()) return null

        return try {
            val uri = Uri.parse(urlString)
            uri.host?.let { host -> "${uri.scheme}://$host/favicon.ico" }
        } catch (e: Exception) {
            Log.e("FaviconUtils", "Error creating URI or getting favicon URL", e)
            null
        }
    }
}
