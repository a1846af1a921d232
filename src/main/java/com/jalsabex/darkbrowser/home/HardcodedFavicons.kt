/*
 * Maps a page URL to a bundled drawable icon for a small set of sites. The URL is reduced to its
 * host, lowercased, passed through the alias table and then looked up in the icon table. A URL
 * that fails to parse, or whose host is not listed, yields null.
 */
package com.jalsabex.darkbrowser.home

import com.jalsabex.darkbrowser.R
import java.net.URI
import java.net.URISyntaxException

object HardcodedFavicons {
    /**
     * Subdomains need their own key. For example, mail.google.com gets the Gmail icon and does not
     * fall back to google.com.
     */
    private val hardcodedIcons: Map<String, Int> = mapOf(
        "google.com" to R.drawable.icon_google,
        "chat.openai.com" to R.drawable.icon_chatgpt,
        "youtube.com" to R.drawable.icon_play,
        "wikipedia.org" to R.drawable.icon_wiki,
        "duckduckgo.com" to R.drawable.icon_duckduckgo,
        "twitter.com" to R.drawable.icon_twitter,
        "x.com" to R.drawable.icon_twitter,
        "facebook.com" to R.drawable.icon_fb,
        "fb.com" to R.drawable.icon_fb,
        "instagram.com" to R.drawable.icon_insta,
        "linkedin.com" to R.drawable.icon_linkedin,
        "baidu.com" to R.drawable.icon_baidu,
        "amazon.com" to R.drawable.icon_amazon,
        "whatsapp.com" to R.drawable.icon_whatsapp,
        "tiktok.com" to R.drawable.icon_tiktok,
        "reddit.com" to R.drawable.icon_reddit,
        "netflix.com" to R.drawable.icon_netflix,
        "twitch.tv" to R.drawable.icon_twitch,
        "spotify.com" to R.drawable.icon_spotify,
        "github.com" to R.drawable.icon_github,
        "mail.google.com" to R.drawable.icon_gmail
    ).mapKeys { it.key.lowercase() }

    /**
     * x.com has both an alias and an icon entry, and both reach the same drawable.
     * open.spotify.com resolves to spotify.com.
     */
    private val domainAliases: Map<String, String> = mapOf(
        "x.com" to "twitter.com",
        "twitch.com" to "twitch.tv",
        "open.spotify.com" to "spotify.com"
    ).mapKeys { it.key.lowercase() }.mapValues { it.value.lowercase() }

    fun getIconResIdForUrl(url: String): Int? {
        val domain = extractDomain(url) ?: return null
        val normalizedDomain = domain.lowercase()
        // A host with no alias is looked up unchanged.
        val targetDomain = domainAliases[normalizedDomain] ?: normalizedDomain
        return hardcodedIcons[targetDomain]
    }

    private fun extractDomain(url: String): String? {
        var fixedUrl = url
        // Without a scheme, java.net.URI reads "youtube.com/watch" as a path with no host. After
        // the prefix is added, the host is youtube.com.
        if (!fixedUrl.startsWith("http://") && !fixedUrl.startsWith("https://")) {
            fixedUrl = "http://$fixedUrl"
        }
        try {
            // host is null when the authority is not a valid server name, so the safe call yields
            // null.
            val host = URI(fixedUrl).host
            return host?.removePrefix("www.")
        } catch (e: URISyntaxException) {
            return null
        }
    }
}
