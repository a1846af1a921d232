/*
 * Builds the browser's main screen. It collects state from BrowseScreenViewModel, TabViewModel,
 * HomeViewModel and the billing and extension sources as Compose state, and creates helpers for
 * fullscreen, image downloads and favorites inside remember. It passes all of these to the bottom
 * bar, the inner content and two modal sheets. The MutableState flags for the sheets and the exit
 * dialog are shared: this screen owns them, and the children it passes them to can set them. Two
 * effects set up the tabs and then the WebView, and a BackHandler decides, in a fixed order, what
 * each back press does.
 */
package com.jalsabex.darkbrowser.screens

import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.download.DownloadHandler
import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.extensions.ExtensionManager
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.rememberBrowserToolbarVisibilityHelper
import com.jalsabex.darkbrowser.helpers.FullscreenHelper
import com.jalsabex.darkbrowser.helpers.PrintHelper
import com.jalsabex.darkbrowser.home.GradientBGs
import com.jalsabex.darkbrowser.home.HomeViewModel
import com.jalsabex.darkbrowser.home.StartPageBottomSheet
import com.jalsabex.darkbrowser.menu.MenuBottomSheet
import com.jalsabex.darkbrowser.pref.BillingPreferencesManager
import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.compose.koinInject

@Composable
fun BrowseScreen(
    navController: NavHostController,
    isDarkTheme: Boolean,
    onToggleDarkMode: () -> Unit,
    browseScreenViewModel: BrowseScreenViewModel,
    tabViewModel: TabViewModel,
    homeViewModel: HomeViewModel = koinInject()
) {

    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // FullscreenHelper and tabViewModel.initialize need a ComponentActivity, so any other host
    // fails here at once instead of later.
    val activity = LocalActivity.current as? ComponentActivity
        ?: error("LocalActivity.current is null or not a ComponentActivity, is BrowseScreen composable hosted in a ComponentActivity context?")
    val clipboardManager = remember { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    val toolbarVisibilityHelper = rememberBrowserToolbarVisibilityHelper()

    // Keyed on the activity, so the helper is rebuilt only if the host activity changes. It
    // reports fullscreen changes to the view model, and BackHandler reads them back through
    // isFullscreen.
    val fullscreenHelper = remember(activity) {
        FullscreenHelper(
            activity = activity,
            onFullscreenStateChanged = browseScreenViewModel::updateIsFullscreen
        )
    }

    val koinScope = currentKoinScope()
    // These are resolved from the Koin scope current at this point and remembered per scope, so
    // recomposition does not look them up again.
    val downloadPreferencesRepository = remember(koinScope) {
        koinScope.get<DownloadPreferencesRepository>()
    }
    val downloadHandler = remember(koinScope) {
        koinScope.get<DownloadHandler>()
    }
    // A new downloader is built whenever the context or either dependency instance changes.
    val imageDownloader = remember(context, downloadHandler, downloadPreferencesRepository) {
        ImageDownloader(context, downloadHandler, downloadPreferencesRepository)
    }

    // Holds the time of the last back press in web view mode, and lastHomeBackPressTime holds it
    // for the home state. Both start at 0, so the first press is always outside the 2000 ms
    // window.
    val lastBackPressed = remember { mutableLongStateOf(0L) }
    val coroutineScope = rememberCoroutineScope()
    val showExitConfirmationDialog = remember { mutableStateOf(false) }
    val lastHomeBackPressTime = remember { mutableLongStateOf(0L) }

    // The start page sheet can rest partly expanded, while the menu sheet below skips that state
    // and opens fully.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false
    )

    val showBottomSheet = remember { mutableStateOf(false) }

    val menuSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    val showMenuBottomSheet = remember { mutableStateOf(false) }
    val favoritesDataManager = remember {
        FavoritesDataManager(context)}

    val gradientBackgrounds = GradientBGs

    val isHomeStateActive by browseScreenViewModel.isHomeStateActive.collectAsState()

    // This has no remember keys, so the lambda is made once and keeps the first
    // browseScreenViewModel it saw. It leaves the home state and shows the WebView before it loads
    // the URL.
    val loadUrlCallback = remember {
        { url: String ->
            browseScreenViewModel.setHomeStateActive(false)
            browseScreenViewModel.showWebView()
            browseScreenViewModel.loadUrl(url)
        }
    }

    val selectedGradientIndex by homeViewModel.selectedGradientIndex.collectAsState()
    val gradients = gradientBackgrounds.gradients

    val backgroundPrimaryLight = MaterialTheme.extendedColors.gradScreenBg1
    val backgroundSecondaryLight = MaterialTheme.extendedColors.gradScreenBg2
    // Keyed on the theme's colors, so the fallback follows a theme change.
    val gradientScreenBackground = remember(backgroundPrimaryLight, backgroundSecondaryLight) {
        listOf(backgroundPrimaryLight, backgroundSecondaryLight)
    }

    val gradientColors = remember(selectedGradientIndex, gradients, gradientScreenBackground) {
        // A null index becomes -1, and getOrNull gives null for it, so the theme pair is used. For
        // example, index 5 with three gradients also falls back to the theme colors.
        gradients.getOrNull(selectedGradientIndex ?: -1)?.colors ?: gradientScreenBackground
    }

    // Solid background color: theme color, or the last gradient color when a background image is enabled
    val isBackgroundImageEnabled by homeViewModel.isBackgroundImageEnabled.collectAsState()

     // With no background image, the toolbar uses the theme's second gradient color. Otherwise it
     // uses the last color of the chosen gradient, or of the theme fallback.
     val gradScreenBg2Current = if (!isBackgroundImageEnabled) {
         MaterialTheme.extendedColors.gradScreenBg2
    } else {
         gradientColors.last()
    }

    // A new SolidColor brush is made only when the color itself changes.
    val currentGradBG2 = remember(gradScreenBg2Current) {
        SolidColor(gradScreenBg2Current)
    }

    val activeTabId by tabViewModel.selectedTabId.collectAsState()
    val tabsList by tabViewModel.tabs.collectAsState()
    // This is null when no tab is selected or the selected id is not in the list.
    val currentTabData = tabsList.find { it.id == activeTabId }

    val isFindOnPageActive by browseScreenViewModel.isFindOnPageActive.collectAsState()
    val findText by browseScreenViewModel.findText.collectAsState()
    val findResultsCount by browseScreenViewModel.findResultsCount.collectAsState()
    val currentMatchIndex by browseScreenViewModel.currentMatchIndex.collectAsState()
    val hasFindResults by browseScreenViewModel.hasFindResults.collectAsState()
    val errorMessage by browseScreenViewModel.errorMessage.collectAsState()

    val extensions by ExtensionManager.extensions.collectAsState()

    val billingManager = koinInject<BillingPreferencesManager>()
    // This reads false until the billing flow emits, so the first frames treat the user as not
    // subscribed.
    val isUserSubscribed by billingManager.isUserSubscribed.collectAsState(initial = false)

    LaunchedEffect(tabViewModel, context) {
        tabViewModel.initialize(activity)
    }

    // The effect runs only while a tab is selected. It creates the WebView once, with an empty URL
    // and callbacks that do nothing. When the effect restarts because of a change, for example in
    // isDarkTheme, it only reapplies the theme to the existing WebView.
    LaunchedEffect(browseScreenViewModel, activity, isDarkTheme, tabViewModel) {
        activeTabId?.let {
            if (browseScreenViewModel.webViewInstance == null) {
                browseScreenViewModel.initialize(
                    context = activity,
                    isDarkTheme = isDarkTheme,
                    initialUrl = "",
                    tabId = it,
                    { _, _ -> },
                    { _ -> }
                )
            } else if (browseScreenViewModel.webViewInstance != null) {
                browseScreenViewModel.updateWebViewThemeFromAppTheme(isDarkTheme)
            }
        }
    }

    // This is called on every composition of the screen.
    PrintHelper.ObservePrintJobStatus()

    // BackHandler is enabled by default, so it takes every system back press. When none of the
    // cases below apply, the press does nothing.
    BackHandler {
    // The first matching case wins: close find-on-page, then leave fullscreen, then go back in
    // history, then the home double-press, then the web view double-press.
    when {
        isFindOnPageActive -> {
            browseScreenViewModel.stopFindOnPage()
        }
        browseScreenViewModel.isFullscreen -> {
            fullscreenHelper.hideCustomView()
        }
        browseScreenViewModel.webViewLoadingState.canGoBack -> {
            browseScreenViewModel.goBack()
        }
        isHomeStateActive -> {
            val currentTime = System.currentTimeMillis()
            // Example: a press at 10000 ms stores the time and shows a toast. A press at 11500 ms
            // is 1500 ms later, which is under 2000, so the exit dialog opens. A press at 12500 ms
            // instead would toast again and store the new time.
            if (currentTime - lastHomeBackPressTime.longValue < 2000) {
                showExitConfirmationDialog.value = true
            } else {
                coroutineScope.launch {
                    Toast.makeText(context, "Press Back again to Exit", Toast.LENGTH_SHORT).show()
                }
                lastHomeBackPressTime.longValue = currentTime
            }
        }
        browseScreenViewModel.isWebViewVisible -> {
            val currentTime = System.currentTimeMillis()
            // A second press within 2 s asks the view model for the clear-data confirmation. The
            // stored time is not reset at that point.
            if (currentTime - lastBackPressed.longValue < 2000) {
                // Show confirmation dialog
                browseScreenViewModel.showClearDataConfirmationDialog()
            } else {
                coroutineScope.launch {
                    Toast.makeText(context, "Press Back again to Burn tab", Toast.LENGTH_SHORT).show()
                }
                lastBackPressed.longValue = currentTime
            }
        }
    }
}

    // The Box stacks the Scaffold and both sheets, so the sheets draw over the page.
    // BrowseScreenBottomBar and BrowseScreenInnerContent are called with their arguments first,
    // and then what they return is invoked. The content one receives scaffoldPadding. Values
    // wrapped in rememberUpdatedState reach the children as State objects.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart){

        // Outer Scaffold
    Scaffold(
        bottomBar = {

        BrowseScreenBottomBar(
            browseScreenViewModel = browseScreenViewModel,
            toolbarVisibilityHelper = toolbarVisibilityHelper,
            navController = navController,
            toolbarSolidBrush = currentGradBG2,
            isHomeStateActive = rememberUpdatedState(isHomeStateActive),
            tabsList = rememberUpdatedState(tabsList),
            currentTabId = rememberUpdatedState(activeTabId),
            clipboardManager = clipboardManager,
            showMenuBottomSheet = showMenuBottomSheet,
            context = context,
            tabViewModel = tabViewModel)()
        },
        content = { scaffoldPadding ->

            BrowseScreenInnerContent(
                browseScreenViewModel = browseScreenViewModel,
                showExitConfirmationDialog = showExitConfirmationDialog,
                isFindOnPageActiveState = rememberUpdatedState(isFindOnPageActive),
                findTextState = rememberUpdatedState(findText),
                findResultsCountState = rememberUpdatedState(findResultsCount),
                currentMatchIndexState = rememberUpdatedState(currentMatchIndex),
                hasFindResultsState = rememberUpdatedState(hasFindResults),
                errorMessageState = rememberUpdatedState(errorMessage),
                isHomeStateActiveState = rememberUpdatedState(isHomeStateActive),
                gradientBgs = gradientBackgrounds,
                showHomeBottomSheet = showBottomSheet,
                navController = navController,
                favoritesDataManager = favoritesDataManager,
                loadUrlFromHome = loadUrlCallback,
                isDarkTheme = isDarkTheme,
                homeViewModel = homeViewModel,
                fullscreenHelper = fullscreenHelper,
                imageDownloader = imageDownloader,
                tabViewModel = tabViewModel,
                toolbarVisibilityHelper =toolbarVisibilityHelper,
                extensionsState = rememberUpdatedState(extensions),
                selectedTabData = currentTabData,
                activity = activity,
                focusManager = focusManager
            )(scaffoldPadding)

        })

    // On dismiss, the sheet is only animated to hidden. The showBottomSheet flag is passed to the
    // sheet as well.
    StartPageBottomSheet(
        showBottomSheet = showBottomSheet,
        sheetState = sheetState,
        onDismissBottomSheet = { coroutineScope.launch {
            sheetState.hide()
        } },
        gradientBackgrounds = gradientBackgrounds.gradients,
        navController = navController
    )

    // The toggle lambda keeps the isDarkTheme value from before the toggle takes effect. That is
    // why the WebView is given the inverted value.
    MenuBottomSheet(
        showBottomSheet = showMenuBottomSheet,
        sheetState = menuSheetState,
        context = context,
        onDismissBottomSheet = { coroutineScope.launch {
            menuSheetState.hide()
        } },
        navController = navController,
        onToggleDarkMode = {
            onToggleDarkMode()
            browseScreenViewModel.updateWebViewThemeFromAppTheme(!isDarkTheme)
        },
        webView = browseScreenViewModel.webViewInstance,
        isDarkTheme = isDarkTheme,
        viewModel = browseScreenViewModel,
        isHomeStateActive = isHomeStateActive
    )
}
}
