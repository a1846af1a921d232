@file:JvmName("UrlUtilityKt")

package com.jalsabex.darkbrowser.utilities

import android.util.Patterns

/**
 * Checks whether the given [url] is a syntactically valid web URL.
 *
 * Steps:
 * 1. Reject blank strings immediately.
 * 2. If the string doesn't already start with "http://" or "https://", prepend "http://"
 *    so that [android.util.Patterns.WEB_URL] can validate a fully qualified form.
 *
 * @param url The URL string to validate.
 * @return true if the URL is syntactically valid, false otherwise.
 */
fun isValidUrl(url: String): Boolean {
    // Quick reject for empty or whitespace-only input
    if (url.isBlank()) return false
    // Ensure the string includes a scheme so WEB_URL can parse it correctly
    val fullUrl = if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
    // Use the platform’s WEB_URL pattern for basic validation
    return Patterns.WEB_URL.matcher(fullUrl).matches()
}
