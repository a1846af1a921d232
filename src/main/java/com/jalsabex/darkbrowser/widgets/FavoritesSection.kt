/*
 * Draws the home-screen Favorites card. It keeps only sites flagged as home favorites, caps them
 * at MAX_VISIBLE_ITEMS and splits them into rows of MAX_ITEMS_PER_ROW. FavoritesSection owns that
 * selection and the card layout, and it hands each chunk to FavoriteRow. FavoriteRow lays the
 * items out in equal-width slots and forwards clicks and long clicks to the caller's callbacks.
 */
package com.jalsabex.darkbrowser.widgets

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.favorites.FavoriteItem
import com.jalsabex.darkbrowser.utilities.homeSectionBG

/**
 * Items and padding spacers share this one width, so each slot in a row is equally wide and
 * SpaceEvenly puts columns at the same x positions in every row.
 */
private val ITEM_WIDTH = 80.dp

/**
 * Expects at most MAX_ITEMS_PER_ROW sites. The click lambdas are remembered, keyed on the callback
 * and the site, so FavoriteItem gets the same lambda instances across recompositions until either
 * key changes.
 */
@Composable
fun FavoriteRow(
    sites: List<FavoriteSite>,
    onFavoriteLongClick: (FavoriteSite) -> Unit,
    loadUrlFromHome: (String) -> Unit,
    initialSites: List<FavoriteSite>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        sites.forEach { site ->
            FavoriteItem(
                title = site.title,
                modifier = Modifier.width(ITEM_WIDTH),
                onLongClick = remember(onFavoriteLongClick, site) { { onFavoriteLongClick(site) } },
                onClick = remember(loadUrlFromHome, site) { { loadUrlFromHome(site.url) } },
                site = site,
                initialSites = initialSites
            )
        }
        // Fill short rows with empty slots so items keep their column positions
        repeat(MAX_ITEMS_PER_ROW - sites.size) {
            // Example: a row of 3 sites gets 4 - 3 = 1 spacer, so the last item stays in the third
            // column instead of spreading out.
            Spacer(modifier = Modifier.width(ITEM_WIDTH))
        }
    }
}

/**
 * Receives the full favorites list and decides which sites appear; the blur and image flags only
 * reach homeSectionBG to choose the card background.
 */
@Composable
fun FavoritesSection(
    favoriteSites: List<FavoriteSite>,
    onFavoriteLongClick: (FavoriteSite) -> Unit,
    initialSites: List<FavoriteSite>,
    loadUrlFromHome: (String) -> Unit,
    isBackgroundBlurEnabled: Boolean,
    isBackgroundImageEnabled: Boolean
) {
    Surface(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .homeSectionBG(isBackgroundImageEnabled, isBackgroundBlurEnabled),
        color = Color.Transparent
    ) {
        Column(
            modifier = Modifier.padding(vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Favorites",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(5.dp))

            // Order matters: filtering first means the cap counts only home favorites. For
            // example, 10 flagged sites are cut to 8 and form two rows of 4, while 5 form a row of
            // 4 and a row of 1.
            val filteredFavorites = favoriteSites.filter { it.isHomeFavorite }
            val limitedFavorites = if (filteredFavorites.size >= MAX_VISIBLE_ITEMS) {
                filteredFavorites.take(
                    MAX_VISIBLE_ITEMS
                )
            } else {
                filteredFavorites
            }
            val rows = limitedFavorites.chunked(MAX_ITEMS_PER_ROW)

            val scrollState = rememberScrollState()
            // Vertical scrolling is attached only when there are more than two rows;
            // animateContentSize is applied in both cases, so changes in row count animate the
            // height.
            val modifierForRows = if (rows.size > 2) {
                Modifier
                    .verticalScroll(scrollState)
                    .animateContentSize()
            } else {
                Modifier.animateContentSize()
            }

            Column(
                modifier = modifierForRows,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                rows.forEach { row ->
                    FavoriteRow(row, onFavoriteLongClick, loadUrlFromHome, initialSites)
                }
            }
        }
    }
}

/**
 * Internal, so other code in the module can read the same cap.
 */
internal const val MAX_VISIBLE_ITEMS = 8
private const val MAX_ITEMS_PER_ROW = 4
