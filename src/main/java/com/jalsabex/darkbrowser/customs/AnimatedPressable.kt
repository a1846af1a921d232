package com.jalsabex.darkbrowser.customs

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * A clickable box without ripple. The content gets a modifier that shrinks it slightly while the
 * box is pressed.
 */
@Composable
fun AnimatedPressable(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.Center,
    content: @Composable (Modifier) -> Unit
) {
    // One interaction source is shared by clickable and the press collector, so the scale reacts
    // only to presses on this box.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pressed shrinks the content to 85 percent; a 22 dp icon draws at about 18.7 dp.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.85f else 1f,
        label = "pressScale"
    )

    Box(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        ),
        contentAlignment = contentAlignment
    ) {
        // Scaling in graphicsLayer changes only drawing, not layout, so neighbouring items do not
        // move while pressed.
        content(Modifier.graphicsLayer {
            scaleX = scale
            scaleY = scale
        })
    }
}
