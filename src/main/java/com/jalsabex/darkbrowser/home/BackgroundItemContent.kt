/*
 * Draws the content of one background tile in one of three modes: a cropped gallery image, a
 * gradient fill, or an empty placeholder with a plus icon. The when block picks the first matching
 * mode. Selection only affects the gallery mode, where it switches between a dimming overlay and a
 * centered clear button. The clear action is held in a State and read when the button is tapped.
 */
package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.ui.theme.extendedColors

/**
 * All inputs are plain vals fixed at construction, so a change in URI, gradient or selection shows
 * only through a new instance. Only the clear action is wrapped in State.
 */
class BackgroundItemContent(
    private val galleryImageUriString: String?,
    private val imageName: String?,
    private val gradient: GradientBackground?,
    private val cornerRadius: Dp,
    private val isSelected: Boolean,
    private val onClearGalleryImageState: State<() -> Unit>
) {

    @Composable
    operator fun invoke() {
        when {
            // The gallery mode needs a URI string and a null imageName. For example, a URI of "x"
            // with imageName "a" skips this branch and falls through to the gradient, or to the
            // placeholder if gradient is also null.
            galleryImageUriString != null && imageName==null -> {
                val galleryUri = Uri.parse(galleryImageUriString)
                // Children stack in order, so the image sits at the bottom, then the overlay, then
                // the optional button on top.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Crop scales the image to fill the whole tile and cuts off what overflows,
                    // and the clip rounds its corners to cornerRadius.
                    AsyncImage(
                        model = galleryUri,
                        contentDescription = "Gallery Image",
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(cornerRadius)),
                        contentScale = ContentScale.Crop
                    )
                    // Add dark overlay
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                if (!isSelected)
                                    Color.Black.copy(alpha = 0.6f) // Dim unselected gallery image
                                else
                                    Color.Transparent // Remove overlay for selected (since we show X)
                            )
                    )
                    // The lambda is fetched from the State at tap time rather than captured once,
                    // so replacing the State's value changes what the button does without
                    // rebuilding this object.
                    if (isSelected) {
                        // Clear Selection (Remove Image) Button (X)
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // Center the X
                            IconButton(
                                onClick = { onClearGalleryImageState.value() },
                                content = {
                                    Icon(
                                        CustomIcons.clearfill(),
                                        contentDescription = "Remove Background Image",
                                        modifier = Modifier.size(24.dp),
                                        tint = Color.White.copy(alpha = 0.7f)
                                    )
                                }
                            )
                        }
                    }
                }
            }

            gradient != null -> {
                // Brush.linearGradient with no start or end runs the colors from the top-left to
                // the bottom-right corner.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Brush.linearGradient(gradient.colors))
                        .clip(RoundedCornerShape(cornerRadius))
                )
            }

            else -> {
                // This placeholder is reached when no gallery mode applies and gradient is null.
                // It has no click handler of its own.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.extendedColors.dullBG)
                        .clip(RoundedCornerShape(cornerRadius)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Add, // Simple Plus Icon
                        contentDescription = "Choose from Gallery",
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}
