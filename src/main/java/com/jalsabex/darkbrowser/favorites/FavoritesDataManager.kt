/*
 * Keeps the user's favorite sites in a preferences store and exposes them as a flow. Each edit
 * reads the current list once from that flow, builds a changed list and writes the whole list
 * back. On construction, a coroutine on the IO dispatcher seeds a default list if the store's
 * initialized flag is false.
 */
package com.jalsabex.darkbrowser.favorites

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.pref.FavoritesPreferencesManager
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class FavoritesDataManager(context: Context) {
    private val preferences = FavoritesPreferencesManager(context)

    /**
     * Every edit below takes the first value from this flow, so it works on a snapshot and
     * replaces the stored list wholesale.
     */
    val favoriteSitesFlow: Flow<List<FavoriteSite>> = preferences.favoriteSitesFlow

    /**
     * These defaults are written at first use, and four of them start as home favorites.
     */
    val initialFavoriteSites = listOf(
        FavoriteSite("id1", "DuckGo", R.drawable.icon_duckduckgo, "https://duckduckgo.com/"),
        FavoriteSite("id2", "Amazon", R.drawable.icon_amazon, "https://www.amazon.com/", isHomeFavorite = true),
        FavoriteSite("id3", "GitHub", R.drawable.icon_github, "https://github.com/", isHomeFavorite = true),
        FavoriteSite("id4", "Google", R.drawable.icon_google, "https://google.com/", isHomeFavorite = true),
        FavoriteSite("id5", "Netflix", R.drawable.icon_netflix, "https://www.netflix.com/"),
        FavoriteSite("id6", "Spotify", R.drawable.icon_spotify, "https://open.spotify.com/"),
        FavoriteSite("id7", "Reddit", R.drawable.icon_reddit, "https://www.reddit.com/", isHomeFavorite = true),
        FavoriteSite("id8", "Wikipedia", R.drawable.icon_wiki, "https://www.wikipedia.org/"),
        FavoriteSite("id9", "LinkedIn", R.drawable.icon_linkedin, "https://www.linkedin.com/")
    )

    private val initializedKey: Preferences.Key<Boolean> = booleanPreferencesKey("favorites_initialized")

    private val applicationScope = CoroutineScope(Dispatchers.IO)

    init {
        // Seed the default favorites the first time the store is used
        applicationScope.launch {
            val isInitialized = preferences.isInitialized().first()
            // The defaults are saved before the flag is set, so the flag turns true only after the
            // list is stored.
            if (!isInitialized) {
                preferences.saveFavoriteSites(initialFavoriteSites)
                preferences.setInitialized(true)
            }
        }
    }

    suspend fun addFavoriteSite(newFavoriteSite: FavoriteSite) {
        // The new site is appended without an id check, so a repeated id is stored twice.
        val currentSites = favoriteSitesFlow.first()
        val newSites = currentSites + newFavoriteSite
        preferences.saveFavoriteSites(newSites)
    }

    suspend fun updateFavoriteSite(originalSite: FavoriteSite, updatedSite: FavoriteSite) {
        val currentSites = favoriteSitesFlow.first().toMutableList()
        // Sites are matched by id, and updatedSite may carry a new id. With no match, index is -1
        // and nothing is saved.
        val index = currentSites.indexOfFirst { it.id == originalSite.id }
        if (index != -1) {
            currentSites[index] = updatedSite
            preferences.saveFavoriteSites(currentSites)
        }
    }

    suspend fun updateFavoriteSiteHomeStatus(siteId: String, isHome: Boolean) {
        val currentSites = favoriteSitesFlow.first().toMutableList()
        val index = currentSites.indexOfFirst { it.id == siteId }
        if (index != -1) {
            // copy keeps every other field.
            currentSites[index] = currentSites[index].copy(isHomeFavorite = isHome)
            preferences.saveFavoriteSites(currentSites)
        }
    }

    suspend fun deleteFavoriteSite(siteToDelete: FavoriteSite) {
        val currentSites = favoriteSitesFlow.first()
            .filterNot { it.id == siteToDelete.id }
        preferences.saveFavoriteSites(currentSites)
    }

    suspend fun clearAllFavorites() {
        // The initialized flag is left as it is, so the defaults are not seeded again.
        preferences.saveFavoriteSites(emptyList())
    }
}
