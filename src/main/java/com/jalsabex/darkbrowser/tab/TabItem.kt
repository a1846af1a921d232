/*
 * Renders one browser tab as a card: a rounded, clickable preview and, beneath it, a one-line
 * caption with a favicon. The preview shows the tab's cached snapshot image when it can be loaded,
 * or a tinted placeholder otherwise, with a close button over its top-right corner. The snapshot
 * is read from the app cache directory using the tab's snapshot filename. The caption and the
 * placeholder icon depend on the tab view model's home-state flow. Card clicks pass the tab data
 * to onTabClick and the close button calls onClose, while isSelected and isBlurred only change how
 * the card is drawn.
 */
package com.jalsabex.darkbrowser.tab

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalsabex.darkbrowser.components.browserbar.UrlUtils
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.overlayBackground
import java.io.File

/**
 * TabItem displays a single tab card in the grid.
 * It shows the tab's cached snapshot (if any) and, below it, the favicon and
 * the masked URL from the tab's URL field (or "Home" on the home page).
 */
@Composable
fun TabItem(
    tabData: TabData,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onTabClick: (TabData) -> Unit,
    isBlurred: Boolean,
    isSelected: Boolean
) {
    // wrapContentHeight lets the card's aspect ratio plus the caption row decide the item's height
    // inside the grid cell.
    Column(
        modifier = modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This outer box only carries the shadow, using the same 17dp corners as the inner clip so
        // the shadow follows the rounded card and is not cut off by that clip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .shadow(
                    elevation = 10.dp,
                    shape = RoundedCornerShape(17.dp)
                )
        ) {
            // The border comes from layering: the first clip and background paint the whole 17dp
            // shape in the ring colour, the padding insets, and the 16dp clip with the surface
            // background covers all but the edge. A selected tab gets a 2dp ring in the selected
            // colour, and any other tab gets a 1dp ring of the disabled colour at half alpha.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.73913043478260869565217391304348f) // Portrait orientation
                    .clip(RoundedCornerShape(17.dp))
                    .clickable { onTabClick(tabData) }
                    .then(
                        if (isSelected) Modifier.background(MaterialTheme.extendedColors.isSelected)
                        else Modifier.background(MaterialTheme.extendedColors.disabled.copy(alpha = 0.5f))
                    )
                    .padding(if (isSelected) 2.dp else 1.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surface)
            ) {
                // The context is read here because composition locals can only be read in
                // composable scope, not inside the produceState coroutine below.
                val context = LocalContext.current
                // Starts as null, so the placeholder shows until loading finishes. Keyed on the
                // filename, so it reloads only when the name changes, not when a file with the
                // same name is rewritten.
                val snapshotBitmap by produceState<ImageBitmap?>(
                    initialValue = null,
                    tabData.snapshotFilename
                ) {
                    // The result is null when there is no filename, when no such file exists in
                    // cacheDir, when decodeFile returns null, or when decoding throws; a thrown
                    // exception is printed and swallowed.
                    val filename = tabData.snapshotFilename
                    value = if (filename != null) {
                        val file = File(context.cacheDir, filename)
                        if (file.exists()) {
                            try {
                                BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }

                // snapshotBitmap is a delegated property, so Kotlin cannot smart-cast it after
                // this check, hence the !! below.
                if (snapshotBitmap != null) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // FillWidth keeps the aspect ratio with the default centre alignment, so a
                        // snapshot taller than the card is cropped equally top and bottom by the
                        // card clip.
                        Image(
                            bitmap = snapshotBitmap!!,
                            contentDescription = "Tab Snapshot",
                            modifier = Modifier
                                .fillMaxSize()
                                .then(if (isBlurred) Modifier.blur(10.dp, 10.dp) else Modifier),
                            // Scale the image to fill the card's width.
                            contentScale = ContentScale.FillWidth
                        )
                        // When blurred, a half-alpha layer of the default extended colour is drawn
                        // over the blurred image, dimming it.
                        if (isBlurred) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(MaterialTheme.extendedColors.default.copy(alpha = 0.5f))
                                    .blur(10.dp, 10.dp)
                            )
                        }
                        // Drawn after the blur layer, so when both flags are set the selection
                        // overlay sits on top.
                        if (isSelected) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .overlayBackground()
                            )
                        }
                    }
                } else {
                    // This placeholder covers both a tab with no usable snapshot and the moment
                    // before the load completes.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                MaterialTheme.extendedColors.searchBgHome.copy(
                                    alpha = 0.8f
                                )
                            )
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Show the app icon for tabs that are on the home page.
                            val isHomeState =
                                tabData.browseScreenViewModel.isHomeStateActive.collectAsState()
                                    .value
                            // Only home-state tabs get the app icon; other tabs without a snapshot
                            // show just the tinted box. Color.Unspecified keeps the icon's own
                            // colours.
                            if (isHomeState) {
                                Icon(
                                    painter = CustomIcons.appIconOnly(),
                                    contentDescription = "App Icon",
                                    modifier = Modifier.size(48.dp),
                                    tint = Color.Unspecified
                                )
                            }
                        }
                    }
                }
                // Declared last in this Box, so it draws above the snapshot and every overlay. The
                // white tint is the same in every theme.
                IconButton(
                    onClick = onClose,
                    content = {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Close Tab",
                            tint = Color.White
                        )
                    },
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }
        }
        // Observe the home state flow to determine whether to display "Home" or the URL.
        val isHomeState = tabData.browseScreenViewModel.isHomeStateActive.collectAsState().value
        // For example, when the home state is true the caption reads "Home" whatever the URL field
        // holds; otherwise it shows the maskedText produced by UrlUtils.maskUrl.
        val urlText = tabData.browseScreenViewModel.urlFieldValue.text
        val displayText =
            if (isHomeState) "Home" else UrlUtils.maskUrl(urlText).maskedText

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When a favicon URL exists, Coil loads it asynchronously; otherwise the home icon
            // stands in. Both are 12dp, so the row keeps the same height either way.
            val faviconUrl = tabData.faviconUrl
            if (faviconUrl != null) {
                AsyncImage(
                    model = faviconUrl,
                    contentDescription = "Favicon",
                    modifier = Modifier.size(12.dp)
                )
            } else {
                Icon(
                    painter = CustomIcons.home(),
                    contentDescription = "Default Favicon",
                    modifier = Modifier.size(12.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            // A single line with an ellipsis keeps long masked URLs from growing the caption; the
            // 8dp end padding keeps the text off the row's right edge.
            Text(
                text = displayText,
                modifier = Modifier.padding(end = 8.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
