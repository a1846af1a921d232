/*
 * Shows open tabs as an adaptive grid of cards and picks where to navigate on leaving the grid.
 * TabAreaLayout pads a transparent surface by the scaffold padding and hosts TabArea, which lays
 * out one card per tab and passes close and click callbacks through AnimatedTabItem to TabItem. A
 * card is highlighted when its id equals selectedTabId. navigateToTabOrPopBack opens the selected
 * tab's browse route, or asks the view model to open the first tab; with no selection and no tabs
 * it does nothing.
 */
package com.jalsabex.darkbrowser.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.viewmodel.TabViewModel

@Composable
fun TabArea(
    tabs: List<TabData>,
    onCloseTab: (TabData) -> Unit,
    gridState: LazyGridState,
    modifier: Modifier = Modifier,
    onTabClick: (TabData) -> Unit,
    isBlurEnabled: Boolean,
    selectedTabId: Int?,
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Adaptive cells fit as many columns of at least 150dp as the width allows: 340dp wide
        // minus 20dp of padding leaves 320dp, enough for two columns plus 10dp spacing but not
        // three.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Ids must be unique, since a lazy grid throws on a repeated key.
            items(
                items = tabs,
                key = { tab -> tab.id } // Stable keys let animateItem() track each tab
            ) { tab ->
                val onRemove = remember(onCloseTab) {
                    { tabData: TabData -> onCloseTab(tabData) }
                }

                AnimatedTabItem(
                    tabData = tab,
                    onRemove = onRemove,
                    modifier = Modifier.animateItem(), // Animates position changes
                    onTabClick = {
                        onTabClick(tab)
                    },
                    isBlurEnabled = isBlurEnabled,
                    isSelected = selectedTabId != null && tab.id == selectedTabId
                )
            }

        }
    }
}

@Composable
fun AnimatedTabItem(
    tabData: TabData,
    onRemove: (TabData) -> Unit,
    modifier: Modifier = Modifier,
    onTabClick: (TabData) -> Unit,
    isBlurEnabled: Boolean,
    isSelected: Boolean,
) {
    // Both lambdas pass this card's own tabData, so the callbacks always receive the tab that was
    // tapped or closed.
    TabItem(
        tabData = tabData,
        onClose = { onRemove(tabData) },
        modifier = modifier,
        onTabClick = { onTabClick(tabData) },
        isBlurred = isBlurEnabled,
        isSelected = isSelected
    )
}

fun navigateToTabOrPopBack(
    selectedTabId: Int?,
    tabs: List<TabData>,
    navController: NavHostController,
    viewModel: TabViewModel
) {
    if (selectedTabId != null) {
        // Navigate to the specific tab
        navController.navigate(
            Screen.Browse.route.replace("{tabId}", selectedTabId.toString())
        ) {
            // Inclusive also removes the tabs screen, so going back from the browse screen skips
            // the grid.
            popUpTo(Screen.Tabs.route) { inclusive = true }
            // Keeps a second copy of the same destination from stacking on top.
            launchSingleTop = true
        }
    } else {
        // Open the first tab if none selected
        if (tabs.isNotEmpty()) {
            // Falls back to the first tab in list order.
            viewModel.openTab(navController, tabs.first().id)
        }
    }
}

@Composable
fun TabAreaLayout(
    isBlurEnabled: Boolean,
    tabs: List<TabData>,
    onCloseTab: (TabData) -> Unit,
    gridState: LazyGridState,
    onTabClick: (TabData) -> Unit,
    selectedTabId: Int?,
    scaffoldPadding: PaddingValues
) {
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Color.Transparent
            )
            .padding(scaffoldPadding),
        color = Color.Transparent,
    ) {
        TabArea(
            tabs = tabs,
            onCloseTab = onCloseTab,
            gridState = gridState,
            modifier = Modifier.fillMaxSize(),
            onTabClick = onTabClick,
            isBlurEnabled = isBlurEnabled,
            selectedTabId = selectedTabId,
        )
    }
}
