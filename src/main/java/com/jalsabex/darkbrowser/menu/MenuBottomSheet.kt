/*
 * Renders the browser's overflow menu as a modal bottom sheet. MenuBottomSheet composes the sheet
 * only while the shared showBottomSheet flag is true and hands off to MenuBottomSheetContent. That
 * function takes the current URL and title from the WebView, or from the view model's URL field,
 * and holds the sheet's local state: selected section, add-favorite mode, editable title and URL,
 * favicon and matching favorite. Two effects fill the favicon and favorite-match state; an
 * AnimatedContent then switches between the action sections and the add-favorite form, and a
 * footer shows only outside the form. PageActionsSection and AppActionsSection each remember a
 * list of menu item lambdas and render them in a scrollable section with staggered entry.
 */
package com.jalsabex.darkbrowser.menu

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.customs.createPlaceholderFavicon
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.home.HardcodedFavicons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.StaggeredEnterAnimation
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.utilities.fetchFavicon
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import kotlinx.coroutines.CoroutineScope

/**
 * Entry point for the menu sheet; the same flag and dismiss callback are passed down so individual
 * items can close the sheet themselves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    sheetState: SheetState,
    context: Context,
    onDismissBottomSheet: () -> Unit,
    navController: NavHostController,
    onToggleDarkMode: () -> Unit,
    webView: WebView?,
    isDarkTheme: Boolean,
    viewModel: BrowseScreenViewModel,
    isHomeStateActive: Boolean
) {
    // Nothing is composed while the flag is false, so every remember in the content leaves
    // composition on close and starts fresh the next time the sheet opens.
    if (showBottomSheet.value) {
        val sheetBgColor = MaterialTheme.extendedColors.sheetBG1

        // Only the top corners are rounded, because the sheet sits against the bottom edge of the
        // screen.
        ModalBottomSheet(
            onDismissRequest = {
                showBottomSheet.value = false
                onDismissBottomSheet() // Call dismiss callback
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(Constants.BottomSheetCornerRadius, Constants.BottomSheetCornerRadius, 0.dp, 0.dp),
            containerColor = sheetBgColor,
            tonalElevation = 8.dp
        ) {
            MenuBottomSheetContent(
                showBottomSheet = showBottomSheet,
                onDismissBottomSheet = onDismissBottomSheet,
                navController = navController,
                onToggleDarkMode = onToggleDarkMode,
                webView = webView,
                isDarkTheme = isDarkTheme,
                viewModel = viewModel,
                isHomeStateActive = isHomeStateActive,
                context = context
            )
        }
    }
}

// Height of a single menu item
val menuItemHeight = 68.dp
/**
 * 68dp × 4.7 gives 319.6dp, a height that ends partway through a fifth item's height.
 */
val menuSectionHeight = menuItemHeight * 4.7f // 4.7 menu items height

/**
 * Builds the sheet body and owns all state the sections share. The form and the menu swap with
 * directional springs: opening the form slides it in from the right while the menu slides left and
 * shrinks to 0.95. Going back reverses the slides and scales the form out to 1.05, with
 * SizeTransform(clip = false) letting content draw outside its bounds while the size changes.
 */
