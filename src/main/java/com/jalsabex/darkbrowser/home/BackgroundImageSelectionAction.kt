/*
 * Wraps a gradient tile's click as a function object. Invoking it forwards the tile index, the
 * view model, the current gallery URI and both states to handleImageSelection, and does no work of
 * its own.
 */
package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.compose.runtime.State

internal class BackgroundImageSelectionAction(
    private val index: Int,
    private val viewModel: HomeViewModel,
    private val backgroundImageUri: Uri?,
    private val onClearGalleryImageState: State<() -> Unit>,
    private val selectedGradientIndexState: State<Int?>,
) : () -> Unit {
    override fun invoke() {
        handleImageSelection(
            index = index,
            viewModel = viewModel,
            backgroundImageUri = backgroundImageUri,
            onClearGalleryImageState = onClearGalleryImageState,
            selectedGradientIndexState = selectedGradientIndexState,
        )
    }
}
