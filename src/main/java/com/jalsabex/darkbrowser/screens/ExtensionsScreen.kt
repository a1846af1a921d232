/*
 * Renders ExtensionManager's extension list as a lazy column under a back-title bar, with a beta
 * notice first and then one row per extension. The list is collected as Compose state, so any new
 * list the manager emits recomposes the screen. Each row's switch shows the enabled flag from that
 * list and sends taps back to ExtensionManager, so a switch moves only when the manager emits a
 * list with the changed flag.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.customs.CustomToggleSwitch
import com.jalsabex.darkbrowser.extensions.BrowserExtension
import com.jalsabex.darkbrowser.extensions.ComposableSingletons
import com.jalsabex.darkbrowser.extensions.ExtensionManager
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.utilities.gradientBackground

@Composable
fun ExtensionsScreen(navController: NavHostController, isDarkTheme: Boolean) {
    val extensions by ExtensionManager.extensions.collectAsState()
    // Top inset in dp. The gradient is applied before this padding, so it still fills the area
    // behind the status bar while the content starts below it.
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // The flag passed is the inverse of the app theme: a dark theme passes false.
    SetStatusBarColor(isDark = !isDarkTheme)

    Column(
        modifier = Modifier
            .gradientBackground()
            .fillMaxSize()
            .padding(top = statusBarHeight)
    ) {
        BackTitleBar("Extensions", navController)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The notice is a single unkeyed item, so it always sits above the extension rows.
            item(content = ComposableSingletons.betaNoticeItem)
            // Each name doubles as the item key. Compose rejects duplicate keys, so names must be
            // unique within the list, and a row keeps its identity when the list reorders.
            items(extensions, key = { it.name }) { extension ->
                ExtensionRow(extension)
            }
        }
    }
}

/**
 * The whole row and the trailing switch share one callback, so a tap anywhere on the row does the
 * same as a tap on the switch. The Switch role lets accessibility services announce the row as a
 * switch.
 */
@Composable
private fun ExtensionRow(extension: BrowserExtension) {
    val onToggle: (Boolean) -> Unit = { ExtensionManager.toggleExtensionEnabled(extension.name, it) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.extendedColors.sectionBG1)
            .toggleable(value = extension.enabled, role = Role.Switch, onValueChange = onToggle)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Takes the width left after the spacer and the switch, so long text wraps instead of
        // pushing the switch out. The second line reads, for example, v1.2 when resolvedVersion
        // and authorName are null and version is 1.2, or v2.0 · A when a fetched version 2.0 and
        // an author A are present.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = extension.name,
                style = tightTypography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onSurface
            )
            // Remote details, once fetched, take the place of the bundled version and description.
            Text(
                text = "v${extension.resolvedVersion ?: extension.version}" +
                    (extension.authorName?.let { " · $it" } ?: ""),
                style = tightTypography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
            (extension.resolvedDescription ?: extension.description)?.let { description ->
                Text(
                    text = description,
                    style = tightTypography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        CustomToggleSwitch(checked = extension.enabled, onCheckedChange = onToggle)
    }
}
