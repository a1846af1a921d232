/*
 * Holds a composable lambda, run inside an AnimatedContentScope, that shows a tagline as small
 * centered text.
 */
package com.jalsabex.darkbrowser.bottomsheets

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.jalsabex.darkbrowser.ui.theme.tightTypography

internal val taglineContent: @Composable AnimatedContentScope.(String) -> Unit =
    { targetTagline: String ->
        if (targetTagline.isNotEmpty()) {
            Text(targetTagline, style = tightTypography.bodySmall, textAlign = TextAlign.Center)
        }
    }
