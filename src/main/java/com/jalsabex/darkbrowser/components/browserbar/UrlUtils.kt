package com.jalsabex.darkbrowser.components.browserbar

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

/**
 * Object for URL utility functions including internet check, domain validation,
 * search/URL resolution, and URL masking.
 */
object UrlUtils {

    // Domain regex to validate domain names
    private val domainPattern: Pattern = Pattern.compile(
        "^(?!-)([a-zA-Z0-9-]{1,63}\\.)+[a-zA-Z]{2,63}$"
    )

    // Regex for valid IPv4 addresses
    private val ipAddressPattern: Pattern = Pattern.compile(
        "^((25[0-5]|2[0-4]\\d|[0-1]?\\d{1,2})\\.){3}(25[0-5]|2[0-4]\\d|[0-1]?\\d{1,2})$"
    )

    // List of common search engine domains to help with search query detection
    private val searchEngineDomains = setOf(
        "google.com", "duckduckgo.com", "bing.com", "yahoo.com", "baidu.com"
    )

    // Data class to hold masked URL result
    data class MaskedUrlResult(
        val maskedText: String,
        val isSearchQuery: Boolean
    )

    /**
     * Input with a path, port or scheme ("example.com/a", "localhost:8080") matches neither
     * pattern, so this returns false for it.
     */
    private fun isDomainOrIP(url: String): Boolean {
        val trimmed = url.trim()
        return domainPattern.matcher(trimmed).matches()
                || ipAddressPattern.matcher(trimmed).matches()
    }

    fun getSearchOrUrl(input: String): String {
        val trimmed = input.trim()
        return when {
            isDomainOrIP(trimmed.split('/', ':', '?', '#')[0]) || trimmed.startsWith("http://") || trimmed.startsWith("https://") -> {
                if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                    trimmed
                } else {
                    "https://$trimmed"
                }
            }

            else -> getSearchUrl(trimmed)
        }
    }

    /** The search page for [query], encoded with UTF-8 so that characters such as & and spaces stay in it. */
    fun getSearchUrl(query: String): String = "https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8")

    /**
     * URL masking function.
     *
     * Handles:
     * - Search queries from major search engines (returning the search query)
     * - Tracking parameters and analytics (removing utm_, ref, etc.)
     * - Normal domain names (preserving them)
     * - Preserves the TLD and domain structure
     *
     * @param url The URL to be masked
     * @return MaskedUrlResult containing the cleaned URL and whether it's a search query
     */
    fun maskUrl(url: String): MaskedUrlResult {
        // Handle special URLs like local files or about pages differently
        if (url.startsWith("file://") || url.startsWith("about:")) return MaskedUrlResult(
            url.lowercase(), false
        )

        try {
            // Try to parse as a standard URL
            val uri = Uri.parse(url)
            var domain = uri.host?.removePrefix("www.") ?: ""
            val path = uri.path?.removePrefix("/") ?: ""
            val query = uri.encodedQuery

            // Parse query parameters manually
            val queryParams = mutableMapOf<String, String>()
            query?.split("&")?.forEach { param ->
                val parts = param.split("=", limit = 2)
                // A parameter with no "=" is kept with an empty value, so "?q" still counts as a
                // search with empty text.
                val key = parts.getOrNull(0) ?: ""
                val value = parts.getOrNull(1) ?: ""
                // A repeated key keeps its last value. A malformed percent escape makes decode
                // throw, and the catch below then returns the whole URL lowercased.
                queryParams[key] = URLDecoder.decode(value, "UTF-8")
            }

            // Check if this is a search engine
            val isSearchEngine = searchEngineDomains.contains(domain)

            // For search engines, try to extract the search query
            if (isSearchEngine) {
                val searchParams = listOf("q", "query", "search")
                for (param in searchParams) {
                    // Keys match here without regard to case, but the general lookup further down
                    // is case-sensitive.
                    val matchKey = queryParams.entries.firstOrNull { it.key.equals(param, ignoreCase = true) }?.key
                    if (matchKey != null) {
                        // The search text is returned in its original case, unlike every other
                        // branch, which lowercases.
                        return MaskedUrlResult(queryParams[matchKey] ?: "", true)
                    }
                }
            }

            // For normal URLs, filter out tracking parameters
            val commonTrackingParams =
                setOf(
                    "utm_source",
                    "utm_medium",
                    "utm_campaign",
                    "ref",
                    "fbclid",
                    "gclid"
                )
            // Only exact, case-sensitive names are removed, so a key such as "utm_term" stays.
            val filteredParams = queryParams.filterKeys {
                key -> key !in commonTrackingParams
            }

            // Build a simplified masked URL
            val searchQuery = listOf("q", "query", "search")
                .firstNotNullOfOrNull { param ->
                    filteredParams[param]
                }

            // A remaining q/query/search parameter wins over the path, so
            // "example.org/find?q=Cats" masks to "example.org/cats".
            val maskedText: String = if (searchQuery != null) {
                domain = "$domain/$searchQuery"
                domain
            } else {
                if (path.isNotEmpty()) {
                    domain = "$domain/$path"
                    domain
                } else {
                    domain
                }
            }
            // Only a search engine's query or a plain URL reaches this point; the scheme, port,
            // fragment and all other query parameters are dropped, so the result is for display
            // only and cannot be loaded again.
            return MaskedUrlResult(maskedText.lowercase(), false)

        } catch (e: Exception) {
            // If parsing fails, return the lowercased URL
            return MaskedUrlResult(url.lowercase(), false)
        }
    }

    /**
     * Checks if the device has an active internet connection.
     *
     * @param context The Context to access the system service (e.g., Activity or Application context).
     * @return True if the device has a validated internet connection, false otherwise.
     */
    fun isInternetAvailable(context: Context): Boolean {
        // Get the ConnectivityManager system service
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false

        // Get the active network
        val network = connectivityManager.activeNetwork ?: return false

        // Get network capabilities for the active network
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        // Check if the network has internet capability and is validated (not just connected)
        // Validated means Android has confirmed actual internet access, not just connectivity
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                // NET_CAPABILITY_VALIDATED indicates Android has verified internet access
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
