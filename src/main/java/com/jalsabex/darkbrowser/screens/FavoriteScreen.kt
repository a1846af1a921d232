/*
 * Shows the saved favorite sites. It reads the favorites view model's state flows, builds filter
 * counts and a filtered list, and hands them with callbacks to the bottom bar, the content list
 * and an item bottom sheet. Every user action goes back through a model method, so the screen
 * keeps only remembered values built from that state, plus the sheet state. The sheet depends on
 * two model values, showBottomSheetFavorite and selectedSiteId, which the add, long-press and
 * dismiss callbacks always set as a pair. Sort and select modes bypass the category filter, so the
 * full list is shown.
 */
package com.jalsabex.darkbrowser.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.download.FilterCard
import com.jalsabex.darkbrowser.favorites.FavoriteItemBottomSheet
import com.jalsabex.darkbrowser.favorites.FavoriteScreenBottomBar
import com.jalsabex.darkbrowser.favorites.FavoriteScreenContent
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.utilities.gradientBackground
import com.jalsabex.darkbrowser.viewmodel.FavoritesViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import org.koin.compose.viewmodel.koinViewModel

/**
 * Passed to the bottom sheet whenever selectedSiteId is null or matches no current favorite, for
 * example after the add button clears the id.
 */
val emptySite = FavoriteSite(
    id = "",
    title = "",
    iconResId = R.drawable.icon_globe,
    url = "",
    isHomeFavorite = false
)

/**
 * The model comes from Koin unless a caller supplies one, and tabViewModel is used only to open a
 * tapped site in a new tab.
 */