@Composable
private fun MenuBottomSheetContent(
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit,
    navController: NavHostController,
    onToggleDarkMode: () -> Unit,
    webView: WebView?,
    isDarkTheme: Boolean,
    viewModel: BrowseScreenViewModel,
    isHomeStateActive: Boolean,
    context: Context
) {
    val clipboardManager = LocalClipboardManager.current
    // The cast requires the content to be hosted in a ComponentActivity; with no activity or
    // another type the cast throws.
    val activity = (LocalActivity.current as ComponentActivity)
    // Remembered so one manager instance serves the whole time the sheet stays open.
    val favoritesDataManager = remember { FavoritesDataManager(context) }
    val coroutineScope = rememberCoroutineScope()

    // A live WebView URL wins; with no WebView, or a null URL, the typed URL field text is used.
    // The title falls back to that URL, so a page with no title shows its address.
    val currentUrl = webView?.url ?: viewModel.urlFieldValue.text
    val currentTitle = webView?.title ?: currentUrl

    // State for which section is active (Page tools or App tools)
    val selectedSection = remember { mutableStateOf("Page") }

    // State for showing the add favorite section
    val showAddFavoriteSection = remember { mutableStateOf(false) }

    // Create properly scoped state variables that will be accessible to all components
    val editableTitleState = remember { mutableStateOf(currentTitle) }
    // remember seeds these only once, so while the sheet is open they follow the user's edits
    // rather than later changes to currentUrl.
    val editableUrlState = remember { mutableStateOf(currentUrl) }

    // Store the favicon as state to manage its loading asynchronously
    val faviconState = remember { mutableStateOf<ImageBitmap?>(null) }

    // State to track if current URL is in favorites
    val isExistingFavorite = remember { mutableStateOf(false) }

    // State to store the actual favorite site data if it exists
    val currentFavoriteSite = remember { mutableStateOf<FavoriteSite?>(null) }

    // Recomputed on each recomposition from the edited URL; a non-null id means a built-in icon
    // exists, and it is also passed to the form.
    val resourceId = HardcodedFavicons.getIconResIdForUrl(editableUrlState.value)

    // Colors for the placeholder favicon
    val surfaceColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val placeholderColor = MaterialTheme.extendedColors.inverseSimple

    // Converted to ARGB ints so the favicon effect can key on plain values and restart when the
    // theme colors change.
    val surfaceColorArgb = surfaceColor.toArgb()
    val placeholderColorArgb = placeholderColor.toArgb()

    // Observe the favorites list and update state reactively
    val favoriteSites by favoritesDataManager.favoriteSitesFlow.collectAsState(initial = emptyList())
    // Read once per sheet opening, unlike favoriteSites, which keeps updating from the flow.
    val initialFavoriteSites = remember { favoritesDataManager.initialFavoriteSites }

    // Built with the same dismiss plumbing as the menu items so footer actions can close the
    // sheet.
    val footerActions = rememberUrgentFooterActions(
        context = context,
        showBottomSheet = showBottomSheet,
        onDismissBottomSheet = onDismissBottomSheet
    )

    // Asynchronously fetch favicon when needed
    LaunchedEffect(editableUrlState.value, surfaceColorArgb, placeholderColorArgb) {
        if (resourceId != null || editableUrlState.value.isBlank() || (!editableUrlState.value.startsWith("http://") && !editableUrlState.value.startsWith("https://"))) {
            // Use the placeholder when a hardcoded icon exists or the URL is blank or not http(s)
            faviconState.value = createPlaceholderFavicon(editableTitleState.value, surfaceColorArgb, placeholderColorArgb)
        } else {
            // Try to fetch actual favicon
            val fetchedFavicon = fetchFavicon(context, editableUrlState.value)
            // Update the state with the result
            faviconState.value = fetchedFavicon ?: createPlaceholderFavicon(
                editableTitleState.value,
                surfaceColorArgb,
                placeholderColorArgb
            )
        }
    }

    LaunchedEffect(currentUrl, favoriteSites) {
        // Find matching favorite site using URL matching
        val matchingFavorite = favoriteSites.find { it.url == currentUrl }

        // Update states
        isExistingFavorite.value = matchingFavorite != null
        // Holds null when no match exists, so the page section shows the add path instead of the
        // remove path.
        currentFavoriteSite.value = matchingFavorite
    }

    // Share functionality using the content URL
    val shareUrl: (String) -> Unit = remember {
        { urlToShare: String ->
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                // Plain text type lets any app that accepts shared text receive the URL.
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, urlToShare)
            }
            // A chooser makes the user pick a target each time rather than using a remembered
            // default app.
            val shareIntent = Intent.createChooser(sendIntent, "Share")
            // The lambda is remembered without keys, so it keeps the context from the first
            // composition for the rest of the sheet's life.
            context.startActivity(shareIntent)
        }
    }

    // Copy functionality using the content URL
    val copyUrl: (String) -> Unit = remember {
        { urlToCopy: String ->
            clipboardManager.setText(AnnotatedString(urlToCopy))
        }
    }



    // Use Column directly inside ModalBottomSheet without nested scroll modifiers
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Section toggle for Page and App only when appropriate and not in edit mode
        if (!isHomeStateActive && !showAddFavoriteSection.value) {
            // The toggle is hidden on the home state, where page actions do not apply, and while
            // the form is open; the selected section starts as "Page".
            MenuSectionToggle(
                selectedSection = selectedSection.value,
                onSectionChange = { selectedSection.value = it }
            )

            Spacer(modifier = Modifier.height(8.dp))
        }

        // Animated transition between Main Menu Content and Add/Edit Screen
        AnimatedContent(
            targetState = showAddFavoriteSection.value,
            label = "MenuContentAnimation",
            transitionSpec = {
                val springSpec = spring<Float>(
                    stiffness = 1500f
                )
                if (targetState) { // Transitioning TO Edit Screen
                    (slideInHorizontally(
                        animationSpec = spring()
                    ) { fullWidth -> fullWidth } + fadeIn(animationSpec = springSpec)).togetherWith(
                        slideOutHorizontally(
                            animationSpec = spring()
                        ) { fullWidth -> -fullWidth } + fadeOut() + scaleOut(targetScale = 0.95f))
                } else { // Transitioning BACK to Main menu
                    (slideInHorizontally(
                        animationSpec = spring()
                    ) { fullWidth -> -fullWidth } + fadeIn(animationSpec = springSpec)).togetherWith(
                        slideOutHorizontally(
                            animationSpec = spring()
                        ) { fullWidth -> fullWidth } + fadeOut() + scaleOut(targetScale = 1.05f))
                }.using(SizeTransform(clip = false))
            },
            // The fuller content: the add-favorite form with the favicon computed above, or the
            // page/app action sections.
            content = MenuBottomSheetAnimatedContent(
                showBottomSheet = showBottomSheet,
                showAddFavoriteSection = showAddFavoriteSection,
                editableTitleState = editableTitleState,
                editableUrlState = editableUrlState,
                hardcodedIconResId = resourceId,
                context = context,
                onDismissBottomSheet = onDismissBottomSheet,
                favoritesDataManager = favoritesDataManager,
                faviconBitmap = faviconState,
                isHomeStateActive = isHomeStateActive,
                currentUrl = currentUrl,
                onShareUrl = shareUrl,
                onCopyUrl = copyUrl,
                currentTitle = currentTitle,
                viewModel = viewModel,
                webView = webView,
                scope = coroutineScope,
                isDarkTheme = isDarkTheme,
                onToggleDarkMode = onToggleDarkMode,
                navController = navController,
                activity = activity,
                selectedSection = selectedSection,
                isExistingFavorite = isExistingFavorite,
                currentFavoriteSite = currentFavoriteSite
            ).content
        )

        // Add spacing between main content and footer
        Spacer(modifier = Modifier.height(8.dp))

        // Footer actions - only shown when not in edit mode
        if (!showAddFavoriteSection.value) {
            // Hidden while the add-favorite form is open, so the form's own controls are the only
            // way out besides dismissing the sheet.
            FooterActionsSection(
                actionItems = footerActions,
                activity = activity,
                viewModel = viewModel,
                showBottomSheet = showBottomSheet,
                onDismissBottomSheet = onDismissBottomSheet
            )
        }

        Spacer(modifier = Modifier.height(24.dp)) // Bottom padding
    }
}

