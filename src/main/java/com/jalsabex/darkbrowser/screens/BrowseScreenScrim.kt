/*
 * Draws a full-screen translucent layer over the browse screen. A tap on it marks the URL bar
 * unfocused in BrowseScreenViewModel and then clears Compose focus, keeping the view model's flag
 * and the real focus in step.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel

// Dimmed overlay; tapping it leaves the URL bar and clears focus.
class BrowseScreenScrim(
    private val browseScreenViewModel: BrowseScreenViewModel,
    private val focusManager: FocusManager,
) {
    @Composable
    operator fun invoke(
        visibilityScope: AnimatedVisibilityScope
    ) {
        // clickable consumes the taps, so content under the 75%-alpha layer does not receive them
        // while it is shown.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    MaterialTheme.extendedColors.default.copy(alpha = 0.75f)
                )
                .clickable {
                    // This flag also controls whether page URL changes overwrite the URL text
                    // field in BrowseScreenContent, so clearing it lets navigation update the
                    // field again.
                    browseScreenViewModel.updateIsUrlBarFocusedState(false)
                    focusManager.clearFocus()
                }
        )
    }
}
