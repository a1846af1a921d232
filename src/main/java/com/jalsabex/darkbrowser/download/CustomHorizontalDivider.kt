package com.jalsabex.darkbrowser.download

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Thin divider between download rows; with a transparent colour it only adds spacing.
 */
@Composable
fun CustomHorizontalDivider(color: Color) {
    // The 4 dp above and below plus the 1 dp line give each divider 9 dp of height.
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 4.dp),
        thickness = 1.dp,
        color = color
    )
}
