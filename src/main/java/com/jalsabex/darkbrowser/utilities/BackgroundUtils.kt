/*
 * Compose helpers that paint screen backgrounds from the theme's extended gradient colors and tint
 * the status bar. SetStatusBarColor defaults to gradScreenBg2, the color at the top of
 * gradientBackground, so the bar matches it.
 */
package com.jalsabex.darkbrowser.utilities

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.home.GradientBGs
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun Modifier.gradientBackground(radius: Dp = 0.dp, alpha: Float = 1f): Modifier {
    val gradScreenBg2 = MaterialTheme.extendedColors.gradScreenBg2
    val gradScreenBg1 = MaterialTheme.extendedColors.gradScreenBg1

    // The six colors sit at evenly spaced stops 0, 0.2, 0.4, 0.6, 0.8 and 1. So gradScreenBg2 is
    // solid over the top fifth, fades to gradScreenBg1 by 40%, stays solid to 80%, then fades back
    // to gradScreenBg2 at the bottom. The default radius of 0 gives square corners.
    return this
        .clip(RoundedCornerShape(radius))
        .background(
            brush = Brush.verticalGradient(
                colors = listOf(
                    gradScreenBg2.copy(alpha = alpha),
                    gradScreenBg2.copy(alpha = alpha),
                    gradScreenBg1.copy(alpha = alpha),
                    gradScreenBg1.copy(alpha = alpha),
                    gradScreenBg1.copy(alpha = alpha),
                    gradScreenBg2.copy(alpha = alpha)
                )
            )
        )
}

@Composable
fun Modifier.applyDynamicBackground(gradientIndex: Int?, useDynamic: Boolean): Modifier {
    return if (useDynamic) {
        // A null index becomes -1, and getOrNull turns that or any out-of-range index into the
        // two-color theme fallback; this branch does not clip corners.
        val gradientColors =
            GradientBGs.gradients.getOrNull(gradientIndex ?: -1)?.colors ?: listOf(
                MaterialTheme.extendedColors.gradScreenBg1, MaterialTheme.extendedColors.gradScreenBg2
            )

        this.background(Brush.verticalGradient(gradientColors))
    } else {
        this.gradientBackground()
    }
}

@Composable
fun SetStatusBarColor(color: Color = MaterialTheme.extendedColors.gradScreenBg2, isDark: Boolean = false) {
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful composition, so the color is reapplied on each
    // recomposition.
    SideEffect {
        systemUiController.setStatusBarColor(
            color = color, darkIcons = isDark
        )
    }
}
