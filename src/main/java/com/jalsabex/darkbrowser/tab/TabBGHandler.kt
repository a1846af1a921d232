/*
 * Draws a full-screen gradient backdrop for a tab, optionally blurred. The public function turns
 * its flag into a radius, which passes through an outer full-size Box into the inner gradient Box.
 */
package com.jalsabex.darkbrowser.tab

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.utilities.gradientBackground

@Composable
fun TabBGHandler(blurred: Boolean) = TabBackgroundContent(
    blurRadius = if (blurred) 70f else 0f
)

@Composable
private fun TabBackgroundContent(blurRadius: Float) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        GradientBackground(blurRadius.dp)
    }
}

@Composable
private fun GradientBackground(radius: Dp) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .gradientBackground()
            .blur(radius)
    )
}
