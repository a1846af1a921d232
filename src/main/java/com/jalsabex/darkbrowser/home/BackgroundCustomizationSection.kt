/*
 * Builds the home screen's background settings panel: a toggle that reveals a grid holding one
 * custom-image tile followed by one tile per gradient. State collected from HomeViewModel flows is
 * passed down into the grid cells. Taps go through handleImageSelection, which writes either a
 * gradient index or an image uri back to the view model. BackgroundItem draws a single tile and,
 * when it is checked, lays a selection overlay on top. Callbacks are wrapped with
 * rememberUpdatedState so that lambdas captured by the grid cells call the latest version passed
 * in.
 */
package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.menu.ToggleRow
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants

/**
 * Top-level section: a rounded surface whose content switches between a hint text and the animated
 * customization content, driven by isBackgroundImageEnabled.
 */
@Composable
fun BackgroundCustomizationSection(
    viewModel: HomeViewModel,
    gradientBackgrounds: List<GradientBackground>,
    openImagePicker: () -> Unit
) {
    // Blur and uri are kept as State objects rather than unwrapped with by, and are handed as such
    // to BackgroundCustomizationSectionContent.
    val isBackgroundBlurEnabled = viewModel.isBackgroundBlurEnabled.collectAsState()
    val isBackgroundImageEnabled by viewModel.isBackgroundImageEnabled.collectAsState()
    val uri = viewModel.backgroundImageUri.collectAsState()
    val paddingModifier = Modifier.padding(vertical = 12.dp)
    // One row modifier is shared by the toggle row and the content, so both use the same 16dp
    // horizontal inset.
    val rowModifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)

    Surface(
        shape = RoundedCornerShape(Constants.SectionSurfaceCornerRadius),
        color = MaterialTheme.extendedColors.sectionBG1,
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(Constants.SectionSurfaceCornerRadius))
    ) {
        Column(modifier = paddingModifier) {
            ToggleRow("Background Image", CustomIcons.bg(), isBackgroundImageEnabled, viewModel::setBackgroundImageEnabled, rowModifier)
            // The hint is not animated, so when the toggle is switched off it appears at once
            // while the AnimatedVisibility exit is still playing.
            if (!isBackgroundImageEnabled) {
                Text(
                    text = "Customize Background Image Here!",
                    style = tightTypography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 25.dp)
                        .wrapContentWidth(Alignment.CenterHorizontally)
                )
            }
            AnimatedVisibility(
                visible = isBackgroundImageEnabled,
                enter = slideInVertically(initialOffsetY = { it / 2 }) + fadeIn(animationSpec = tween(300)),
                exit = slideOutVertically(targetOffsetY = { it / 2 }) + fadeOut(animationSpec = tween(300))
            ) {
                // Builds the content holder from the collected state and calls its Content() with
                // that holder as receiver.
                with(BackgroundCustomizationSectionContent(viewModel, rowModifier, openImagePicker, gradientBackgrounds, isBackgroundBlurEnabled, uri)) { Content() }
            }
        }
    }
}

/**
 * Three-column grid: cell 0 is the gallery image tile and the remaining cells are gradients, so 5
 * gradients fill 6 cells across 2 rows.
 */
@Composable
internal fun BackgroundImageSelectionGrid(
    model: HomeViewModel,
    uri: Uri?,
    openImagePicker: () -> Unit,
    onClearGalleryImage: () -> Unit,
    gradientBackgrounds: List<GradientBackground>
) {
    // Grid cells capture these State holders rather than the raw lambdas, so a new callback from
    // the caller reaches them without rebuilding the cells.
    val currentOpenImagePicker = rememberUpdatedState(openImagePicker)
    val currentOnClearGalleryImage = rememberUpdatedState(onClearGalleryImage)
    val selectedIndex = model.selectedGradientIndex.collectAsState()

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The image tile always comes first, ahead of any gradient.
        item {
            with(BackgroundImageItem(uri, currentOpenImagePicker, model, currentOnClearGalleryImage, selectedIndex)) { Content() }
        }
        val gradientIndices = gradientBackgrounds.indices.toList()
        // Each cell's position is used as an index into gradientIndices, which equals the
        // gradient's index here; the returned function is invoked with the cell scope and that
        // index.
        items(gradientIndices.size) { BackgroundImageGridItem(gradientIndices, gradientBackgrounds, selectedIndex, model, uri, currentOnClearGalleryImage)(this, it) }
    }
}

// Toggles the gradient at index; a gallery uri equal to the current one clears the image instead of copying it
internal fun handleImageSelection(
    index: Int? = null,
    viewModel: HomeViewModel,
    backgroundImageUri: Uri?,
    selectedUri: Uri? = null,
    onClearGalleryImageState: State<() -> Unit>,
    selectedGradientIndexState: State<Int?>
) {
    // Toggle: if index 2 is already selected, tapping 2 sets null; tapping 3 instead selects 3.
    index?.let { viewModel.setSelectedGradientIndex(if (it == selectedGradientIndexState.value) null else it) }
    // Runs independently of the index branch, so both run if both arguments are given and nothing
    // happens if neither is. Uris are compared by their string form, so a null current uri never
    // matches.
    selectedUri?.let { 
        if (it.toString() == backgroundImageUri?.toString()) onClearGalleryImageState.value() 
        else viewModel.copyImageUriAndSet(it) 
    }
}

/**
 * Renders one selectable tile; all parameters are optional, and name, tag and background decide
 * which decorations appear.
 */
@Composable
internal fun BackgroundItem(
    modifier: Modifier = Modifier,
    name: String? = null,
    checked: Boolean = false,
    onClick: () -> Unit = {},
    color: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
    cornerRadius: Dp = Constants.ItemCornerRadius,
    tag: String? = null,
    onClear: () -> Unit = {},
    background: GradientBackground? = null
) {
    // The overlay fades between transparent and 60% black over 300 ms whenever checked changes.
    val overlayColor by animateColorAsState(
        targetValue = if (checked) Color.Black.copy(alpha = 0.6f) else Color.Transparent,
        animationSpec = tween(300)
    )

    val currentOnClick = rememberUpdatedState(onClick)
    val currentOnClear = rememberUpdatedState(onClear)
    
    // Keyed on the State holder, which stays the same across recompositions, so the click lambda
    // is not recreated yet still calls the newest onClick.
    val memoizedOnClick = remember(currentOnClick) { { currentOnClick.value() } }
    
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .clickable(onClick = memoizedOnClick)
            .alpha(if (checked && tag != null && name == null) 0.6f else 1f),
        contentAlignment = Alignment.TopStart
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(cornerRadius),
            color = color,
            tonalElevation = 4.dp,
            border = if (checked) BorderStroke(2.dp, MaterialTheme.extendedColors.toggleTrackOn) else null
        ) {
            // The returned function is invoked at once; the clear callback is passed as State so
            // it stays current.
            BackgroundItemContent(tag, name, background, cornerRadius, checked, currentOnClear)()
        }
        // A checked tile with no name, background or tag gets only the surface border and no
        // overlay.
        if (checked && (name != null || background != null || tag != null)) {
            Box(
                modifier = Modifier
                    .background(overlayColor, RoundedCornerShape(cornerRadius))
                    .border(3.dp, MaterialTheme.extendedColors.isSelected, RoundedCornerShape(cornerRadius))
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Selection mark drawn centered over the dimmed overlay.
                Icon(
                    painter = CustomIcons.clearfill(),
                    contentDescription = "Selected",
                    modifier = Modifier.size(30.dp),
                    tint = MaterialTheme.extendedColors.toggleTrackOn
                )
            }
        }
    }
}
