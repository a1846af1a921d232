/*
 * Exposes the clear-downloads-on-exit privacy option as a stream of PrivacySettings read from the
 * privacy DataStore. A suspending setter writes the option back through a DataStore edit.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PrivacyPreferencesRepository(context: Context) {
    private val privacyPreferencesDataStore = context.privacyPreferencesDataStore

    private val clearDownloadsOnExitKey = booleanPreferencesKey("clear_downloads_on_exit")

    val privacySettingsFlow: Flow<PrivacySettings> = privacyPreferencesDataStore.data.map {
        PrivacySettings(
            clearDownloadsOnExit = it[clearDownloadsOnExitKey] ?: false
        )
    }

    suspend fun setClearDownloadsOnExit(enabled: Boolean) {
        privacyPreferencesDataStore.edit { it[clearDownloadsOnExitKey] = enabled }
    }
}
