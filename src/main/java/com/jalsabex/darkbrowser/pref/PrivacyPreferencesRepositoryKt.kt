/*
 * Declares a preferences DataStore named privacy_preferences and reaches it from any Context
 * through an internal extension property.
 */
@file:JvmName("PrivacyPreferencesRepositoryKt")

package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val PRIVACY_PREFERENCES = "privacy_preferences"

internal val Context.privacyPreferencesDataStore by preferencesDataStore(
    name = PRIVACY_PREFERENCES,
)
