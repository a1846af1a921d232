/*
 * Stores whether tab blurring is on in the tab-screen DataStore. setTabBlurEnabled writes the flag
 * inside a suspending edit transaction, and isTabBlurEnabled maps each stored snapshot to the
 * flag.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TabPreferenceManager(context: Context) {
    private val tabScreenDataStore = context.tabScreenDataStore
    private val tabBlurEnabledKey = booleanPreferencesKey("tab_blur_enabled")

    suspend fun setTabBlurEnabled(enabled: Boolean) {
        tabScreenDataStore.edit { it[tabBlurEnabledKey] = enabled }
    }

    fun isTabBlurEnabled(): Flow<Boolean> {
        return tabScreenDataStore.data.map {
            // A key that has never been set reads as false.
            it[tabBlurEnabledKey] ?: false
        }
    }
}
