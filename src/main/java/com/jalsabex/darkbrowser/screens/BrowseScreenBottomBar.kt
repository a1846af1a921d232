/*
 * Builds the browse screen's bottom toolbar by passing current browser state into BrowseToolbar
 * and wiring its callbacks to the two view models, navigation, the clipboard and the system share
 * sheet. The toolbar reads Compose State values each time it is invoked, so it recomposes when
 * those values change, and it reports user actions back through the lambdas. Editing the URL is a
 * two-step flow: gaining focus stores the current text, and losing focus may restore it. Searching
 * leaves the home state, shows the web view and loads the URL, in that order. Opening the tabs
 * screen captures a snapshot of the current tab before navigating.
 */
package com.jalsabex.darkbrowser.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.URLUtil
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.components.toolbars.BrowseToolbar
import com.jalsabex.darkbrowser.helpers.BrowserToolbarVisibilityHelper
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.tab.TabData
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel

/**
 * Holds every dependency the toolbar needs, so the screen can build it once and then call it like
 * a composable function through invoke.
 */
internal class BrowseScreenBottomBar(
    private val browseScreenViewModel: BrowseScreenViewModel,
    private val toolbarVisibilityHelper: BrowserToolbarVisibilityHelper,
    private val navController: NavHostController,
    private val toolbarSolidBrush: SolidColor,
    private val isHomeStateActive: State<Boolean>,
    private val tabsList: State<List<TabData>>,
    private val currentTabId: State<Int?>,
    private val showMenuBottomSheet: MutableState<Boolean>,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val tabViewModel: TabViewModel
) {

    /**
     * Reads the .value of several State arguments inside composition, which makes this call
     * recompose when tabs, the selected tab or the home state change.
     */
    @Composable
    operator fun invoke() {
        BrowseToolbar(
            navController = navController,
            url = browseScreenViewModel.urlFieldValue,
            isLoading = browseScreenViewModel.webViewLoadingState.isLoading,
            isUrlBarFocused = browseScreenViewModel.isUrlBarFocusedState,
            isSecure = URLUtil.isHttpsUrl(browseScreenViewModel.urlFieldValue.text),
            onUrlBarFocusChanged = { isFocused: Boolean ->
                browseScreenViewModel.updateIsUrlBarFocusedState(isFocused)
                if (isFocused) {
                    // Stores the text before the user edits it, so a later loss of focus can undo
                    // edits that were never submitted.
                    browseScreenViewModel.updateStoredUrlBeforeEdit()
                } else {
                    if (browseScreenViewModel.isUrlBarVisibleState.value &&
                        browseScreenViewModel.urlFieldValue.text != browseScreenViewModel.storedUrlBeforeEdit &&
                        browseScreenViewModel.urlFieldValue.text.isNotEmpty()
                    ) {
                        // copy swaps only the text and keeps the rest of the current field value.
                        browseScreenViewModel.updateTextFieldValue(
                            browseScreenViewModel.urlFieldValue.copy(
                                text = browseScreenViewModel.storedUrlBeforeEdit
                            )
                        )
                    }
                }
            },
            onUrlChange = { textFieldValue: TextFieldValue ->
                browseScreenViewModel.updateTextFieldValue(
                    textFieldValue
                )
            },
            onBack = {
                if (browseScreenViewModel.webViewLoadingState.canGoBack) {
                    // With no back history the tap is ignored instead of leaving the screen. The
                    // same canGoBack flag is also passed to the toolbar further down.
                    browseScreenViewModel.goBack()
                }
            },
            onForward = {
                if (browseScreenViewModel.webViewLoadingState.canGoForward) {
                    // Guarded by canGoForward so a tap with no forward history does nothing.
                    browseScreenViewModel.goForward()
                }
            },
            onReload = { browseScreenViewModel.reload() },
            onStopLoading = { browseScreenViewModel.stopLoading() },
            onSearch = { searchUrl: String ->
                browseScreenViewModel.setHomeStateActive(false)
                browseScreenViewModel.showWebView()
                browseScreenViewModel.loadUrl(searchUrl)
            },
            onMenuClick = remember { { showMenuBottomSheet.value = true } },
            onCopyUrl = { urlToCopy: String ->
                val clip = ClipData.newPlainText("copied_url", urlToCopy)
                clipboardManager.setPrimaryClip(clip)
            },
            onShareUrl = { urlToShare: String ->
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare)
                context.startActivity(Intent.createChooser(shareIntent, "Share URL"))
            },
            onUrlTextSelected = { selected: Boolean ->
                browseScreenViewModel.updateIsUrlTextSelected(selected)
            },
            isNavVisible = toolbarVisibilityHelper.isIconsToolbarVisible.value,
            onTransitionFinished = { toolbarVisibilityHelper.onTransitionFinished() },
            isHomeStateActive = isHomeStateActive.value,
            isIncognito = false,
            canGoBack = browseScreenViewModel.webViewLoadingState.canGoBack,
            progress = browseScreenViewModel.webViewLoadingState.progress,
            onTabIconClick = {
                browseScreenViewModel.captureSnapshotForCurrentTab()
                navController.navigate(Screen.Tabs.route)
            },
            // No site-info view exists, so the lock icon has nothing to open.
            onLockIconClick = {},
            onRestoreIconsToolbar = { toolbarVisibilityHelper.showIconsToolbar() },
            backgroundColor = toolbarSolidBrush,
            tabs = tabsList.value,
            selectedTabId = currentTabId.value,
            // A swipe opens and selects the target tab the same way the tabs screen does.
            onSwipeTab = { tabId: Int ->
                tabViewModel.openTab(navController, tabId)
                tabViewModel.selectTab(tabId)
            }
        )
    }
}
