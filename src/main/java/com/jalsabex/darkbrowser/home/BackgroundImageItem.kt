/*
 * Renders the gallery-image tile of the background grid as a fixed-size BackgroundItem. Its
 * checked state and tag both come from backgroundImageUri, which is fixed at construction, so a
 * new instance is needed to show a changed image. Clicking opens the image picker. Clearing goes
 * through handleImageSelection, with the current URI passed as the selected one.
 */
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

internal class BackgroundImageItem(
    private val backgroundImageUri: Uri?,
    private val openImagePickerState: State<() -> Unit>,
    private val viewModel: HomeViewModel,
    private val onClearGalleryImageState: State<() -> Unit>,
    private val selectedGradientIndexState: State<Int?>,
) {
    /**
     * The picker callback is held as State and read on each click, so a replaced callback takes
     * effect without recreating the remembered lambda. The tag is the URI's string form, or null
     * when no image is set.
     */
    @Composable
    fun LazyGridItemScope.Content() {
        // Fixed 97dp square; checked while a gallery image is set.
        BackgroundItem(
            modifier = Modifier.size(97.dp),
            checked = backgroundImageUri != null,
            // Reads the picker callback at click time so the latest one is used
            onClick = remember(openImagePickerState) { { openImagePickerState.value() } },
            color = MaterialTheme.extendedColors.dullBG,
            cornerRadius = Constants.ItemCornerRadius,
            tag = backgroundImageUri?.toString(),
            onClear = {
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
