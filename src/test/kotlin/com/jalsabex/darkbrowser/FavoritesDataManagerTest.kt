/*
 * Runs FavoritesDataManager on the real preference store under Robolectric, so seeding, writes and
 * the check against seeding twice all go through storage.
 */
package com.jalsabex.darkbrowser

import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.pref.FavoritesPreferencesManager
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesDataManagerTest {
    @Test
    fun seedsDefaultsOnceThenStoresAddedAndHomeChanges() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val manager = FavoritesDataManager(context)
        // Waits up to 5 s for the first non-empty list, so the read does not race the seeding.
        val seeded = withTimeout(5000) { manager.favoriteSitesFlow.first { it.isNotEmpty() } }
        assertEquals(manager.initialFavoriteSites, seeded)
        assertEquals(listOf("id2", "id3", "id4", "id7"), seeded.filter { it.isHomeFavorite }.map { it.id })

        manager.addFavoriteSite(FavoriteSite("new", "Example", R.drawable.icon_globe, "https://example.com/"))
        manager.updateFavoriteSiteHomeStatus("id1", true)
        // A separate FavoritesPreferencesManager reads storage directly, which shows the add and
        // the home flag were written and not only emitted.
        val stored = FavoritesPreferencesManager(context).favoriteSitesFlow.first()
        assertEquals("https://example.com/", stored.last().url)
        assertTrue(stored.first { it.id == "id1" }.isHomeFavorite)

        // a second manager finds the store initialised and does not seed again
        manager.clearAllFavorites()
        FavoritesDataManager(context)
        // Gives the second manager 300 ms to seed if it were going to; the empty list afterwards
        // shows it did not.
        Thread.sleep(300)
        assertEquals(emptyList<FavoriteSite>(), manager.favoriteSitesFlow.first())
    }
}
