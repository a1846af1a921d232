@file:JvmName("HomePreferenceManagerKt")

package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val HOME_PREFERENCES = "home_preferences"

/**
 * Internal, so HomePreferenceManager reaches the home_preferences store through this extension.
 */
internal val Context.homeDataStore: DataStore<Preferences> by preferencesDataStore(
    name = HOME_PREFERENCES
)