/**
 * The list is rebuilt only when currentUrl, isExistingFavorite or site change; each lambda keeps
 * the other arguments (title, WebView, states) from the build that created it.
 */
@Composable
fun PageActionsSection(
    currentUrl: String,
    onShareUrl: (String) -> Unit,
    onCopyUrl: (String) -> Unit,
    isExistingFavorite: Boolean,
    site: FavoriteSite?,
    currentTitle: String,
    showAddFavoriteSection: MutableState<Boolean>,
    editableTitleState: MutableState<String>,
    editableUrlState: MutableState<String>,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit,
    favoritesDataManager: FavoritesDataManager,
    updateIsExistingFavorite: (Boolean) -> Unit,
    viewModel: BrowseScreenViewModel,
    webView: WebView?,
    context: Context,
    scope: CoroutineScope
) {
    // Create the actual list of menu items
    val pageMenuItems = remember(currentUrl, isExistingFavorite, site) {
        // Six items, with list order giving both display order and stagger index: the favorite
        // toggle comes first at index 0 and save as PDF last at index 5.
        listOf<@Composable () -> Unit>(
            { AddOrRemoveFavoriteMenuItem(context, scope, isExistingFavorite, site, currentTitle, currentUrl, showAddFavoriteSection, editableTitleState, editableUrlState, showBottomSheet, onDismissBottomSheet, favoritesDataManager, updateIsExistingFavorite) },
            { SharePageMenuItem(currentUrl, onShareUrl, showBottomSheet, onDismissBottomSheet) },
            { CopyLinkMenuItem(currentUrl, onCopyUrl, showBottomSheet, onDismissBottomSheet) },
            { FindOnPageMenuItem(viewModel, showBottomSheet, onDismissBottomSheet) },
            { DesktopSiteToggleMenuItem(viewModel) },
            { SaveAsPdfMenuItem(webView, context, showBottomSheet, onDismissBottomSheet) }
        )
    }

    // Items render inside the shared scrollable container, so the section height stays fixed
    // however many items there are.
    ScrollableMenuSection {
        // Passing the index makes each item's entry animation depend on its position in the list.
        pageMenuItems.forEachIndexed { index, menuItem ->
            StaggeredEnterAnimation(index = index) {
                menuItem()
            }
        }
    }
}

