/*
 * Renders the tab screen's bottom bar row, with all of its state hoisted from the caller. It reads
 * the tab list and blur flag, and it writes the two MutableStates the caller owns: the dialog flag
 * and the new-tab tap flag. Blur toggling and tab creation are passed straight to TabViewModel,
 * and the clearing itself happens in the caller's confirmation dialog.
 */
package com.jalsabex.darkbrowser.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.tab.TabData
import com.jalsabex.darkbrowser.viewmodel.TabViewModel

/**
 * The row is laid out as the Clear All action at the start, then the blur toggle and the new-tab
 * button, and the tab count at the end. selectedTabId is accepted but not read here.
 */
@Composable
internal fun TabScreenBottomAppBarContent(
    halfSpacing: Dp,
    tabs: State<List<TabData>>,
    showClearAllTabsDialog: MutableState<Boolean>,
    isNewTabButtonClicked: MutableState<Boolean>,
    viewModel: TabViewModel,
    navController: NavHostController,
    activity: ComponentActivity,
    selectedTabId: State<Int?>,
    isTabBlurEnabled: State<Boolean>
) {
    // SpaceBetween spreads the four children across the full width, with the first and last set in
    // by halfSpacing at the edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = halfSpacing),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only raises the caller's dialog flag. The button is disabled while the list is empty, so
        // the dialog cannot be opened with zero tabs.
        TextButton(
            onClick = { showClearAllTabsDialog.value = true },
            enabled = tabs.value.isNotEmpty()
        ) {
            Text("Clear All")
        }
        IconButton(onClick = { viewModel.toggleBlur() }) {
            // The tint follows the view model's blur state, primary when on and onSurface when
            // off, so toggling recomposes the icon.
            Icon(
                painter = CustomIcons.blur(),
                contentDescription = "Blur",
                tint = if (isTabBlurEnabled.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
        }
        // The flag debounces repeated taps while the new tab opens.
        IconButton(onClick = {
            if (!isNewTabButtonClicked.value) {
                // The flag is set before the view-model call, so any tap that arrives before the
                // caller clears it skips the call entirely.
                isNewTabButtonClicked.value = true
                viewModel.addTabAndOpenWithDelay(navController, activity)
            }
        }) {
            Icon(painter = CustomIcons.add(), contentDescription = stringResource(R.string.new_tab))
        }
        // Shows the live list size, for example "3" with three tabs open and "0" after a clear.
        Text(text = "${tabs.value.size}")
    }
}
