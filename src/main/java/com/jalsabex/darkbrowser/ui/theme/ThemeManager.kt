/*
 * Stores one dark-mode flag in a private SharedPreferences file, which the load method reads back
 * as true until a value has been saved.
 */
package com.jalsabex.darkbrowser.ui.theme

import android.content.Context

object ThemeManager {
    private const val PREFS_NAME = "AppThemePrefs"
    private const val KEY_DARK_MODE = "darkMode"

    fun saveDarkModeState(context: Context, isDarkMode: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        with(prefs.edit()) {
            putBoolean(KEY_DARK_MODE, isDarkMode)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load right afterwards already sees the new value.
            apply()
        }
    }

    fun loadDarkModeState(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_DARK_MODE, true) // Default to dark mode
    }
}
