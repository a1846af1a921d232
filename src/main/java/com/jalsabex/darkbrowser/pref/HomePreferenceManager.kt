/*
 * Stores home-screen appearance settings in a preferences DataStore: the chosen background source,
 * blur and image toggles, a gradient index, and which home sections are shown. Every setter goes
 * through executeHomeEdit, which blocks the caller until the DataStore edit finishes. Getters
 * return Flows mapped from the store's data, and each one applies its own default when its key is
 * absent. The three image sources (a picked URI, an asset name and a generated image URI) are kept
 * apart: writing one removes the other two and the gradient index in the same edit.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import android.net.Uri

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class HomePreferenceManager(context: Context) {

    private val homeDataStore = context.homeDataStore


    /**
     * These strings are the identifiers under which values are persisted, so renaming one leaves
     * values saved under the old name unread.
     */
    private val backgroundImageUriKey = stringPreferencesKey("background_image_uri")
    private val assetImageNameKey = stringPreferencesKey("asset_image_name")
    private val backgroundBlurEnabledKey = booleanPreferencesKey("background_blur_enabled")
    private val backgroundImageEnabledKey = booleanPreferencesKey("background_image_enabled")
    /**
     * The gradient index is stored as a string, so getSelectedGradientIndex has to parse it back
     * to an Int.
     */
    private val selectedGradientIndexKey = stringPreferencesKey("selected_gradient_index")
    private val generatedImageUriKey = stringPreferencesKey("generated_image_uri")

    private val privacyReportSectionEnabledKey = booleanPreferencesKey("privacy_report_section_enabled")
    private val favoritesSectionEnabledKey = booleanPreferencesKey("favorites_section_enabled")
    private val devSupportSectionEnabledKey = booleanPreferencesKey("dev_support_section_enabled")

    /**
     * A null Uri becomes a null string, which removes only the picked-image key and leaves any
     * asset or generated image in place.
     */
    fun setBackgroundImageUri(uri: Uri?) {
        setBackgroundImageUriString(uri?.toString())
    }

    private fun setBackgroundImageUriString(uriString: String?) {
        executeHomeEdit { preferences ->
            if (uriString != null) {
                preferences[backgroundImageUriKey] = uriString
                preferences.remove(assetImageNameKey)
                preferences.remove(generatedImageUriKey)
                preferences.remove(selectedGradientIndexKey)
            } else {
                preferences.remove(backgroundImageUriKey)
            }
        }
    }

    fun getBackgroundImageUri(): Flow<String?> = homeDataStore.data.map { it[backgroundImageUriKey] }

    fun setAssetImageName(name: String?) {
        executeHomeEdit { preferences ->
            if (name != null) {
                preferences[assetImageNameKey] = name
                preferences.remove(backgroundImageUriKey)
                preferences.remove(generatedImageUriKey)
                preferences.remove(selectedGradientIndexKey)
            } else {
                preferences.remove(assetImageNameKey)
            }
        }
    }

    fun getAssetImageName(): Flow<String?> = homeDataStore.data.map { it[assetImageNameKey] }

    fun setGeneratedImageUri(uriString: String?) {
        executeHomeEdit { preferences ->
            if (uriString != null) {
                preferences[generatedImageUriKey] = uriString
                preferences.remove(backgroundImageUriKey)
                preferences.remove(assetImageNameKey)
                preferences.remove(selectedGradientIndexKey)
            } else {
                preferences.remove(generatedImageUriKey)
            }
        }
    }

    fun getGeneratedImageUri(): Flow<String?> = homeDataStore.data.map { it[generatedImageUriKey] }

    fun setBackgroundBlurEnabled(enabled: Boolean) {
        executeHomeEdit { preferences ->
            preferences[backgroundBlurEnabledKey] = enabled
        }
    }

    /**
     * Defaults differ by key: blur and the three section toggles read as true when they were never
     * written, while the background image toggle reads as false.
     */
    fun isBackgroundBlurEnabled(): Flow<Boolean> = homeDataStore.data.map { it[backgroundBlurEnabledKey] ?: true }

    fun setBackgroundImageEnabled(enabled: Boolean) {
        executeHomeEdit { preferences ->
            preferences[backgroundImageEnabledKey] = enabled
        }
    }

    fun isBackgroundImageEnabled(): Flow<Boolean> = homeDataStore.data.map { it[backgroundImageEnabledKey] ?: false }

    fun setFavoritesSectionEnabled(enabled: Boolean) {
        executeHomeEdit { preferences ->
            preferences[favoritesSectionEnabledKey] = enabled
        }
    }

    fun setPrivacyReportSectionEnabled(enabled: Boolean) {
        executeHomeEdit { preferences ->
            preferences[privacyReportSectionEnabledKey] = enabled
        }
    }

    fun setDevSupportSectionEnabled(enabled: Boolean) {
        executeHomeEdit { preferences ->
            preferences[devSupportSectionEnabledKey] = enabled
        }
    }

    fun isPrivacyReportSectionEnabled(): Flow<Boolean> = homeDataStore.data.map { it[privacyReportSectionEnabledKey] ?: true }

    fun isFavoritesSectionEnabled(): Flow<Boolean> = homeDataStore.data.map { it[favoritesSectionEnabledKey] ?: true }

    fun isDevSupportSectionEnabled(): Flow<Boolean> = homeDataStore.data.map { it[devSupportSectionEnabledKey] ?: true }

    /**
     * Writing a gradient index leaves the image keys untouched. Only the three image setters clear
     * the gradient.
     */
    fun setSelectedGradientIndex(index: Int?) {
        executeHomeEdit { preferences ->
            if (index != null) {
                preferences[selectedGradientIndexKey] = index.toString()
            } else {
                preferences.remove(selectedGradientIndexKey)
            }
        }
    }

    /**
     * For example, a stored "3" yields 3, while an absent key or a non-numeric value such as "x"
     * yields null.
     */
    fun getSelectedGradientIndex(): Flow<Int?> = homeDataStore.data.map {
        it[selectedGradientIndexKey]?.toIntOrNull()
    }

    /**
     * runBlocking holds the calling thread until DataStore has applied the transform, so each
     * setter returns only after its edit completes.
     */
    private fun executeHomeEdit(action: suspend (MutablePreferences) -> Unit) {
        runBlocking {
            homeDataStore.edit(action)
        }
    }
}
