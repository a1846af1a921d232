/*
 * Wraps a composable menu item so that invoking the wrapper draws the item filling all available
 * space.
 */
package com.jalsabex.darkbrowser.menu

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class FooterActionsItemContent(
    private val item: @Composable (Modifier) -> Unit,
) {
    @Composable
    operator fun invoke() {
        item(Modifier.fillMaxSize())
    }
}
