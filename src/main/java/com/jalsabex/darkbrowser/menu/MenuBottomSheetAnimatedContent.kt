/*
 * Builds the animated body of a menu bottom sheet from state and callbacks given at construction.
 * AnimatedContent passes the content lambda a Boolean: true shows the add-favorite form, and false
 * shows a column of page actions, app actions or neither. The shared MutableState objects (sheet
 * visibility, add-favorite flag, editable title and URL, selected section, favorite status) are
 * read here and handed on to the child sections. The children can update that state, and the
 * change then recomposes this content.
 */
package com.jalsabex.darkbrowser.menu

import android.content.Context
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ImageBitmap
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import kotlinx.coroutines.CoroutineScope

/**
 * isHomeStateActive, currentUrl, currentTitle and isDarkTheme are plain values captured at
 * construction, so only a new instance reflects a change to them. The MutableState fields are read
 * each time content runs.
 */
@Suppress("detekt.LambdaParameterEventTrailing")
internal class MenuBottomSheetAnimatedContent(
    private val showBottomSheet: MutableState<Boolean>,
    private val showAddFavoriteSection: MutableState<Boolean>,
    private val editableTitleState: MutableState<String>,
    private val editableUrlState: MutableState<String>,
    private val hardcodedIconResId: Int?,
    private val context: Context,
    private val onDismissBottomSheet: () -> Unit,
    private val favoritesDataManager: FavoritesDataManager,
    private val faviconBitmap: MutableState<ImageBitmap?>,
    private val isHomeStateActive: Boolean,
    private val currentUrl: String,
    private val onShareUrl: (String) -> Unit,
    private val onCopyUrl: (String) -> Unit,
    private val currentTitle: String,
    private val viewModel: BrowseScreenViewModel,
    private val webView: WebView?,
    private val scope: CoroutineScope,
    private val isDarkTheme: Boolean,
    private val onToggleDarkMode: () -> Unit,
    private val navController: NavHostController,
    private val activity: ComponentActivity,
    private val selectedSection: MutableState<String>,
    private val isExistingFavorite: MutableState<Boolean>,
    private val currentFavoriteSite: MutableState<FavoriteSite?>
) {

    // Shows either the add-favorite form or the page/app action sections
    val content: @Composable AnimatedContentScope.(Boolean) -> Unit = { isAddFavoriteVisible ->
        if (isAddFavoriteVisible) {
            // faviconBitmap.value is read during composition, so a later bitmap update recomposes
            // the form with the new image.
            AddFavoriteSectionContent(
                showBottomSheet,
                showAddFavoriteSection,
                editableTitleState,
                editableUrlState,
                faviconBitmap.value,
                hardcodedIconResId,
                context,
                onDismissBottomSheet,
                favoritesDataManager
            )
        } else {
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Page actions need both conditions. With the home state active and "Page"
                // selected, they are hidden and only the app actions below show. Off the home
                // state, any section other than "Page" or "App" shows an empty column.
                if (!isHomeStateActive && selectedSection.value == "Page") {
                    // updateIsExistingFavorite is wrapped in remember so the same lambda survives
                    // recompositions. It writes into isExistingFavorite, whose current value is
                    // passed alongside it, so the favorite flag shown here follows the update.
                    PageActionsSection(
                        currentUrl = currentUrl, onShareUrl,
                        onCopyUrl, isExistingFavorite = isExistingFavorite.value, site = currentFavoriteSite.value,
                        currentTitle, showAddFavoriteSection, editableTitleState, editableUrlState, showBottomSheet,
                        onDismissBottomSheet, favoritesDataManager,
                        updateIsExistingFavorite = remember { { isFavorite: Boolean -> isExistingFavorite.value = isFavorite } },
                        viewModel,
                        webView,
                        context = context,
                        scope
                    )
                }
                // This condition and the page one are never both true. Page actions need home
                // inactive and "Page", while this needs home active or "App".
                if (isHomeStateActive || selectedSection.value == "App") {
                    AppActionsSection(
                        isDarkTheme, onToggleDarkMode, navController, showBottomSheet, onDismissBottomSheet, context,
                        activity, viewModel
                    )
                }
            }
        }
    }

}
