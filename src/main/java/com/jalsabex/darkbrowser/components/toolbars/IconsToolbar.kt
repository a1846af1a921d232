package com.jalsabex.darkbrowser.components.toolbars

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.customs.AnimatedPressable
import com.jalsabex.darkbrowser.customs.CustomIcons

/**
 * The row of back, forward, tabs and menu buttons under the URL bar. It is hidden while the URL
 * bar is focused or when isNavVisible is false (scrolled away). The back icon is dimmed when there
 * is no page to go back to. navController, isHomeStateActive and isIncognito are accepted but not
 * read here.
 */
@Composable
fun IconsToolbar(
    navController: NavHostController,
    isUrlBarFocused: Boolean,
    onBack: () -> Unit,
    onForward: () -> Unit,
    onMenuClick: () -> Unit,
    isNavVisible: Boolean,
    canGoBack: Boolean,
    isHomeStateActive: Boolean,
    isIncognito: Boolean,
    onTabIconClick: () -> Unit
) {
    // With fades only, the 56 dp row keeps its space until the fade-out ends, and only then is the
    // space released.
    AnimatedVisibility(
        visible = isNavVisible && !isUrlBarFocused,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // canGoBack changes only the tint; onBack still runs on tap, because the button passes
            // enabled to nothing but the alpha.
            IconsToolbarButton(CustomIcons.back(), "Back", onBack, enabled = canGoBack)
            // Forward has no enabled state and always shows at 0.8 alpha.
            IconsToolbarButton(CustomIcons.forward(), "Forward", onForward)
            IconsToolbarButton(CustomIcons.tabs(), "Tabs", onTabIconClick)
            IconsToolbarButton(CustomIcons.menu(), "Menu", onMenuClick)
        }
    }
}

/**
 * One toolbar button: a 48 dp touch target around a 22 dp icon, with alpha 0.8 when enabled and
 * 0.3 when not.
 */
@Composable
private fun IconsToolbarButton(
    painter: Painter,
    description: String,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    AnimatedPressable(onClick, Modifier.size(48.dp), Alignment.Center) { modifier ->
        Icon(
            painter = painter,
            contentDescription = description,
            modifier = modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(if (enabled) 0.8f else 0.3f)
        )
    }
}
