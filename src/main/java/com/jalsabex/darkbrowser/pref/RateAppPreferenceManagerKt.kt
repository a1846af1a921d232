/*
 * Declares a preferences DataStore named rate_app_preferences and shares it within this module as
 * a Context extension.
 */
@file:JvmName("RateAppPreferenceManagerKt")

package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val RATE_APP_PREFERENCES = "rate_app_preferences"
internal val Context.rateAppDataStore by preferencesDataStore(
    name = RATE_APP_PREFERENCES,
)
