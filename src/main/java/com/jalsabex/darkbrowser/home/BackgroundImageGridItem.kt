package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.utilities.Constants

/**
 * Grid item content for one gradient cell, invoked from a LazyGrid item lambda with the cell
 * index (Compose does not run a class handed over as the composable lambda itself).
 */
class BackgroundImageGridItem(
    private val items: List<Int>,
    private val gradientBackgrounds: List<GradientBackground>,
    private val selectedGradientIndexState: State<Int?>,
    private val viewModel: HomeViewModel,
    private val backgroundImageUri: Uri?,
    private val onClearGalleryImageState: State<() -> Unit>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The grid index maps through items to a gradient index; that value, not the grid
        // position, drives selection and the gradientBackgrounds lookup, so every entry must be a
        // valid gradientBackgrounds index.
        val gradientIndex = items[index]
        BackgroundItem(
            modifier = Modifier.size(97.dp),
            checked = selectedGradientIndexState.value == gradientIndex,
            onClick = BackgroundImageSelectionAction(
                index = gradientIndex,
                viewModel = viewModel,
                backgroundImageUri = backgroundImageUri,
                onClearGalleryImageState = onClearGalleryImageState,
                selectedGradientIndexState = selectedGradientIndexState
            ),
            cornerRadius = Constants.ItemCornerRadius,
            background = gradientBackgrounds[gradientIndex]
        )
    }
}
