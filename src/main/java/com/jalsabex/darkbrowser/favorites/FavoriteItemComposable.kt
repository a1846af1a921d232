/*
 * Renders one favorite site as a tappable row: a 50dp icon tile, then the title and URL cut to one
 * line each, then a checkbox that appears only in sorting mode. The icon is picked in three tiers.
 * A bundled drawable from HardcodedFavicons comes first. Next is a bitmap in remembered state,
 * which a LaunchedEffect fills with either a fetched favicon or a generated placeholder. A globe
 * icon shows while that state is still null. Taps, long presses and checkbox changes all go to
 * caller callbacks, and the row keeps no selection state of its own.
 */
package com.jalsabex.darkbrowser.favorites

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomCheckbox
import com.jalsabex.darkbrowser.customs.createPlaceholderFavicon
import com.jalsabex.darkbrowser.home.HardcodedFavicons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.fetchFavicon
import com.jalsabex.darkbrowser.widgets.FavoriteSite

/**
 * isChecked and onCheckedChange only take effect when isSortingMode is true, because the checkbox
 * is composed only in that mode.
 */
@Composable
fun FavoriteItemComposable(
    favoriteSite: FavoriteSite,
    modifier: Modifier = Modifier,
    isSortingMode: Boolean = false,
    isChecked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    onItemClick: () -> Unit,
    onItemLongClick: () -> Unit = {}
) {
    // Starts as null, so the globe icon shows until the effect below assigns a bitmap; remember
    // keeps the value across recompositions but not after the item leaves composition.
    val faviconBitmap: MutableState<ImageBitmap?> = remember { mutableStateOf(null) }
    val context = LocalContext.current
    // Reset to false at the start of every effect run and set true only when fetchFavicon returns
    // null.
    val isFaviconFetchError = remember { mutableStateOf(false) }
    // Looked up from the URL on every recomposition; a non-null id wins over any bitmap in the
    // when below.
    val hardcodedIconResId = HardcodedFavicons.getIconResIdForUrl(favoriteSite.url)

    // Both colors are turned into ARGB ints so they can key the effect and feed
    // createPlaceholderFavicon; after a theme change these values differ, so the effect relaunches
    // and the placeholder is redrawn in the new colors.
    val faviconBackgroundColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f).toArgb()
    val faviconTextColor = MaterialTheme.extendedColors.inverseSimple.toArgb()

    // A change to the URL or either color cancels the running coroutine and starts a new one, so a
    // slow fetch for an old URL cannot store its result over the new site's bitmap.
    LaunchedEffect(favoriteSite.url, faviconBackgroundColor, faviconTextColor) {
        isFaviconFetchError.value = false

        if (hardcodedIconResId != null || favoriteSite.url.isBlank() || (!favoriteSite.url.startsWith("http://") && !favoriteSite.url.startsWith("https://"))) {
            faviconBitmap.value = createPlaceholderFavicon(
                text = favoriteSite.title,
                bgColor = faviconBackgroundColor,
                textColor = faviconTextColor
            )
            return@LaunchedEffect
        }

        // Runs inside the effect's coroutine, and a null result is treated as failure.
        val fetchedFavicon = fetchFavicon(context, favoriteSite.url)
        if (fetchedFavicon == null) {
            isFaviconFetchError.value = true
        }
        // Either way the state ends up non-null, so once a network URL finishes the globe fallback
        // is no longer shown.
        faviconBitmap.value = fetchedFavicon ?: createPlaceholderFavicon(
            text = favoriteSite.title,
            bgColor = faviconBackgroundColor,
            textColor = faviconTextColor
        )
    }

    // The row background is the home sheet color at 40% alpha, clipped to 20dp corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .pointerInput(favoriteSite, isSortingMode) {
                // Keyed so the handlers are rebuilt with the current site and mode. A long press
                // consumes the gesture, so onItemClick does not also fire for the same touch.
                detectTapGestures(
                    onLongPress = { onItemLongClick() },
                    onTap = { onItemClick() }
                )
            },
        color = MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 0.4f),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A fixed 50x50 tile with no elevation; its 20dp end padding keeps it apart from the
            // text.
            Card(
                modifier = Modifier
                    .padding(end = 20.dp)
                    .width(50.dp)
                    .height(50.dp),
                shape = RoundedCornerShape(15.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(15.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // A fully transparent surface whose only job is to clip the icon to 12dp
                    // corners.
                    Surface(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp)),
                        color = MaterialTheme.colorScheme.surface.copy(alpha = 0f)

                    ) {
                        // Branch order sets priority: bundled drawable, then loaded bitmap, then
                        // globe.
                        when {
                            hardcodedIconResId != null -> {
                                Icon(
                                    painter = painterResource(id = hardcodedIconResId),
                                    contentDescription = favoriteSite.title,
                                    modifier = Modifier
                                        .padding(11.dp)
                                        .size(28.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            faviconBitmap.value != null -> {
                                Image(
                                    bitmap = faviconBitmap.value!!,
                                    contentDescription = favoriteSite.title,
                                    modifier = Modifier
                                        .padding(10.dp)
                                        .size(38.dp)
                                        .clip(RoundedCornerShape(3.dp)),
                                )
                            }
                            else -> {
                                Icon(
                                    painter = painterResource(R.drawable.icon_globe),
                                    contentDescription = favoriteSite.title,
                                    modifier = Modifier
                                        .padding(13.dp)
                                        .size(28.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
            // weight(1f) gives the text the leftover width, so long titles and URLs are ellipsized
            // instead of pushing the trailing checkbox or spacer off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = favoriteSite.title,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = tightTypography.labelLarge
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = favoriteSite.url,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = tightTypography.labelSmall
                )
            }

            // In sorting mode the checkbox is shown; otherwise an empty 24dp box reserves space at
            // the end of the row.
            if (isSortingMode) {
                CustomCheckbox(
                    checked = isChecked,
                    onCheckedChange = onCheckedChange,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            } else {
                Box(modifier = Modifier.width(24.dp)) // Placeholder to keep alignment
            }
        }
    }
}
