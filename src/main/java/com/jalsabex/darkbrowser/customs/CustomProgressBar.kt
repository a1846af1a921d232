/*
 * Draws a rounded track tinted at 30% of color, with a filled bar whose width is the clamped
 * progress share of the measured track width. The bar is painted with a color, midColor and
 * endColor gradient band whose position sweeps left to right once per durationMillis, forever. The
 * outer Box stores the measured width in state, and each recomposition recomputes the fill width,
 * band offset and brush from that width and the current animation value.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GradientLinearProgressIndicator(
    progress: Float, // 0f to 1f
    modifier: Modifier = Modifier,
    color : Color,
    endColor: Color,
    midColor: Color = Color.White.copy(.6f),
    cornerRadius: Dp = 8.dp,
    height: Dp = 4.dp,
    durationMillis: Int = 1500
) {
    // moveX runs linearly from 0 to 1 over durationMillis, then restarts at 0, so each frame
    // recomposes with a new offset.
    val infiniteTransition = rememberInfiniteTransition()
    val moveX by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
        )
    )

    // The width is unknown until the first layout, so the first composition draws a zero-width
    // fill; the write in onSizeChanged then triggers a recomposition with the real width.
    val totalWidthPx = remember { mutableFloatStateOf(0f) }

    // Clamp progress between 0 and 1
    val clampedProgress = progress.coerceIn(0f, 1f)

    // Calculate the filled portion width
    val progressWidthPx = totalWidthPx.floatValue * clampedProgress

    // The highlight travels from -progressWidthPx/3 to totalWidth, so it enters and leaves fully.
    // Example: total 300, progress 0.5 gives width 150; offset runs from -50 to 300.
    val offset = moveX * (totalWidthPx.floatValue + progressWidthPx / 3) - progressWidthPx / 3

    // The gradient band is progressWidthPx/3 wide and is clamped to the track; outside it
    // TileMode.Clamp extends the edge colours.
    val brush = Brush.linearGradient(
        colorStops = arrayOf(
            0.0f to color,
            0.5f to midColor,
            1.0f to endColor
        ),
        start = Offset(offset.coerceAtLeast(0f), 0f),
        end = Offset((offset + progressWidthPx / 3).coerceAtMost(totalWidthPx.floatValue), 0f),
        tileMode = TileMode.Clamp
    )

    // Density converts the pixel fill width into dp for the width modifier below.
    val density = LocalDensity.current

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .onSizeChanged {
                totalWidthPx.floatValue = it.width.toFloat()
            }
            .background(color.copy(.3f), RoundedCornerShape(cornerRadius)),
        contentAlignment = Alignment.TopStart
    ) {
        // At progress 0 this Box is 0 wide and draws nothing; at progress 1 it matches the track
        // width.
        Box(
            modifier = Modifier
                .width(with(density) { progressWidthPx.toDp() })
                .fillMaxHeight()
                .background(brush, RoundedCornerShape(cornerRadius))
        )
    }
}
