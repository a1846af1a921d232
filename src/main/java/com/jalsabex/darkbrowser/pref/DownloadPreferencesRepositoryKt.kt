/*
 * Declares the Preferences DataStore named "download_preferences", which
 * DownloadPreferencesRepository reaches through this Context extension.
 */
@file:JvmName("DownloadPreferencesRepositoryKt")

package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val DOWNLOAD_PREFERENCES = "download_preferences"
internal val Context.downloadPreferencesDataStore by preferencesDataStore(name = DOWNLOAD_PREFERENCES)
