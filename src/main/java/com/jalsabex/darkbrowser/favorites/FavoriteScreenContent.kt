/*
 * Shows the favorites as one scrolling column with a home section and an other section, or a
 * placeholder message when there is nothing to list. Sites are first narrowed by the selected
 * filter, except in sort or select mode, where the full list is kept. The result is then split by
 * isHomeFavorite into the two sections. Each row passes check changes and long clicks to the
 * caller, but plain clicks send the site's url only outside sort and select mode. The caller owns
 * which sites are checked, through checkedFavoriteSites.
 */
package com.jalsabex.darkbrowser.favorites

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.screens.FavoriteFilter
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import com.jalsabex.darkbrowser.widgets.MAX_VISIBLE_ITEMS

@Composable
fun FavoriteScreenContent(
    modifier: Modifier = Modifier,
    favoriteSites: List<FavoriteSite>,
    hasFavorites: Boolean,
    isSortFavoritesMode: Boolean,
    isSelectMode: Boolean,
    onFavoriteSiteCheckedChanged: (FavoriteSite, Boolean) -> Unit,
    checkedFavoriteSites: List<FavoriteSite>,
    onItemClick: (String) -> Unit,
    onItemLongClick: (FavoriteSite) -> Unit,
    selectedFilter: FavoriteFilter
) {
    // Keyed on the four inputs, so filtering reruns only when one of them changes. In sort or
    // select mode the filter is ignored so every site stays reachable. For example, with filter
    // HOME and sites A (home) and B (other), the result is [A] normally but [A, B] in select mode.
    val filteredFavoriteSites = remember(favoriteSites, selectedFilter, isSortFavoritesMode, isSelectMode) {
        if (isSortFavoritesMode || isSelectMode) {
            favoriteSites
        } else {
            when (selectedFilter) {
                FavoriteFilter.HOME -> favoriteSites.filter { it.isHomeFavorite }
                FavoriteFilter.OTHERS -> favoriteSites.filter { !it.isHomeFavorite }
                FavoriteFilter.ALL -> favoriteSites
            }
        }
    }
    Surface(
        modifier = modifier.fillMaxSize(),
        color = Color.Transparent
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 2.dp)
        ) {
            // hasFavorites comes from the caller, separate from the list. If it is true but the
            // filter leaves no sites, neither header passes its check, so the column stays blank
            // instead of showing this text.
            if (!hasFavorites && !isSortFavoritesMode && !isSelectMode) {
                item {
                    Text(
                        text = "No favorites added.",
                        style = MaterialTheme.typography.labelLarge,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            } else { // there are favorites, or sorting/selection is active.
                // Only the first 8 home favorites are shown, except in sort and select mode, which
                // list every home favorite so each one can be checked.
                val homeFavorites = filteredFavoriteSites.filter { it.isHomeFavorite }
                    .let { if (isSortFavoritesMode || isSelectMode) it else it.take(MAX_VISIBLE_ITEMS) }
                // Unlike the home list, other favorites are never cut to MAX_VISIBLE_ITEMS.
                val otherFavorites = filteredFavoriteSites.filter { !it.isHomeFavorite }

                // In normal mode with filter OTHERS, the earlier filtering already empties this
                // list. The isNotEmpty check keeps a header from appearing above zero rows.
                if ((selectedFilter == FavoriteFilter.ALL || selectedFilter == FavoriteFilter.HOME || isSortFavoritesMode || isSelectMode) && homeFavorites.isNotEmpty()) {
                    item {
                        Text(
                            text = "Home Favorites",
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    // Rows are keyed by id so Compose keeps each row's state with the same site
                    // when the order changes. Both sections share one LazyColumn, so ids must be
                    // unique across them, since Compose rejects duplicate keys. isChecked uses
                    // contains, which depends on how FavoriteSite defines equality.
                    items(
                        homeFavorites,
                        key = { it.id }
                    ) { favoriteSite ->
                        FavoriteItemComposable(
                            favoriteSite = favoriteSite,
                            modifier = Modifier.padding(vertical = 8.dp),
                            isSortingMode = isSortFavoritesMode || isSelectMode,
                            onCheckedChange = { onFavoriteSiteCheckedChanged(favoriteSite, it) },
                            isChecked = checkedFavoriteSites.contains(favoriteSite),
                            onItemClick = {
                                if (!isSortFavoritesMode && !isSelectMode) {
                                    // In sort or select mode, taps are dropped here so tapping a
                                    // row while arranging or checking does not open the site.
                                    onItemClick(favoriteSite.url)
                                }
                            },
                            onItemLongClick = { onItemLongClick(favoriteSite) }
                        )
                    }
                }

                // Same rule as the home section, but for OTHERS, and it shows the uncapped list.
                if ((selectedFilter == FavoriteFilter.ALL || selectedFilter == FavoriteFilter.OTHERS || isSortFavoritesMode || isSelectMode) && otherFavorites.isNotEmpty()) {
                    item {
                        Text(
                            text = "Other Favorites",
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    // Same id keys as the home rows. The shared click guard, check state and
                    // long-click forwarding apply here as well.
                    items(
                        otherFavorites,
                        key = { it.id }
                    ) { favoriteSite ->
                        FavoriteItemComposable(
                            favoriteSite = favoriteSite,
                            modifier = Modifier.padding(vertical = 8.dp),
                            isSortingMode = isSortFavoritesMode || isSelectMode,
                            onCheckedChange = { onFavoriteSiteCheckedChanged(favoriteSite, it) },
                            isChecked = checkedFavoriteSites.contains(favoriteSite),
                            onItemClick = {
                                if (!isSortFavoritesMode && !isSelectMode) {
                                    // Only the url reaches the caller, not the FavoriteSite
                                    // itself.
                                    onItemClick(favoriteSite.url)
                                }
                            },
                            onItemLongClick = { onItemLongClick(favoriteSite) }
                        )
                    }
                }
            }
        }
    }
}
