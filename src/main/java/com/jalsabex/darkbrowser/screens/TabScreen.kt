/*
 * Shows the open tabs as a grid over a background and lets the user reopen, close, add or clear
 * them. The tab list, selected id and blur flag come from TabViewModel as Compose state, so any
 * change there recomposes both the grid and the bottom bar. Two screen-local flags are created
 * here and handed to TabScreenBottomAppBarContent, which sets them: the clear-all dialog
 * visibility and the new-tab tap flag. This screen reads them in the dialog and in the effect
 * below. Tab actions go to the view model, and the screen pops itself when closing or clearing
 * leaves no tabs.
 */
package com.jalsabex.darkbrowser.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.customs.ConfirmationDialog
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.tab.TabAreaLayout
import com.jalsabex.darkbrowser.tab.TabBGHandler
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import kotlinx.coroutines.delay

@Composable
fun TabScreen(
    navController: NavHostController,
    isDark: Boolean,
    viewModel: TabViewModel
) {
    val context = LocalContext.current
    val tabs = viewModel.tabs.collectAsState()
    val gridState = rememberLazyGridState()

    val showClearAllTabsDialog = remember { mutableStateOf(false) }

    val isTabBlurEnabled = viewModel.isTabBlurEnabled.collectAsState()

    // The cast fails at runtime if there is no activity or it is not a ComponentActivity; the
    // activity is passed to the view-model calls that remove, clear and add tabs.
    val activity = LocalActivity.current as ComponentActivity
    val selectedTabId = viewModel.selectedTabId.collectAsState()

    // Used only as the horizontal padding of the bottom bar row.
    val halfSpacing = 16.dp

    SetStatusBarColor(
        isDark = !isDark
    )

    val isNewTabButtonClicked = remember { mutableStateOf(false) }

    Scaffold(
        bottomBar = {
            BottomAppBar(
                modifier = Modifier.height(140.dp),
                containerColor = Color.Transparent,
                contentPadding = PaddingValues(0.dp)
            ) {
                TabScreenBottomAppBarContent(
                    halfSpacing, tabs, showClearAllTabsDialog, isNewTabButtonClicked,
                    viewModel, navController, activity, selectedTabId, isTabBlurEnabled
                )
            }
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The background is drawn before TabAreaLayout so the grid sits on top of it; both
            // receive the same blur flag.
            TabBGHandler(isTabBlurEnabled.value)

            TabAreaLayout(
                isTabBlurEnabled.value,
                tabs.value,
                onCloseTab = { tab ->
                    viewModel.removeTab(tab, activity, navController)
                    if (tabs.value.isEmpty()) {
                        // The tab list is read again after removeTab; when that read finds it
                        // empty, the screen pops itself off the back stack.
                        navController.popBackStack()
                    }
                },
                gridState = gridState,
                onTabClick = { tab ->
                    if (selectedTabId.value == null || tab.id != selectedTabId.value) {
                        // A different tab was picked: open and select it
                        viewModel.openTab(navController, tab.id)
                        viewModel.selectTab(tab.id)
                    } else {
                        // Already selected: go back to browsing it
                        navController.navigate(
                            Screen.Browse.route.replace("{tabId}", "${tab.id}")
                        ) {
                            // Keeps the Tabs entry and removes anything above it, so going back
                            // from Browse returns here. The {tabId} placeholder is filled with the
                            // tab's id, so tab 7 gives a route ending in 7.
                            popUpTo(Screen.Tabs.route) {
                                inclusive = false
                            }
                            // Prevents a second copy of the same Browse destination being pushed
                            // on top of an identical one.
                            launchSingleTop = true
                        }
                    }
                },
                selectedTabId = selectedTabId.value,
                scaffoldPadding = innerPadding
            )
        }
    }

    // debounce logic
    LaunchedEffect(isNewTabButtonClicked) {
        // The effect is keyed on the remembered state holder, not its value. The block reads the
        // flag once when the effect starts and, if it is set, clears it after 500 ms.
        if (isNewTabButtonClicked.value) {
            delay(500)
            isNewTabButtonClicked.value = false
        }
    }

    // Visible while the flag set by the Clear All button is true; confirming clears every tab
    // through the view model and then leaves this screen.
    ConfirmationDialog(
        isVisible = showClearAllTabsDialog,
        title = "Clear All Tabs?",
        message = "Clear all tabs and data? This will remove cookies and website data from all open tabs. Continue?",
        confirmText = "Clear All",
        onConfirm = {
            viewModel.clearTabs(activity)
            navController.popBackStack()
        }
    )
}