@Composable
fun FavoriteScreen(
    navController: NavHostController,
    tabViewModel: TabViewModel,
    isDarkTheme: Boolean,
    model: FavoritesViewModel = koinViewModel()
) {
    val favoriteSites by model.favoriteSites.collectAsState()
    // initialSites is read as a plain property, not collected, so a change to it alone does not
    // trigger recomposition here.
    val initialSites = model.initialSites
    val selectedSiteId by model.selectedSiteId.collectAsState()
    val checkedFavoriteSites by model.checkedFavoriteSites.collectAsState()
    val isSortFavoritesMode by model.isSortFavoritesMode.collectAsState()
    val isSelectMode by model.isSelectMode.collectAsState()
    val selectedFilter by model.selectedFilter.collectAsState()
    val showBottomSheetFavorite by model.showBottomSheetFavorite.collectAsState()
    // Created outside the key block below, so the same sheet state is kept when the selected site
    // changes.
    val bottomSheetState = rememberModalBottomSheetState()

    // Fails composition with an IllegalStateException unless the host is a ComponentActivity,
    // because addTabAndOpen needs the activity.
    val activity =
        LocalActivity.current as? ComponentActivity
            ?: error(
                "LocalActivity.current is null or not a ComponentActivity, " +
                    "is FavoriteScreen composable hosted in a ComponentActivity context?"
            )

    val hasFavorites = favoriteSites.isNotEmpty()

    // Recomputed only when the id or the list changes; if the selected site has been removed from
    // the list, the lookup falls back to emptySite.
    val selectedSite = remember(selectedSiteId, favoriteSites) {
        if (selectedSiteId != null) {
            favoriteSites.firstOrNull { it.id == selectedSiteId } ?: emptySite
        } else {
            emptySite
        }
    }

    // Passes the inverse of isDarkTheme, so a dark theme gets isDark = false.
    SetStatusBarColor(isDark = !isDarkTheme)

    if (showBottomSheetFavorite) {
        // Keying on the site restarts the sheet's composition when a different site value is
        // selected, so state held inside it for the previous site is dropped.
        key(selectedSite) {
            FavoriteItemBottomSheet(
                favoriteSite = selectedSite,
                sheetState = bottomSheetState,
                onDismiss = {
                    model.setShowBottomSheetFavorite(false)
                    model.setSelectedSiteId(null)
                },
                onDelete = { selectedSiteId?.let { id -> model.deleteFavoriteSite(id) } },
                onSave = { id, site -> model.updateFavoriteSite(id, site) },
                initialSites = initialSites
            )
        }
    }

    // The transparent container lets the gradient modifier show behind the content. The bottom bar
    // gets the full list size, not the filtered size, and its add action opens the sheet with a
    // null id. The sheet's onDelete does nothing while the id is null.
    Scaffold(
        modifier = Modifier
            .gradientBackground(),

        bottomBar = {
            FavoriteScreenBottomBar(
                navController = navController,
                clearAllFavorites = { model.clearAllFavorites() },
                deleteSelectedFavorites = { model.deleteSelectedFavorites() },
                hasFavorites = hasFavorites,
                onAddFavoriteClick = {
                    model.setShowBottomSheetFavorite(true)
                    model.setSelectedSiteId(null)
                },
                isSortFavoritesMode = isSortFavoritesMode,
                onSortFavoritesModeChange = { model.setSortFavoritesMode(it) },
                onSaveSortFavorites = { model.saveSortFavorites() },
                isSelectMode = isSelectMode,
                onSelectModeChange = { model.setSelectMode(it) },
                checkedFavoriteSites = checkedFavoriteSites,
                totalFavoritesCount = favoriteSites.size
            )
        },

        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Every site is either home or not, so allCount always equals homeCount plus
                // othersCount.
                val allCount = favoriteSites.size
                val homeCount = favoriteSites.count { it.isHomeFavorite }
                val othersCount = favoriteSites.count { !it.isHomeFavorite }

                // Build filter counts list — only include options with more than 0 items
                val filterCounts = remember(favoriteSites) {
                    // Keyed only on favoriteSites, since all three counts come from that list.
                    // Example: five sites with two home favorites gives [ALL 5, HOME 2, OTHERS 3],
                    // while three sites that are all home favorites gives [ALL 3, HOME 3].
                    buildList {
                        if (allCount > 0) add(FavoriteFilter.ALL to allCount)
                        if (homeCount > 0) add(FavoriteFilter.HOME to homeCount)
                        if (othersCount > 0) add(FavoriteFilter.OTHERS to othersCount)
                    }
                }

                // ALL is missing only when the list is empty, so the filter row is hidden exactly
                // when there are no favorites.
                if (filterCounts.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(top = 30.dp)
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The card for a category that has zero items is not drawn, so if
                        // selectedFilter points at such a category, no card shows as selected.
                        filterCounts.forEach { (filter, count) ->
                            FilterCard(
                                title = when (filter) {
                                    FavoriteFilter.ALL    -> "All"
                                    FavoriteFilter.HOME   -> "Home"
                                    FavoriteFilter.OTHERS -> "Others"
                                },
                                count = count,
                                isSelected = selectedFilter == filter,
                                onClick = { model.setSelectedFilter(filter) }
                            )
                        }
                    }
                }

                // Filter favorites based on selected category
                val filteredFavorites = remember(favoriteSites, selectedFilter, isSortFavoritesMode, isSelectMode) {
                    // The full list is kept in these modes so that reordering and checking work on
                    // every site, which matches the totalFavoritesCount given to the bottom bar.
                    if (isSortFavoritesMode || isSelectMode) {
                        // Don't filter during sort/select operations
                        favoriteSites
                    } else {
                        when (selectedFilter) {
                            FavoriteFilter.ALL    -> favoriteSites
                            FavoriteFilter.HOME   -> favoriteSites.filter { it.isHomeFavorite }
                            FavoriteFilter.OTHERS -> favoriteSites.filter { !it.isHomeFavorite }
                        }
                    }
                }

                // Empty either when there are no favorites at all, or when the chosen category has
                // none, for example HOME selected with no home favorites.
                val showEmpty = filteredFavorites.isEmpty()

                if (showEmpty) {
                    EmptyFavoritesState()
                } else {
                    // Use the filter that was applied to filteredFavorites
                    val filterUsed = if (isSortFavoritesMode || isSelectMode) {
                        FavoriteFilter.ALL
                    } else {
                        selectedFilter
                    }
                    
                    // filterUsed follows the same condition as the filtering above, so the content
                    // is told ALL whenever it receives the unfiltered list.
                    FavoriteScreenContent(
                        modifier = Modifier.fillMaxWidth(),
                        favoriteSites = filteredFavorites,
                        hasFavorites = hasFavorites,
                        isSortFavoritesMode = isSortFavoritesMode,
                        isSelectMode = isSelectMode,
                        onFavoriteSiteCheckedChanged = { site, isChecked ->
                            model.onFavoriteSiteCheckedChanged(site, isChecked)
                        },
                        checkedFavoriteSites = checkedFavoriteSites,
                        onItemClick = { url ->
                            tabViewModel.addTabAndOpen(navController, activity, url)
                        },
                        onItemLongClick = { favoriteSite ->
                            if (!isSortFavoritesMode && !isSelectMode) {
                                // A long press opens the sheet for that site only in normal mode,
                                // so long presses made while sorting or selecting never open it.
                                model.setSelectedSiteId(favoriteSite.id)
                                model.setShowBottomSheetFavorite(true)
                            }
                        },
                        selectedFilter = filterUsed
                    )
                }
            }
        },
        containerColor = Color.Transparent,
    )
}

/**
 * Shows a centered icon and a message, both in onSurface at 20 percent opacity, inside 48dp of
 * padding. It is used when the filtered list is empty.
 */
@Composable
fun EmptyFavoritesState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = CustomIcons.empty(),
            contentDescription = "No Favorites",
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = "No favorites to show!",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
            textAlign = TextAlign.Center
        )
    }
}
