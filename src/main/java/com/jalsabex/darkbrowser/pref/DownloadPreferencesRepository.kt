/*
 * Stores each DownloadItem as a JSON string in a Preferences DataStore, with one key per download
 * id. Reads are Flows that emit again on every change to the store. Writes are suspend edits, and
 * DataStore runs them one at a time. updateDownloadItem decodes, transforms and re-encodes inside
 * a single edit. getAllDownloadItems finds items by the key prefix that downloadItemKey builds.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.jalsabex.darkbrowser.download.DownloadItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DownloadPreferencesRepository(context: Context) {
    private val downloadPreferencesDataStore: DataStore<Preferences> = context.downloadPreferencesDataStore

    /**
     * The key is the prefix plus the id, so id 42 gives "download_item_42". getAllDownloadItems
     * depends on this prefix.
     */
    private fun downloadItemKey(downloadId: Long) = stringPreferencesKey("download_item_$downloadId")

    suspend fun saveDownloadItem(downloadItem: DownloadItem) {
        downloadPreferencesDataStore.edit { preferences ->
            val itemJson = Json.encodeToString(downloadItem)
            // Saving an id that is already stored overwrites its JSON.
            preferences[downloadItemKey(downloadItem.downloadId)] = itemJson
        }
    }

    /**
     * Rewrites a stored item with update in one edit; an id no longer stored, for example one
     * deleted meanwhile, stays absent.
     */
    suspend fun updateDownloadItem(downloadId: Long, update: (DownloadItem) -> DownloadItem) {
        downloadPreferencesDataStore.edit { preferences ->
            preferences[downloadItemKey(downloadId)]?.let {
                preferences[downloadItemKey(downloadId)] = Json.encodeToString(update(Json.decodeFromString<DownloadItem>(it)))
            }
        }
    }

    /**
     * Emits null while no item with this id is stored, and a fresh value after each change to the
     * store.
     */
    fun getDownloadItem(downloadId: Long): Flow<DownloadItem?> {
        return downloadPreferencesDataStore.data.map { preferences ->
            preferences[downloadItemKey(downloadId)]?.let { Json.decodeFromString<DownloadItem>(it) }
        }
    }

    fun getAllDownloadItems(): Flow<List<DownloadItem>> {
        return downloadPreferencesDataStore.data.map { preferences ->
            preferences.asMap().filter { it.key.name.startsWith("download_item_") }.mapNotNull {
                val itemJson = it.value as? String
                itemJson?.let { json -> Json.decodeFromString<DownloadItem>(json) }
            }
        }
    }

    suspend fun deleteDownloadItem(downloadId: Long) {
        downloadPreferencesDataStore.edit { preferences ->
            preferences.remove(downloadItemKey(downloadId))
        }
    }

    suspend fun clearAllDownloadItems() {
        // Removes every key in this DataStore, whatever its prefix.
        downloadPreferencesDataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
