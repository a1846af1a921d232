/*
 * Builds each row of the browser's bottom-sheet menu as a composable that wraps MenuItemRow,
 * MenuItemRowWithIcon or ThemeToggleMenuItemRowWithCustomToggle with a title, icon, subtitle and
 * click action. Most action rows run their click handler in one order: first the action (navigate,
 * share, open settings, call the view model), then showBottomSheet is set to false and
 * onDismissBottomSheet is called so the caller can react to the close. Toggle rows read their
 * state from BrowseScreenViewModel or from a passed flag and leave the sheet open. Two rows emit
 * nothing when their condition fails: the default-browser row when the app is already default, and
 * the PDF row when the WebView has no URL. String.annotate wraps plain text as the AnnotatedString
 * these rows take.
 */
package com.jalsabex.darkbrowser.menu

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomButtonSmall
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.customs.CustomToggleSwitch
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.PrintHelper
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.notification.NotificationHelper
import com.jalsabex.darkbrowser.notification.NotificationPermissionViewModel
import com.jalsabex.darkbrowser.utilities.checkIfDefaultBrowser
import com.jalsabex.darkbrowser.utilities.openAppInPlayStore
import com.jalsabex.darkbrowser.utilities.openDefaultAppsSettings
import com.jalsabex.darkbrowser.utilities.shareApp
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.webview.clearWebViewData
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

