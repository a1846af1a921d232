/*
 * Optional project metadata fetched remotely; any field may be null.
 */
package com.jalsabex.darkbrowser.extensions

internal data class RemoteDetails(
    val version: String?,
    val description: String?,
    val author: String?
)
