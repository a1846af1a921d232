/*
 * Lays out the browse screen body as a column of the find-on-page bar, the error panel and a
 * crossfade between home and web content, with two confirmation dialogs and a URL-bar scrim
 * layered on top. Values are read from the captured State objects while composing, and user
 * actions are passed back to BrowseScreenViewModel, or to TabViewModel when a tab is removed. The
 * clear-data dialog's visibility comes from a view model flag. Confirming it dismisses the dialog
 * before the selected tab is removed. The exit dialog clears the current WebView's data before
 * closing the app.
 */
package com.jalsabex.darkbrowser.screens

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.components.ErrorUI
import com.jalsabex.darkbrowser.components.FindOnPageContent
import com.jalsabex.darkbrowser.components.browserbar.UrlUtils
import com.jalsabex.darkbrowser.customs.ConfirmationDialog
import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.extensions.BrowserExtension
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.BrowserToolbarVisibilityHelper
import com.jalsabex.darkbrowser.helpers.FullscreenHelper
import com.jalsabex.darkbrowser.home.GradientBGs
import com.jalsabex.darkbrowser.home.HomeViewModel
import com.jalsabex.darkbrowser.tab.TabData
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.ErrorInfo
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import com.jalsabex.darkbrowser.webview.clearWebViewData

/**
 * Scaffold body of the browse screen: find bar, error UI, home/web crossfade,
 * the confirmation dialogs and the URL bar focus overlay.
 */
internal class BrowseScreenInnerContent(
    val browseScreenViewModel: BrowseScreenViewModel,
    val showExitConfirmationDialog: MutableState<Boolean>,
    val isFindOnPageActiveState: State<Boolean>,
    val findTextState: State<String>,
    val findResultsCountState: State<Int>,
    val currentMatchIndexState: State<Int>,
    val hasFindResultsState: State<Boolean>,
    val errorMessageState: State<ErrorInfo?>,
    val isHomeStateActiveState: State<Boolean>,
    val gradientBgs: GradientBGs,
    val showHomeBottomSheet: MutableState<Boolean>,
    val navController: NavHostController,
    val favoritesDataManager: FavoritesDataManager,
    val loadUrlFromHome: (String) -> Unit,
    val isDarkTheme: Boolean,
    val homeViewModel: HomeViewModel,
    val fullscreenHelper: FullscreenHelper,
    val imageDownloader: ImageDownloader,
    val tabViewModel: TabViewModel,
    val toolbarVisibilityHelper: BrowserToolbarVisibilityHelper,
    val extensionsState: State<List<BrowserExtension>>,
    val selectedTabData: TabData?,
    val activity: ComponentActivity,
    val focusManager: FocusManager
) {
    /**
     * Renders the browse screen body for one composition; every value is read from the captured
     * states, so callers must pass State objects that the enclosing screen keeps alive across
     * recompositions.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The padding keeps content inside the scaffold's insets, and the Box lets the scrim drawn
        // last sit over the column's children.
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            Column(Modifier.fillMaxSize()) {
                // Visibility, query, match count and current index are passed through unchanged,
                // and each callback only forwards to the view model, so find state lives there and
                // not in this composable.
                FindOnPageContent(
                    visible = isFindOnPageActiveState.value,
                    findText = findTextState.value,
                    onFindTextChange = { query ->
                        browseScreenViewModel.updateFindText(query)
                    },
                    onFindNext = {
                        browseScreenViewModel.findNext()
                    },
                    onFindPrevious = {
                        browseScreenViewModel.findPrevious()
                    },
                    onClose = {
                        browseScreenViewModel.stopFindOnPage()
                    },
                    findResultsCount = findResultsCountState.value,
                    currentMatchIndex = currentMatchIndexState.value,
                    hasResults = hasFindResultsState.value
                )
                // The current URL field text is passed in, and a search query from the error panel
                // is turned into a search URL by UrlUtils.getSearchUrl before loading in the same
                // view model.
                ErrorUI(
                    info = errorMessageState.value,
                    urlFieldValue = browseScreenViewModel.urlFieldValue.text,
                    reload = {
                        browseScreenViewModel.reload()
                    },
                    clearError = {
                        browseScreenViewModel.clearError()
                    },
                    onSearchWeb = { query ->
                        browseScreenViewModel.loadUrl(UrlUtils.getSearchUrl(query))
                    }
                )
                // The Crossfade is keyed on the home flag, so each change composes both the old
                // and the new content for the 500 ms fade, each getting its own isHomeStateActive
                // value. A new BrowseScreenContent is built every time the lambda runs.
                Crossfade(
                    targetState = isHomeStateActiveState.value,
                    animationSpec = tween(durationMillis = 500)
                ) { isHomeStateActive ->
                    BrowseScreenContent(gradientBgs, showHomeBottomSheet, navController, favoritesDataManager, loadUrlFromHome, isDarkTheme, homeViewModel, this, browseScreenViewModel, fullscreenHelper, imageDownloader, tabViewModel, toolbarVisibilityHelper, extensionsState)(isHomeStateActive)
                }
            }
            // Rebuilt on every recomposition so the dialog follows the view model's flag
            val showClearDataConfirmationDialog = mutableStateOf(browseScreenViewModel.isClearDataConfirmationDialogVisible)
            // Dismissing is called first in both paths, so the view model flag is cleared even
            // when no tab is selected and nothing gets removed.
            ConfirmationDialog(
                isVisible = showClearDataConfirmationDialog,
                title = "🔥 Burn Tab Data?",
                message = "Are you sure you want to burn all data and close this tab?\n\nThis will permanently incinerate all cookies and cache associated with it.",
                confirmText = "Burn It",
                dismissText = "Spare It",
                onConfirm = {
                    browseScreenViewModel.dismissClearDataConfirmationDialog()
                    selectedTabData?.let {
                        // The selected tab is removed together with the activity and nav
                        // controller, so the tab layer can act on them after removal.
                        tabViewModel.removeTabAndClear(selectedTabData, activity, navController)
                    }
                },
                handleDismiss = {
                    browseScreenViewModel.dismissClearDataConfirmationDialog()
                }
            )
            // This dialog's visibility is the caller's MutableState. On confirm, the safe call
            // skips clearing when there is no WebView instance, then finishAffinity finishes this
            // activity and those below it in the task.
            ConfirmationDialog(isVisible = showExitConfirmationDialog,
                title = "Close App?", message = "Are you sure you want to close the app?", confirmText = "Close", onConfirm = {
                    browseScreenViewModel.webViewInstance?.clearWebViewData()
                    activity.finishAffinity()
                })
            // The scrim fades in only while the view model reports the URL bar as focused.
            AnimatedVisibility(
                visible = browseScreenViewModel.isUrlBarFocusedState,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The AnimatedVisibility scope is handed to the scrim so it can use the enter and
                // exit transition.
                BrowseScreenScrim(browseScreenViewModel, focusManager)(this)
            }
        }
    }
}
