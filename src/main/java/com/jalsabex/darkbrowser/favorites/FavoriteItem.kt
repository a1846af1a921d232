/*
 * Renders one favorite-site tile: a 50 dp rounded card with an icon, above a single-line centered
 * label, and the whole column detects both tap and long press. The icon is picked in a fixed
 * order. A drawable from HardcodedFavicons comes first, then a bitmap held in local state, then a
 * globe drawable. A LaunchedEffect fills that bitmap. It draws a text placeholder for hardcoded
 * sites, sites that match an entry of initialSites by URL, and URLs that are not http or https.
 * For http or https URLs it fetches the favicon and falls back to the placeholder when the fetch
 * returns null.
 */
package com.jalsabex.darkbrowser.favorites

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.createPlaceholderFavicon
import com.jalsabex.darkbrowser.home.HardcodedFavicons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.fetchFavicon
import com.jalsabex.darkbrowser.widgets.FavoriteSite

@Composable
fun FavoriteItem(
    title: String,
    modifier: Modifier = Modifier,
    onLongClick: () -> Unit,
    onClick: () -> Unit = {},
    site: FavoriteSite,
    initialSites: List<FavoriteSite>
) {
    // The whole cell, icon and label, is one gesture target. pointerInput is keyed on Unit, so the
    // detector is not restarted on recomposition; it calls the latest onClick and onLongClick.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    Column(
        modifier = modifier
            .padding(4.dp)
            .pointerInput(Unit) {
                detectTapGestures(
                    onLongPress = { currentOnLongClick() },
                    onTap = { currentOnClick() }
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fixed 50 by 50 dp card with a 12 dp corner radius. The Box and Surface inside clip to
        // the same radius, so the icon is cut to the card's rounded outline.
        Card(
            modifier = Modifier
                .width(50.dp)
                .height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The Surface is fully transparent (alpha 0), so the Card's surface colour shows
                // through behind the icon.
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(12.dp)),
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0f)
                ) {
                    // The bitmap starts as null, so the globe icon in the else branch shows until
                    // the effect assigns something. The remember has no key, so when the URL
                    // changes, the previous bitmap stays on screen until the restarted effect
                    // replaces it.
                    val favicon = remember {
                        mutableStateOf<ImageBitmap?>(null)
                    }

                    val context = LocalContext.current
                    val isNoInternet = remember {
                        mutableStateOf(false)
                    }

                    // Both colours are turned into ARGB ints and used as effect keys. A theme
                    // change that alters either colour restarts the effect, which redraws the
                    // placeholder in the new colours.
                    val placeholderBackgroundColor = MaterialTheme.colorScheme.surfaceVariant
                        .copy(alpha = 0.5f)
                    val placeholderTextColor = MaterialTheme.extendedColors.inverseSimple

                    // This is an exact string match on url. Any site whose URL equals an entry of
                    // initialSites gets a placeholder and is never fetched over the network.
                    val isDefaultFavorite = initialSites.any { it.url == site.url }
                    val hardcodedIconResId = HardcodedFavicons.getIconResIdForUrl(site.url)

                    // The keys are the URL and the two colour ints. site.title is not a key, so
                    // changing only the title does not redraw an existing placeholder. The
                    // effect's coroutine is cancelled when a key changes or the tile leaves
                    // composition.
                    LaunchedEffect(
                        site.url,
                        placeholderBackgroundColor.toArgb(),
                        placeholderTextColor.toArgb()
                    ) {
                        // The flag is cleared at every restart, so a failed fetch for an earlier
                        // URL does not carry over to the new one.
                        isNoInternet.value = false

                        // A placeholder is built here even when a hardcoded drawable exists. The
                        // when below checks hardcodedIconResId first, though, so in that case the
                        // bitmap is not shown.
                        if (
                            hardcodedIconResId != null ||
                            isDefaultFavorite
                        ) {
                            favicon.value = createPlaceholderFavicon(
                                text = site.title,
                                bgColor = placeholderBackgroundColor.toArgb(),
                                textColor = placeholderTextColor.toArgb()
                            )
                            // Returning early here skips the URL check and the network fetch
                            // entirely.
                            return@LaunchedEffect
                        }

                        if (
                            site.url.isNotBlank() &&
                            (site.url.startsWith("http://") || site.url.startsWith("https://"))
                        ) {
                            val fetchedFaviconResult = fetchFavicon(context, site.url)

                            // A null result is the only failure signal the effect reads. It sets
                            // the no-internet flag, and the next line then uses the placeholder
                            // instead.
                            if (fetchedFaviconResult == null) {
                                isNoInternet.value = true
                            }
                            favicon.value = fetchedFaviconResult ?: createPlaceholderFavicon(
                                text = site.title,
                                bgColor = placeholderBackgroundColor.toArgb(),
                                textColor = placeholderTextColor.toArgb()
                            )
                        } else {
                            favicon.value = createPlaceholderFavicon(
                                text = site.title,
                                bgColor = placeholderBackgroundColor.toArgb(),
                                textColor = placeholderTextColor.toArgb()
                            )
                        }
                    }

                    when {
                        // The branch order sets the priority: hardcoded drawable, then the loaded
                        // bitmap, then the globe.
                        hardcodedIconResId != null -> {
                            // The hardcoded icon is tinted with onSurfaceVariant, so the drawable
                            // takes its colour from the theme rather than keeping its own colours.
                            Icon(
                                painter = painterResource(id = hardcodedIconResId),
                                contentDescription = title,
                                modifier = Modifier
                                    .padding(11.dp)
                                    .size(28.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }

                        favicon.value != null -> {
                            // Unlike the two drawable branches, the bitmap is drawn untinted, so
                            // the favicon or placeholder keeps its own colours, with a slight 3 dp
                            // corner clip.
                            Image(
                                bitmap = favicon.value!!,
                                contentDescription = title,
                                modifier = Modifier
                                    .padding(11.dp)
                                    .size(38.dp)
                                    .clip(RoundedCornerShape(3.dp))
                            )
                        }

                        else -> {
                            // The globe only appears while favicon is still null, that is, before
                            // the effect's first assignment for this tile.
                            Icon(
                                painter = painterResource(id = R.drawable.icon_globe),
                                contentDescription = title,
                                modifier = Modifier
                                    .padding(13.dp)
                                    .size(28.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The label is limited to one line at 11 sp and ends with an ellipsis when it overflows.
        // The 12 dp horizontal padding narrows the space available to it within the column's
        // width.
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = tightTypography.bodySmall.copy(fontSize = 11.sp)
        )
    }
}
