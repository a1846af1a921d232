package com.jalsabex.darkbrowser.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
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

/**
 * Binds the browse screen's view model, toolbar visibility helper and platform services into the
 * callbacks and state that BrowseToolbar needs. State holders are passed in, and their values are
 * read inside invoke, so each recomposition sees the latest tabs, current tab and home state.
 */
internal class BrowseScreenLambda(
    private val browseScreenViewModel: BrowseScreenViewModel,
    private val toolbarVisibilityHelper: BrowserToolbarVisibilityHelper,
    private val navController: NavHostController,
    private val toolbarSolidBrush: SolidColor,
    private val isHomeStateActive: State<Boolean>,
    private val tabsList: State<List<TabData>>,
    private val currentTabId: State<Int?>,
    private val showMenuBottomSheet: MutableState<Boolean>,
    private val clipboardManager: ClipboardManager,
    private val context: Context
) {

    @Composable
    operator fun invoke() {
        // A search leaves the home state and shows the web view before loading, so the page loads
        // into a visible view.
        BrowseToolbar(
            navController = navController,
            urlFieldValue = browseScreenViewModel.urlFieldValue,
            isLoading = browseScreenViewModel.webViewLoadingState.isLoading,
            isUrlBarFocused = browseScreenViewModel.isUrlBarFocusedState,
            isUrlTextSelected = browseScreenViewModel.isUrlTextSelected,
            onUrlBarFocusChanged = { isFocused: Boolean ->
                browseScreenViewModel.updateIsUrlBarFocusedState(isFocused)
                if (isFocused) {
                    // Saves the current URL text when editing starts, so a later blur can restore
                    // it.
                    browseScreenViewModel.updateStoredUrlBeforeEdit()
                } else {
                    // On losing focus, an edited but unsubmitted non-empty URL is reverted to the
                    // text saved when focus was gained, so the bar keeps showing the loaded page's
                    // address. An empty field is left as typed, and nothing is reverted while the
                    // URL bar is hidden.
                    if (browseScreenViewModel.isUrlBarVisibleState.value &&
                        browseScreenViewModel.urlFieldValue.text != browseScreenViewModel.storedUrlBeforeEdit &&
                        browseScreenViewModel.urlFieldValue.text.isNotEmpty()
                    ) {
                        // Only the text is replaced; copy keeps the rest of the current field
                        // value, such as its selection.
                        browseScreenViewModel.updateTextFieldValue(
                            browseScreenViewModel.urlFieldValue.copy(
                                text = browseScreenViewModel.storedUrlBeforeEdit
                            )
                        )
                    }
                }
            },
            onUrlTextFieldValueChange = { textFieldValue: TextFieldValue ->
                browseScreenViewModel.updateTextFieldValue(
                    textFieldValue
                )
            },
            onBackClick = {
                if (browseScreenViewModel.webViewLoadingState.canGoBack) {
                    // Guarded by canGoBack so a tap with no history does nothing.
                    browseScreenViewModel.goBack()
                }
            },
            onForwardClick = {
                if (browseScreenViewModel.webViewLoadingState.canGoForward) {
                    // Guarded by canGoForward, which also decides whether the forward button is
                    // shown.
                    browseScreenViewModel.goForward()
                }
            },
            onReloadClick = { browseScreenViewModel.reload() },
            onStopClick = { browseScreenViewModel.stopLoading() },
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
            onUrlTextSelectionChange = { selected: Boolean ->
                browseScreenViewModel.updateIsUrlTextSelected(selected)
            },
            isUrlBarVisible = toolbarVisibilityHelper.isIconsToolbarVisible.value,
            onTransitionFinished = { toolbarVisibilityHelper.onTransitionFinished() },
            showForwardButton = browseScreenViewModel.webViewLoadingState.canGoForward,
            isHomeStateActive = isHomeStateActive.value,
            canGoBack = browseScreenViewModel.webViewLoadingState.canGoBack,
            progress = browseScreenViewModel.webViewLoadingState.progress,
            onTabsClick = {
                browseScreenViewModel.captureSnapshotForCurrentTab()
                navController.navigate(Screen.Tabs.route)
            },
            onClearDataClick = { browseScreenViewModel.showClearDataConfirmationDialog() },
            onToolbarInteraction = { toolbarVisibilityHelper.showIconsToolbar() },
            toolbarSolidBrush = toolbarSolidBrush,
            tabs = tabsList.value,
            currentTabId = currentTabId.value,
            // Tab selection from the toolbar is ignored here
            onTabSelected = { _: Int -> }
        )
    }
}
