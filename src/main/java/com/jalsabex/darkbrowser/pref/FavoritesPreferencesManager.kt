/*
 * Persists the user's favorite sites as one JSON string in a preferences DataStore, alongside a
 * boolean flag marking whether favorites were set up. Writes go through suspend edits, and readers
 * observe changes through flows mapped from the same store data, so each save re-emits the decoded
 * list.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The delegate yields a single store per file name, so every manager instance built from any
 * Context reads and writes the same data.
 */
private val Context.favoritesDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "favorites"
)

class FavoritesPreferencesManager(context: Context) {

    private val dataStore = context.favoritesDataStore

    private val favoriteSitesKey = stringPreferencesKey("favorite_sites")
    private val initializedKey = booleanPreferencesKey("favorites_initialized")

    // Stored JSON that is missing or fails to parse yields an empty list
    val favoriteSitesFlow: Flow<List<FavoriteSite>> = dataStore.data.map { preferences ->
        val sitesJson = preferences[favoriteSitesKey]
        if (sitesJson != null) {
            try {
                Json.decodeFromString<List<FavoriteSite>>(sitesJson)
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    suspend fun saveFavoriteSites(favorites: List<FavoriteSite>) {
        // The whole list is encoded and stored under one key, replacing the previous list rather
        // than merging into it.
        val sitesJson = Json.encodeToString(favorites)
        dataStore.edit { preferences ->
            preferences[favoriteSitesKey] = sitesJson
        }
    }

    fun isInitialized(): Flow<Boolean> {
        // Reads false until setInitialized has stored a value.
        return dataStore.data.map { preferences ->
            preferences[initializedKey] ?: false
        }
    }

    suspend fun setInitialized(initialized: Boolean) {
        dataStore.edit { preferences ->
            preferences[initializedKey] = initialized
        }
    }
}
