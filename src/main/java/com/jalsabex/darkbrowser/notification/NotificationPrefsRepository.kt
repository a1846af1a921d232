/*
 * Persists one boolean, whether the notification permission prompt has been shown, in a
 * Preferences DataStore named notification_prefs; reads arrive as a Flow and writes go through a
 * suspend edit.
 */
package com.jalsabex.darkbrowser.notification

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Context.notificationDataStore by preferencesDataStore(name = "notification_prefs")

class NotificationPrefsRepository(private val context: Context) {
    companion object {
        private val KEY_HAS_ASKED = booleanPreferencesKey("has_asked_notification_permission")
    }

    val hasAskedBefore: Flow<Boolean> = context.notificationDataStore.data
        .map { preferences ->
            preferences[KEY_HAS_ASKED] ?: false
        }

    suspend fun setHasAskedBefore(value: Boolean) {
        context.notificationDataStore.edit { preferences ->
            preferences[KEY_HAS_ASKED] = value
        }
    }
}
