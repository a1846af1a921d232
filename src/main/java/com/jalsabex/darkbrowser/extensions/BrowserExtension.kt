/*
 * Immutable record of one extension: URL patterns it applies to, optional script and style text,
 * an enabled flag defaulting to true, plus optional metadata.
 */
package com.jalsabex.darkbrowser.extensions

data class BrowserExtension(
    val name: String,
    val version: String,
    val description: String? = null,
    val matchUrls: List<String>,
    val js: String? = null,
    val css: String? = null,
    val enabled: Boolean = true,
    val iconPath: String? = null,
    val remoteDetailsUrl: String? = null,
    val resolvedVersion: String? = null,
    val resolvedDescription: String? = null,
    val authorName: String? = null
)
