/*
 * Draws an alert-style icon made of a filled center circle and dotCount ring outlines that, while
 * animated is true, grow and fade in a repeating linear cycle. One shared 0 to 1 transition value
 * drives every ring, and each ring shifts it by its index so the rings are spaced evenly in phase.
 * When animated is false the rings rest at their smallest radius, fully opaque, and the center
 * takes onSurfaceVariant instead of the alert tint.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import kotlin.math.min

@Composable
fun AnimatedCustomIcon(
    animated: Boolean,
    modifier: Modifier = Modifier,
    durationMillis: Int = 2400,
    iconSize: Dp = 48.dp,
    dotCount: Int = 2,
    strokeWidth: Dp = 1.5.dp
) {
    val alertTint: Color = MaterialTheme.extendedColors.alertIconTint
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant

    // Infinite animation transition value from 0 to 1
    val infiniteTransition = rememberInfiniteTransition()
    // The transition runs whether or not animated is true; only the animated branch reads its
    // value.
    val animationFraction by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "infiniteAnimationFraction"
    )

    val density = LocalDensity.current
    // Stroke widths are drawn in pixels, so the dp value is converted once with the current
    // density.
    val strokeWidthPx = with(density) { strokeWidth.toPx() }

    Box(modifier = modifier.size(iconSize), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The local size shadows the draw scope's size, which is why the center reads
            // this.size; using the shorter side keeps the circles round in a non-square box.
            val size = min(size.width, size.height)
            val center = Offset(this.size.width / 2, this.size.height / 2)

            val innerCircleRadius = size * 0.4f // Solid center circle radius
            val minOuterRadius = size * 0.05f // Minimum dot radius
            // At 0.7 of the shorter side, the largest rings extend past the box edge, which is
            // only 0.5 from the center.
            val maxOuterRadius = size * 0.7f // Max radius for expanding dots

            repeat(dotCount) { index ->
                val delayFactor = index.toFloat() / dotCount // Staggered delay
                val alpha = if (animated) {
                    // With two rings and a fraction of 0.3, ring 0 gets (0.3 + 1) % 1 = 0.3 and
                    // ring 1 gets (0.3 + 0.5) % 1 = 0.8, so they stay half a cycle apart.
                    val wave = (animationFraction + (1 - delayFactor)) % 1f // Wave-like spread
                    wave.coerceIn(0f, 1f) // Ensure range is between 0 and 1
                } else {
                    0f
                }

                // On a 48 px canvas with alpha 0.8, the radius is 2.4 + 31.2 × 0.8 ≈ 27.4 px,
                // drawn at an opacity of 0.2, so wider rings are fainter.
                val outerRadius = minOuterRadius + (maxOuterRadius - minOuterRadius) * alpha

                drawCircle(
                    color = alertTint.copy(alpha = 1f - alpha),
                    radius = outerRadius,
                    center = center,
                    style = Stroke(width = strokeWidthPx)
                )
            }

            // Solid inner circle
            drawCircle(
                color = if (animated) alertTint else onSurfaceVariant,
                radius = innerCircleRadius,
                center = center,
                style = Fill
            )
        }
    }
}
