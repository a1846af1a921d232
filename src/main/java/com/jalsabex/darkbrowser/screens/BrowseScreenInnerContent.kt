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
    val isFindOnPageActiveDelegate: State<Boolean>,
    val findTextDelegate: State<String>,
    val findResultsCountDelegate: State<Int>,
    val currentMatchIndexDelegate: State<Int>,
    val hasFindResultsDelegate: State<Boolean>,
    val errorMessageDelegate: State<ErrorInfo?>,
    val isHomeStateActiveDelegate: State<Boolean>,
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
    val extensionsDelegate: State<List<BrowserExtension>>,
    val selectedTabData: TabData?,
    val activity: ComponentActivity,
    val focusManager: androidx.compose.ui.focus.FocusManager
) {
    /**
     * Renders the browse screen body for one composition; every value is read from the captured
     * delegates, so callers must pass State objects that the enclosing screen keeps alive across
     * recompositions.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The Box stacks its children: the column sits underneath, then the two dialogs, and the
        // URL bar focus overlay is drawn last so it covers everything else.
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            Column(Modifier.fillMaxSize()) {
                // The find bar sits first in the column, above the error UI and page content; its
                // callbacks only forward to the view model, which owns the find state.
                FindOnPageContent(
                    visible = this@BrowseScreenInnerContent.isFindOnPageActiveDelegate.value,
                    findText = this@BrowseScreenInnerContent.findTextDelegate.value,
                    onFindTextChange = { query ->
                        this@BrowseScreenInnerContent.browseScreenViewModel.updateFindText(query)
                    },
                    onFindNext = {
                        this@BrowseScreenInnerContent.browseScreenViewModel.findNext()
                    },
                    onFindPrevious = {
                        this@BrowseScreenInnerContent.browseScreenViewModel.findPrevious()
                    },
                    onClose = {
                        this@BrowseScreenInnerContent.browseScreenViewModel.stopFindOnPage()
                    },
                    findResultsCount = this@BrowseScreenInnerContent.findResultsCountDelegate.value,
                    currentMatchIndex = this@BrowseScreenInnerContent.currentMatchIndexDelegate.value,
                    hasResults = this@BrowseScreenInnerContent.hasFindResultsDelegate.value
                )
                // Errors are shown inline above the content rather than replacing it; the current
                // URL comes from the URL field text, so it reflects what the user typed, not
                // necessarily the loaded page.
                ErrorUI(
                    info = this@BrowseScreenInnerContent.errorMessageDelegate.value,
                    urlFieldValue = this@BrowseScreenInnerContent.browseScreenViewModel.urlFieldValue.text,
                    reload = {
                        this@BrowseScreenInnerContent.browseScreenViewModel.reload()
                    },
                    clearError = {
                        this@BrowseScreenInnerContent.browseScreenViewModel.clearError()
                    },
                    onSearchWeb = { query ->
                        this@BrowseScreenInnerContent.browseScreenViewModel.loadUrl(UrlUtils.getSearchUrl(query))
                    }
                )
                // Switches between home and web content with a half-second fade keyed on the home
                // flag; the content lambda receives the target value, so both sides can be
                // composed at once during the transition.
                Crossfade(
                    targetState = this@BrowseScreenInnerContent.isHomeStateActiveDelegate.value,
                    animationSpec = tween(durationMillis = 500)
                ) { isHomeStateActive ->
                    BrowseScreenContent(this@BrowseScreenInnerContent.gradientBgs,this@BrowseScreenInnerContent.showHomeBottomSheet,this@BrowseScreenInnerContent.navController,this@BrowseScreenInnerContent.favoritesDataManager,this@BrowseScreenInnerContent.loadUrlFromHome,this@BrowseScreenInnerContent.isDarkTheme,this@BrowseScreenInnerContent.homeViewModel,this,this@BrowseScreenInnerContent.browseScreenViewModel,this@BrowseScreenInnerContent.fullscreenHelper,this@BrowseScreenInnerContent.imageDownloader,this@BrowseScreenInnerContent.tabViewModel,this@BrowseScreenInnerContent.toolbarVisibilityHelper,this@BrowseScreenInnerContent.extensionsDelegate)(isHomeStateActive)
                }
            }
            // Rebuilt on every recomposition so the dialog follows the view model's flag
            val showClearDataConfirmationDialog = mutableStateOf(browseScreenViewModel.isClearDataConfirmationDialogVisible)
            // Confirming first dismisses the dialog, then removes and clears the selected tab;
            // with no selected tab the dialog closes and nothing is removed.
            com.jalsabex.darkbrowser.customs.ConfirmationDialog(
                isVisible = showClearDataConfirmationDialog,
                title = "🔥 Burn Tab Data?",
                message = "Are you sure you want to burn all data and close this tab?\n\nThis will permanently incinerate all cookies and cache associated with it.",
                confirmText = "Burn It",
                dismissText = "Spare It",
                onConfirm = {
                    browseScreenViewModel.dismissClearDataConfirmationDialog()
                    selectedTabData?.let {
                        // The tab view model is given the activity and nav controller, so removing
                        // the tab may also change screens.
                        tabViewModel.removeTabAndClear(selectedTabData, activity, navController)
                    }
                },
                handleDismiss = {
                    browseScreenViewModel.dismissClearDataConfirmationDialog()
                }
            )
            // Exit wipes the current WebView's data before finishing every activity in the task;
            // if no WebView instance exists, the app still closes.
            ConfirmationDialog(isVisible = showExitConfirmationDialog,
                title = "Close App?", message = "Are you sure you want to close the app?", confirmText = "Close", onConfirm = {
                    browseScreenViewModel.webViewInstance?.clearWebViewData()
                    activity.finishAffinity()
                })
            // Visibility is read straight from the view model's focus flag, so the overlay fades
            // in and out whenever the URL bar gains or loses focus.
            AnimatedVisibility(
                visible = browseScreenViewModel.isUrlBarFocusedState,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The Box scope is passed on so the overlay can use Box alignment inside this
                // container.
                BrowseScreenScrim(this@BrowseScreenInnerContent.browseScreenViewModel,this@BrowseScreenInnerContent.focusManager)(this)
            }
        }
    }
}
