/*
 * Covers its whole area with an opaque black layer and a centred 48 dp white spinner while loading
 * is true, and composes nothing otherwise.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

@Composable
fun CustomLoadingIndicator(
    modifier: Modifier = Modifier,
    loading: Boolean
) {
    // When loading is false no Box is emitted, so the indicator takes up no space.
    if (loading) {
        // zIndex(1f) draws this layer above siblings in the same parent that keep the default
        // z-index of 0.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 1f))
                .zIndex(1f),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(48.dp),
                color = Color.White,
                strokeWidth = 4.dp
            )
        }
    }
}
