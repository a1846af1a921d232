/*
 * Keeps an on/off flag per extension in the private "extension_prefs" SharedPreferences, one
 * boolean key per name under KEY_PREFIX. Reads and writes build the key the same way, so names
 * must match exactly.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class ExtensionPreferencesManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("extension_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_PREFIX = "extension_enabled_"
    }

    fun isExtensionEnabled(extensionName: String): Boolean {
        return prefs.getBoolean(KEY_PREFIX + extensionName, true) // Default to enabled
    }

    fun setExtensionEnabled(extensionName: String, isEnabled: Boolean) {
        // With its default arguments, the core-ktx edit applies the change asynchronously.
        prefs.edit {
            putBoolean(KEY_PREFIX + extensionName, isEnabled)
        }
    }
}