// Vertically scrollable section for App actions with staggered animation
@Composable
fun AppActionsSection(
    isDarkTheme: Boolean,
    onToggleDarkMode: () -> Unit,
    navController: NavHostController,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit,
    context: Context,
    activity: ComponentActivity,
    viewModel: BrowseScreenViewModel
) {
    // Create the actual list of menu items
    val mainAppMenuItems = remember(context, isDarkTheme, navController, viewModel) {
        // Eight items, rebuilt when the theme flag flips so the theme toggle shows the new mode;
        // the dismiss lambdas and activity are kept from the build that captured them.
        listOf<@Composable () -> Unit>(
            { FavoritesMenuItem(navController, showBottomSheet, onDismissBottomSheet) },
            { DownloadsMenuItem(navController, showBottomSheet, onDismissBottomSheet) },
            { ExtensionsMenuItem(navController, showBottomSheet, onDismissBottomSheet) },
            { ThemeToggleMenuItem(isDarkTheme, onToggleDarkMode) },
            { UpdateCheckMenuItem(viewModel, context, activity) },
            { ShareAppMenuItem(context, showBottomSheet, onDismissBottomSheet) },
            { RateAppMenuItem(context, showBottomSheet, onDismissBottomSheet) },
            { ReportBugMenuItem(navController, showBottomSheet, onDismissBottomSheet) }
        )
    }

    // Same staggered pattern as the page section, indexed 0 through 7 from favorites to bug
    // report.
    ScrollableMenuSection {
        mainAppMenuItems.forEachIndexed { index, menuItem ->
            StaggeredEnterAnimation(index = index) {
                menuItem()
            }
        }
    }
}
