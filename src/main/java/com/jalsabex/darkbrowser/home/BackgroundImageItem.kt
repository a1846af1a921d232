package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.Constants

/**
 * Callbacks and selected index come in as State, so clicks use the values current at click time,
 * not those from construction.
 */
private class BackgroundImageItem(
    private val backgroundImageUri: Uri?,
    private val openImagePickerState: State<() -> Unit>,
    private val viewModel: HomeViewModel,
    private val onClearGalleryImageState: State<() -> Unit>,
    private val selectedGradientIndexState: State<Int>,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        // Fixed 97dp square; isColor is null because this tile shows the gallery image, not a
        // colour.
        BackgroundItem(
            modifier = Modifier.size(97.dp),
            isColor = null,
            isGallery = backgroundImageUri != null,
            // Reads the picker callback at click time so the latest one is used
            onClick = remember(openImagePickerState) { { openImagePickerState.value() } },
            itemColor = MaterialTheme.extendedColors.dullBG,
            cornerRadius = Constants.ItemCornerRadius,
            imageUri = backgroundImageUri?.toString(),
            onLongClick = {
                handleImageSelection(
                    viewModel = viewModel,
                    backgroundImageUri = backgroundImageUri,
                    selectedUri = backgroundImageUri,
                    onClearGalleryImageState = onClearGalleryImageState,
                    selectedGradientIndexState = selectedGradientIndexState,
                )
            },
        )
    }
}
