/*
 * Declares the tab_screen_preferences DataStore that TabPreferenceManager reads and writes,
 * exposed as an internal Context extension.
 */
@file:JvmName("TabPreferenceManagerKt")

package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val TAB_SCREEN_PREFERENCES = "tab_screen_preferences"
internal val Context.tabScreenDataStore by preferencesDataStore(
    name = TAB_SCREEN_PREFERENCES,
)
