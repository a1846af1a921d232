/*
 * Immutable snapshot of privacy options, with its only option off by default.
 */
package com.jalsabex.darkbrowser.pref

data class PrivacySettings(
    val clearDownloadsOnExit: Boolean = false,
)
