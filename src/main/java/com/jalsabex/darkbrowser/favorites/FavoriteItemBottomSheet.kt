package com.jalsabex.darkbrowser.favorites

import android.util.Patterns
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.customs.createPlaceholderFavicon
import com.jalsabex.darkbrowser.home.HardcodedFavicons
import com.jalsabex.darkbrowser.menu.FavoriteEditorUI
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.utilities.fetchFavicon
import com.jalsabex.darkbrowser.widgets.FavoriteSite

@Composable
fun FavoriteItemBottomSheet(
    favoriteSite: FavoriteSite,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onSave: (originalFavoriteId: String?, editedFavorite: FavoriteSite) -> Unit,
    initialSites: List<FavoriteSite>,
) {
    // remember has no key, so these fields are seeded from favoriteSite once and keep their text
    // if the sheet recomposes with a different favoriteSite.
    var editableTitle by remember { mutableStateOf(favoriteSite.title) }
    var editableUrl by remember { mutableStateOf(favoriteSite.url) }
    var faviconBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    val context = LocalContext.current
    var isFaviconFetchError by remember { mutableStateOf(false) }

    // An empty id marks the add case: Remove is hidden, the button reads "Add", and onSave
    // receives null as the original id.
    val isAddNewFavorite = favoriteSite.id.isEmpty()

    // Matches on the original URL, not the edited one; such sites never trigger a network favicon
    // fetch.
    val isInitialSite = initialSites.any { it.url == favoriteSite.url }

    // Recomputed on every recomposition from the edited URL; a non-null id skips the fetch and
    // decides whether the saved record keeps its icon.
    val iconResId = HardcodedFavicons.getIconResIdForUrl(editableUrl)

    val backgroundColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val textColor = MaterialTheme.extendedColors.inverseSimple
    // Turned into ARGB Ints so they can serve as effect keys and be passed to the placeholder
    // drawer; a theme change restarts the effect.
    val backgroundArgb = backgroundColor.toArgb()
    val textArgb = textColor.toArgb()

    // editableTitle is a key, so every title keystroke restarts the effect and refetches when the
    // URL qualifies; a key change cancels the running coroutine before the new one starts.
    LaunchedEffect(editableUrl, backgroundArgb, textArgb, editableTitle) {
        // Cleared at the start of each run so a failure for an earlier URL does not carry over.
        isFaviconFetchError = false
        // Only absolute http/https URLs are fetched; typing "example.com" keeps the placeholder
        // until a scheme is present.
        if (iconResId == null && !isInitialSite && editableUrl.isNotBlank() &&
            (editableUrl.startsWith("http://") || editableUrl.startsWith("https://"))
        ) {
            val fetchedBitmap = fetchFavicon(context, editableUrl)
            if (fetchedBitmap == null) {
                isFaviconFetchError = true
            }
            // When the fetch returns null, the placeholder is drawn from the title, or "?" when
            // the title is blank.
            faviconBitmap = fetchedBitmap ?: createPlaceholderFavicon(
                text = editableTitle.ifBlank { "?" },
                bgColor = backgroundArgb,
                textColor = textArgb
            )
        } else {
            faviconBitmap = createPlaceholderFavicon(
                text = editableTitle.ifBlank { "?" },
                bgColor = backgroundArgb,
                textColor = textArgb
            )
        }
    }

    val bottomSheetShape = RoundedCornerShape(
        topStart = Constants.BottomSheetCornerRadius,
        topEnd = Constants.BottomSheetCornerRadius
    )
    val containerColor = MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.99f)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = bottomSheetShape,
        containerColor = containerColor,
        tonalElevation = 8.dp,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Edits flow back through these callbacks into the state above, which in turn changes
            // the effect keys.
            FavoriteEditorUI(
                title = editableTitle,
                onTitleChange = { editableTitle = it },
                url = editableUrl,
                onUrlChange = { editableUrl = it },
                bitmap = faviconBitmap,
                hardcodedIconResId = iconResId,
                fallbackIconResId = R.drawable.icon_globe
            )
            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Remove button
                if (!isAddNewFavorite) {
                    // Calls onDelete directly without onDismiss, so closing the sheet after
                    // removal is up to the caller.
                    CustomButton(
                        text = "Remove",
                        onClick = onDelete,
                        modifier = Modifier
                            .width(IntrinsicSize.Min)
                            .padding(end = 8.dp)
                            .clip(RoundedCornerShape(Constants.ButtonCornerRadius)),
                        positive = false
                    )
                }
                if (!isAddNewFavorite) {
                    Spacer(modifier = Modifier.width(8.dp)) // Spacer only if needed
                }

                // Add/Save button
                CustomButton(
                    text = if (isAddNewFavorite) "Add" else "Save",
                    onClick = {
                        if (editableTitle.isBlank()) {
                            // The checks return early, so only the first failing rule shows a
                            // toast and the sheet stays open.
                            Toast.makeText(context, "Title is required", Toast.LENGTH_SHORT).show()
                            return@CustomButton
                        }
                        if (editableUrl.isBlank()) {
                            Toast.makeText(context, "URL is required", Toast.LENGTH_SHORT).show()
                            return@CustomButton
                        }
                        if (!isValidUrl(editableUrl)) {
                            Toast.makeText(context, "Please enter a valid URL", Toast.LENGTH_SHORT).show()
                            return@CustomButton
                        }
                        var urlToSave = editableUrl
                        if (!urlToSave.startsWith("http://") && !urlToSave.startsWith("https://") && urlToSave.isNotBlank()) {
                            urlToSave = "https://$urlToSave"
                        }

                        val finalFavorite = FavoriteSite(
                            id = favoriteSite.id,
                            title = editableTitle,
                            iconResId = if (iconResId != null) favoriteSite.iconResId else 0,
                            url = urlToSave,
                            isHomeFavorite = favoriteSite.isHomeFavorite
                        )

                        onSave(if (isAddNewFavorite) null else favoriteSite.id, finalFavorite)
                        onDismiss()
                    },
                    modifier = Modifier
                        .width(IntrinsicSize.Min)
                        .clip(RoundedCornerShape(Constants.ButtonCornerRadius)),
                    positive = true
                )
            }
            Spacer(modifier = Modifier.height(16.dp)) // Bottom padding for the sheet content
        }
    }
}

private fun isValidUrl(url: String): Boolean {
    if (url.isBlank()) return false
    val processedUrl =
        if (!url.startsWith("http://") && !url.startsWith("https://")) "http://$url" else url
    return Patterns.WEB_URL.matcher(processedUrl).matches()
}
