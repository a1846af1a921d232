/*
 * Draws the browser's address bar area: a UrlBar row inside a transparent, tonally elevated
 * surface, with Copy and Share buttons that fade in underneath. Height, padding and vertical
 * arrangement are worked out from three inputs: focus, whether the URL text is non-empty, and the
 * home-state flag. All state is owned by the caller, and every event goes back through the lambda
 * parameters, either passed straight to UrlBar or called with the current url.text.
 */
package com.jalsabex.darkbrowser.components.toolbars

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.components.browserbar.UrlBar
import com.jalsabex.darkbrowser.customs.CustomButton

@Composable
fun UrlBarToolbar(
    url: TextFieldValue,
    isLoading: Boolean,
    progress: Int,
    isUrlBarFocused: Boolean,
    isExpanded: Boolean,
    onUrlBarFocusChanged: (Boolean) -> Unit,
    onUrlChange: (TextFieldValue) -> Unit,
    onReload: () -> Unit,
    onStopLoading: () -> Unit,
    onSearch: (String) -> Unit,
    onCopyUrl: (String) -> Unit,
    onShareUrl: (String) -> Unit,
    onUrlTextSelected: (Boolean) -> Unit,
    isHomeStateActive: Boolean,
    onLockIconClick: () -> Unit
) {
    // The key uses url.text.isNotEmpty() rather than the text itself, so the value is only
    // recomputed when emptiness flips, not on every keystroke. The taller 104.dp case leaves room
    // for the action row. For example, with home state off, focused and "abc" typed, the height is
    // 104.dp; with empty text it is 60.dp. Unfocused is always 48.dp.
    val urlBarHeight = remember(isUrlBarFocused, url.text.isNotEmpty(), isHomeStateActive) {
        if (isHomeStateActive) {
            if (isUrlBarFocused) 60.dp else 48.dp
        } else {
            if (isUrlBarFocused && url.text.isNotEmpty()) 104.dp else if (isUrlBarFocused) 60.dp else 48.dp
        }
    }

    // This condition must match the 104.dp height case exactly. If they drift apart, the buttons
    // are either clipped by the 60.dp surface or leave empty space.
    val showUrlActions = remember(isUrlBarFocused, url.text.isNotEmpty(), isHomeStateActive) {
        !isHomeStateActive && isUrlBarFocused && url.text.isNotEmpty()
    }

    // When focused, SpaceAround spreads the bar row and the action column over the taller surface.
    // When unfocused, the single row stays centred.
    val verticalArrangement = remember(isUrlBarFocused) {
        if (isUrlBarFocused) Arrangement.SpaceAround else Arrangement.Center
    }

    // Padding follows the same cases as the height. Focus narrows the side padding from 20.dp to
    // 8.dp, and vertical padding is 11.dp when focused. The exception is the non-home, focused,
    // non-empty case, which tightens vertical padding to 6.dp so the bar and buttons fit in
    // 104.dp. Home state ignores the text entirely.
    val urlBarRowPadding = remember(isHomeStateActive, isUrlBarFocused, isExpanded, url.text.isNotEmpty()) {
        if (isHomeStateActive) {
            if (isUrlBarFocused) PaddingValues(horizontal = 8.dp, vertical = 11.dp) else PaddingValues(horizontal = 20.dp, vertical = 0.dp)
        } else {
            if (isUrlBarFocused && url.text.isNotEmpty()) PaddingValues(horizontal = 8.dp, vertical = 6.dp) else PaddingValues(horizontal = if (isUrlBarFocused) 8.dp else 20.dp, vertical = if (isUrlBarFocused) 11.dp else 0.dp)
        }
    }

    // The context is read during composition and handed to UrlBar as a plain parameter.
    val browserContext = LocalContext.current

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(urlBarHeight),
        color = Color.Transparent,
        tonalElevation = 5.dp
    ) {
        Column(verticalArrangement = verticalArrangement) {
            Row(
                modifier = Modifier
                .fillMaxWidth()
                .padding(urlBarRowPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the box whatever width the padded row leaves.
                Box(modifier = Modifier.weight(1f)) {
                    UrlBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(38.dp),
                        url = url,
                        isLoading = isLoading,
                        progress = progress,
                        onUrlChange = onUrlChange,
                        onSearch = { onSearch(it) },
                        onReload = onReload,
                        onStopLoading = onStopLoading,
                        onFocusChanged = onUrlBarFocusChanged,
                        onUrlTextSelected = onUrlTextSelected,
                        isHomeStateActive = isHomeStateActive,
                        context = browserContext,
                        onLockIconClick = onLockIconClick
                    )
                }
            }
            // Only the buttons fade. The surface height switches at once because urlBarHeight is
            // not animated.
            AnimatedVisibility(
                visible = showUrlActions,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp)
                        .padding(bottom = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The lambda reads url.text from the latest composition, so it copies
                        // whatever text is in the bar when tapped.
                        CustomButton(
                            text = "Copy",
                            onClick = { onCopyUrl(url.text) },
                            positive = false
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        CustomButton(
                            text = "Share",
                            onClick = { onShareUrl(url.text) },
                            positive = false
                        )
                    }
                }
            }
        }
    }
}
