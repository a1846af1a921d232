/*
 * Builds the background settings section: a blur toggle row, a 12dp gap, then the grid for
 * choosing an image or gradient. Current values are read from the passed State objects during
 * composition, so a change to either state recomposes the section. User changes go straight to the
 * HomeViewModel setters rather than into any local state.
 */
package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.menu.ToggleRow

internal class BackgroundCustomizationSectionContent(
    private val viewModel: HomeViewModel,
    private val toggleRowModifier: Modifier,
    private val openImagePicker: () -> Unit,
    private val gradientBackgrounds: List<GradientBackground>,
    private val isBackgroundBlurEnabledState: State<Boolean>,
    private val backgroundImageUriState: State<Uri?>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column {
            // The switch shows whatever isBackgroundBlurEnabledState holds after
            // setBackgroundBlurEnabled runs, so the view model's state drives it.
            ToggleRow(
                title = "Background Blur",
                icon = CustomIcons.blur(),
                checked = isBackgroundBlurEnabledState.value,
                onCheckedChange = viewModel::setBackgroundBlurEnabled,
                modifier = toggleRowModifier,
            )
            Spacer(modifier = Modifier.height(12.dp))
            BackgroundImageSelectionGrid(
                model = viewModel,
                uri = backgroundImageUriState.value,
                openImagePicker = openImagePicker,
                onClearGalleryImage = viewModel::clearBackgroundImage,
                gradientBackgrounds = gradientBackgrounds,
            )
        }
    }
}