// EnableNotificationsMenuItem
@Composable
fun EnableNotificationsMenuItem(context: Context  , showBottomSheet: MutableState<Boolean>,
                                onDismissBottomSheet: () -> Unit,
                                model: NotificationPermissionViewModel = koinViewModel()){
    // Collected as Compose state, so the click lambda sees the value from the latest composition;
    // it decides between asking in-app and sending the user to system settings.
    val hasAskedBefore  by model.hasAskedBefore.collectAsState()



    // When notifications are already enabled, a tap does nothing but close the sheet.
    MenuItemRowWithIcon(
        title = "Enable Notifications".annotate(),
        painter = CustomIcons.notificationBell(),
        onClick = {
            // Check if notifications are already enabled
            if (!NotificationHelper.areNotificationsEnabled(context)) {
                // If notifications are not enabled and we haven't asked before, request permission
                if (!hasAskedBefore) {
                    // The request is marked right after it is made, so a later tap while
                    // notifications are still off opens system settings instead of asking again.
                    model.requestNotificationPermission()
                    model.markPermissionRequested()
                } else {
                    // If we've already asked before but notifications are still not enabled,
                    // open system settings
                    NotificationHelper.openSystemNotificationSettings(context)
                }
            }

            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        trailingContent = ComposableSingletonsMenuItemsKt.notificationsAlertIcon,
        subtitle = "Get notified about important updates".annotate()
    )


}

// SetAsDefaultMenuItem
@Composable
fun SetAsDefaultMenuItem(
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Checked on every composition; when the app is already the default browser this function
    // emits no row at all.
    if (!checkIfDefaultBrowser(context)) {
        MenuItemRow(
            title = "Set as default".annotate(),
            painter = CustomIcons.default(),
            onClick = {
                openDefaultAppsSettings(context)
                showBottomSheet.value = false
                onDismissBottomSheet()
            },
            trailingContent = ComposableSingletonsMenuItemsKt.setAsDefaultAlertIcon,
            subtitle = "Set dark as your go to browser".annotate()
        )
    }
}

// ShareAppMenuItem
@Composable
fun ShareAppMenuItem(
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Sharing goes through the shareApp helper with the given context, then the sheet closes like
    // the other action rows.
    MenuItemRow(
        title = "Share App".annotate(),
        painter = CustomIcons.shareApp(),
        onClick = {
            shareApp(context)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "Share this app with friends".annotate()
    )
}

// RateAppMenuItem
@Composable
fun RateAppMenuItem(
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // The store listing is opened before the sheet state flips, both inside the same click.
    MenuItemRow(
        title = "Rate App".annotate(),
        painter = CustomIcons.rate(),
        onClick = {
            openAppInPlayStore(context)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "Rate us on Play Store".annotate()
    )
}

// DownloadsMenuItem
@Composable
fun DownloadsMenuItem(
    navController: NavHostController,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Navigates by the route string of Screen.Download; the back stack is whatever the caller's
    // NavHostController holds.
    MenuItemRow(
        title = "Downloads".annotate(),
        painter = CustomIcons.downloads2(),
        onClick = {
            navController.navigate(Screen.Download.route)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "View and manage downloads".annotate()
    )
}
// FavoritesMenuItem
@Composable
fun FavoritesMenuItem(
    navController: NavHostController,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Unlike the other rows, the title comes from a string resource; stringResource must be read
    // during composition, so it stays outside the onClick lambda.
    MenuItemRow(
        title = stringResource(R.string.favorite).annotate(),
        painter = CustomIcons.favorite(),
        onClick = {
            navController.navigate(Screen.Favorite.route)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "View and manage favorites".annotate()
    )
}

/**
 * Same navigate-then-close pattern as the downloads row, aimed at Screen.Extensions.route.
 */
@Composable
fun ExtensionsMenuItem(
    navController: NavHostController,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    MenuItemRow(
        title = "Extensions".annotate(),
        painter = CustomIcons.extension(),
        onClick = {
            navController.navigate(Screen.Extensions.route)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "View and manage extensions".annotate()
    )
}

// FindOnPageMenuItem
@Composable
fun FindOnPageMenuItem(
    viewModel: BrowseScreenViewModel,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Find-on-page state lives in the view model; the sheet is closed afterwards so the page is
    // visible for the search.
    MenuItemRow(
        title = "Find on Page".annotate(),
        painter = CustomIcons.findOnPage(),
        onClick = {
            viewModel.startFindOnPage()
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "Search for text on this page".annotate()
    )
}

// AddOrRemoveFavoriteMenuItem
@Composable
fun AddOrRemoveFavoriteMenuItem(
    context: Context,
    scope: CoroutineScope,
    isFavorite: Boolean,
    site: FavoriteSite?,
    currentTitle: String,
    currentUrl: String,
    showAddFavoriteSection: MutableState<Boolean>,
    editableTitleState: MutableState<String>,
    editableUrlState: MutableState<String>,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit,
    favoritesDataManager: FavoritesDataManager,
    updateIsExistingFavorite: (Boolean) -> Unit
) {
    // isFavorite picks the title, icon, subtitle and action together. Removal also needs a
    // non-null site: with isFavorite true and site null, the click falls through to the add path
    // and opens the editor prefilled.
    MenuItemRow(
        title = if (isFavorite) "Remove Favorite".annotate() else "Add Favorite".annotate(),
        painter = if (isFavorite) CustomIcons.error() else CustomIcons.add(),
        onClick = {
            if (isFavorite && site != null) {
                // Removal runs in the caller's coroutine scope, and the steps below run one after
                // another once deleteFavoriteSite returns; if it throws, the flag update, toast
                // and sheet close are skipped.
                scope.launch {
                    favoritesDataManager.deleteFavoriteSite(site)
                    // Tells the caller that the page is no longer a favorite, so the next
                    // composition shows the add variant.
                    updateIsExistingFavorite(false)
                    Toast.makeText(context, "Favorite Removed", Toast.LENGTH_SHORT).show()
                    showBottomSheet.value = false
                    onDismissBottomSheet()
                }
            } else {
                // The add path leaves the sheet open and shows the add-favorite section with the
                // page's current title and URL as editable starting values.
                showAddFavoriteSection.value = true
                editableTitleState.value = currentTitle
                editableUrlState.value = currentUrl
            }
        },
        subtitle = if (isFavorite) {
            "Remove this page from favorites".annotate()
        } else {
            "Add this page to your favorites".annotate()
        }
    )
}

// SharePageMenuItem
@Composable
fun SharePageMenuItem(
    currentUrl: String,
    onShareUrl: (String) -> Unit,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Sharing is left to the caller's callback, which receives the URL captured at composition
    // time.
    MenuItemRow(
        title = "Share Page".annotate(),
        painter = CustomIcons.share2(),
        onClick = {
            onShareUrl(currentUrl)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "Share page URL with others".annotate()
    )
}

// CopyLinkMenuItem
@Composable
fun CopyLinkMenuItem(
    currentUrl: String,
    onCopyUrl: (String) -> Unit,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // The copy itself happens in the caller's callback; this row only passes the current URL and
    // closes the sheet.
    MenuItemRow(
        title = "Copy Link".annotate(),
        painter = CustomIcons.copy(),
        onClick = {
            onCopyUrl(currentUrl)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "Copy page URL to clipboard".annotate()
    )
}

// ThemeToggleMenuItem
@Composable
fun ThemeToggleMenuItem(
    isDarkTheme: Boolean,
    onToggleDarkMode: () -> Unit
) {
    // Title and icon follow isDarkTheme; the switch's new value is ignored and onToggleDarkMode
    // just flips it, so the caller owns the theme state.
    ThemeToggleMenuItemRowWithCustomToggle(
        title = if (isDarkTheme) "Dark Theme" else "Light Theme",
        icon = if (isDarkTheme) {
            CustomIcons.darkMode()
        } else {
            CustomIcons.lightMode()
        },
        trailingContent = {
            CustomToggleSwitch(
                checked = isDarkTheme,
                onCheckedChange = { onToggleDarkMode() }
            )
        },
        subtitle = "Change App Theme".annotate()
    )
}

@Composable
fun DesktopSiteToggleMenuItem(
    viewModel: BrowseScreenViewModel
) {
    // desktopSiteEnabled is collected so the button label and subtitle update after
    // toggleDesktopSiteMode changes it.
    val isDesktopSiteEnabled by viewModel.desktopSiteEnabled.collectAsState()
    
    // The button label names the action to take ("Disable" while enabled), and positive styling
    // marks the enabled state.
    ThemeToggleMenuItemRowWithCustomToggle(
        title = "Desktop Site",
        icon = CustomIcons.desktopSite(),
        trailingContent = {
            CustomButtonSmall(
                text = if (isDesktopSiteEnabled) "Disable" else "Enable",
                onClick = { viewModel.toggleDesktopSiteMode() },
                positive = isDesktopSiteEnabled
            )
        },
        18.dp,
        subtitle = (if (isDesktopSiteEnabled) "Desktop mode enabled" else "Switch to desktop version").annotate()
    )
}

// SaveAsPdfMenuItem
@Composable
fun SaveAsPdfMenuItem(
    view: WebView?,
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // takeIf turns an empty URL into null, so a missing WebView, a null URL and "" all hide the
    // row.
    val currentUrl = view?.url?.takeIf { it.isNotEmpty() }
    
    // The row exists only when currentUrl is non-null, which during this composition implies view
    // was non-null; the view!! in the click relies on that.
    if (currentUrl != null) {
        MenuItemRow(
            title = "Save as PDF".annotate(),
            painter = CustomIcons.print(),
            onClick = {
                PrintHelper.saveAsPdf(context, view!!)
                showBottomSheet.value = false
                onDismissBottomSheet()
            },
            subtitle = "Save this page as a PDF".annotate()
        )
    }
}

// CloseAppMenuItem
@Composable
fun CloseAppMenuItem(
    activity: ComponentActivity,
    viewModel: BrowseScreenViewModel,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    // Order matters here: the sheet closes first, then any live WebView has its data cleared, and
    // finishAffinity last finishes this activity and those below it in the same task.
    MenuItemRow(
        title = "Close App".annotate(),
        painter = CustomIcons.exitBrowser(),
        onClick = {
            showBottomSheet.value = false
            onDismissBottomSheet()
            viewModel.webViewInstance?.let { webView ->
                clearWebViewData(webView) // Ensure cleanup occurs
            }
            activity.finishAffinity()
        },
        subtitle = "Exit the application".annotate()
    )
}
/**
 * Opens the report screen through Screen.Report.route and then closes the sheet.
 */
@Composable
fun ReportBugMenuItem(
    navController: NavHostController,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    MenuItemRow(
        title = "Report Bugs".annotate(),
        painter = CustomIcons.bug(),
        onClick = {
            navController.navigate(Screen.Report.route)
            showBottomSheet.value = false
            onDismissBottomSheet()
        },
        subtitle = "Help us improve your experience".annotate()
    )
}
@Composable
fun FullscreenToggleMenuItem(
    viewModel: BrowseScreenViewModel,

) {
    // Read once per composition and captured by the switch callback, which asks for the opposite
    // value: with isFullscreen false, a tap calls updateIsFullscreen(true).
    val isFullscreen = viewModel.isFullscreen
   



    ThemeToggleMenuItemRowWithCustomToggle(
        title = if (isFullscreen) "Exit Fullscreen" else "Enter Fullscreen",
        icon = CustomIcons.fullScreen(),
        trailingContent = {
            CustomToggleSwitch(
                checked =isFullscreen,
                onCheckedChange = {
                    viewModel.updateIsFullscreen(!isFullscreen)
                }
            )
        },
        subtitle = if (isFullscreen) {
            "Hide the status bar".annotate()
        } else {
            "Show the status bar".annotate()
        }
    )
}

// Menu titles and subtitles are AnnotatedStrings; this wraps plain text as one.
fun String.annotate(): AnnotatedString = AnnotatedString(this)
