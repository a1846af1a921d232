/*
 * Keeps the state behind a rate-the-app prompt in one Preferences DataStore: first launch time,
 * last dismissal time, dismissal count, and rated and feedback flags. Each read is a Flow mapped
 * from the store's data, so it emits again whenever the store changes. Each write is a suspend
 * function built on edit, so callers must run it inside a coroutine.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RateAppPreferenceManager(context: Context) {
    /**
     * Every getter and setter of this instance goes through this single store.
     */
    private val rateAppDataStore: DataStore<Preferences> = context.rateAppDataStore

    // Keys for preferences
    private val firstLaunchTimeKey = longPreferencesKey("first_launch_time")
    private val lastDismissedTimeKey = longPreferencesKey("last_dismissed_time")
    private val dismissalCountKey = longPreferencesKey("dismissal_count")
    private val ratedAppKey = booleanPreferencesKey("rated_app")

    private val feedbackSubmittedKey = booleanPreferencesKey("feedback_submitted")

    // Get first launch time
    val firstLaunchTime: Flow<Long?>
        get() = rateAppDataStore.data.map { it[firstLaunchTimeKey] }

    /**
     * Overwrites any stored value; nothing here checks whether a first launch time was already
     * saved.
     */
    suspend fun setFirstLaunchTime(time: Long) {
        rateAppDataStore.edit { it[firstLaunchTimeKey] = time }
    }

    // Get last dismissed time
    val lastDismissedTime: Flow<Long?>
        get() = rateAppDataStore.data.map { it[lastDismissedTimeKey] }

    suspend fun setLastDismissedTime(time: Long) {
        rateAppDataStore.edit { it[lastDismissedTimeKey] = time }
    }

    // Get dismissal count
    val dismissalCount: Flow<Long>
        get() = rateAppDataStore.data.map { it[dismissalCountKey] ?: 0L }

    suspend fun incrementDismissalCount() {
        // edit runs the read and the write as one transaction, so overlapping increments are not
        // lost; absent becomes 1, and 2 becomes 3.
        rateAppDataStore.edit { preferences ->
            val currentCount = preferences[dismissalCountKey] ?: 0L
            preferences[dismissalCountKey] = currentCount + 1L
        }
    }

    // Get rated app status
    val ratedApp: Flow<Boolean>
        get() = rateAppDataStore.data.map { it[ratedAppKey] ?: false }

    suspend fun setRatedApp(rated: Boolean) {
        rateAppDataStore.edit { it[ratedAppKey] = rated }
    }

    suspend fun setFeedbackSubmitted(submitted: Boolean) {
        rateAppDataStore.edit { it[feedbackSubmittedKey] = submitted }
    }


}
