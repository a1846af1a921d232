/*
 * Decides what the browse screen's main area shows: the home background or the live web view. It
 * is built once with all its collaborators and then called like a composable with a single flag.
 * In the web branch it sets the status bar colour, sizes a box to the column space left over, and
 * hands the view model's WebView to DunesWebView. Callbacks from that view send loading state,
 * URL, page-finished snapshots and errors back to BrowseScreenViewModel, and scroll positions to
 * the toolbar helper. The view model's visibility flag and web view instance decide whether
 * anything is drawn at all.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.extensions.BrowserExtension
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.BrowserToolbarVisibilityHelper
import com.jalsabex.darkbrowser.helpers.FullscreenHelper
import com.jalsabex.darkbrowser.home.GradientBGs
import com.jalsabex.darkbrowser.home.HomeBackgroundContent
import com.jalsabex.darkbrowser.home.HomeViewModel
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import com.jalsabex.darkbrowser.webview.DunesWebView

// Main area of the browse screen: the home background when true, otherwise the web view area.
class BrowseScreenContent(
    private val gradientBgs: GradientBGs,
    private val showHomeBottomSheet: MutableState<Boolean>,
    private val navController: NavHostController,
    private val favoritesDataManager: FavoritesDataManager,
    private val loadUrlFromHome: (String) -> Unit,
    private val isDarkTheme: Boolean,
    private val homeViewModel: HomeViewModel,
    private val columnScope: ColumnScope,
    private val browseScreenViewModel: BrowseScreenViewModel,
    private val fullscreenHelper: FullscreenHelper,
    private val imageDownloader: ImageDownloader,
    private val tabViewModel: TabViewModel,
    private val toolbarVisibilityHelper: BrowserToolbarVisibilityHelper,
    private val extensionsState: State<List<BrowserExtension>>,
) {
    /**
     * Callers invoke an instance like a composable function; every dependency is fixed at
     * construction, and only the home flag varies per call.
     */
    @Composable
    operator fun invoke(
        isHomeStateActive: Boolean
    ) {
        // Both Boolean cases are covered, so the when needs no else branch; switching the flag
        // swaps the whole subtree.
        when (isHomeStateActive) {
            true -> {
                // The gradient list is read again on every recomposition of the home branch.
                val gradientResources = gradientBgs.gradients
                HomeBackgroundContent(
                    isHomeStateActive = true,
                    showHomeBottomSheet = showHomeBottomSheet,
                    navController = navController,
                    favoritesDataManager = favoritesDataManager,
                    loadUrlFromHome = loadUrlFromHome,
                    gradientBackgrounds = gradientResources,
                    isDark = isDarkTheme,
                    viewModel = homeViewModel,
                )
            }

            // The status bar colour is set only in this branch, so the home content manages its
            // own colours.
            false -> {
                // Status bar settings for WebView
                val statusBarColorValue = MaterialTheme.extendedColors.statusBarColorFallback
                SetStatusBarColor(
                    color = statusBarColorValue,
                    isDark = !isDarkTheme,
                )
                // Modifier.weight exists only inside ColumnScope, so the stored scope is entered
                // to reach it; the box then takes whatever height the parent column's unweighted
                // siblings leave.
                val boxModifier = with(columnScope) { Modifier
                    .fillMaxSize()
                    .weight(1f) }
                Box(boxModifier) {
                    // Two conditions must hold: the visibility flag is set and a web view instance
                    // exists; if the flag is set but the instance is null, the box stays empty.
                    if (browseScreenViewModel.isWebViewVisible) {
                        // Reading extensionsState.value inside composition subscribes this call to
                        // that State, so a changed extension list recomposes DunesWebView with the
                        // new list.
                        browseScreenViewModel.webViewInstance?.let { webView ->
                            DunesWebView(
                                webView = webView,
                                fullscreenHelper = fullscreenHelper,
                                onLoadingStateChange = { loadingState ->
                                    browseScreenViewModel.updateWebViewLoadingState(
                                        loadingState
                                    )
                                },
                                onScrollChange = { scrollY, oldScrollY ->
                                    toolbarVisibilityHelper.handleScroll(
                                        scrollY,
                                        oldScrollY
                                    )
                                },
                                onUrlChange = { url ->
                                    browseScreenViewModel.updateUrl(url)
                                    if (!browseScreenViewModel.isUrlBarFocusedState) {
                                        // The typed text is replaced only while the URL bar is
                                        // unfocused; for example, if a redirect fires while the
                                        // user is typing "news", the stored URL updates but the
                                        // field keeps "news".
                                        browseScreenViewModel.updateTextFieldValue(
                                            TextFieldValue(url)
                                        )
                                    }
                                },
                                imageDownloader = imageDownloader,
                                onPageFinished = {
                                    browseScreenViewModel.captureSnapshotForCurrentTab()
                                },
                                tabViewModel = tabViewModel,
                                navController = navController,
                                onError = { error -> browseScreenViewModel._errorMessage.value = error },
                                extensions = extensionsState.value,
                                browseScreenViewModel = browseScreenViewModel,
                            )
                        }
                    } else {
                        // An empty full-size box holds the space while the web view is hidden.
                        Box(modifier = Modifier.fillMaxSize()) {}
                    }
                }
            }
        }
    }
}
