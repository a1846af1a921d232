/*
 * Draws the bottom bar of the favorites screen and switches its controls among three modes:
 * normal, sort and select-for-delete. The caller owns the isSortFavoritesMode and isSelectMode
 * flags; this bar only reports mode changes through callbacks and is recomposed with the new
 * flags. The only state kept here is whether each of the two confirmation dialogs is showing.
 * Clearing all sites and deleting the checked sites both run from a dialog's confirm handler,
 * never straight from a button. In normal mode the bar offers Clear, Add, Go Back, Sort and
 * Delete; in the other two modes it shows a count of checked sites, a title, and Cancel with
 * either Save or Delete.
 */
package com.jalsabex.darkbrowser.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.customs.ConfirmationDialog
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.widgets.FavoriteSite

/**
 * The two mode flags are meant to be exclusive: each normal-mode button turns one mode on and the
 * other off. Every when block tests sort before select, so if both flags were true the sort layout
 * would be shown.
 */
@Suppress("ASSIGNED_VALUE_IS_NEVER_READ", "UNREACHABLE_CODE")
@Composable
fun FavoriteScreenBottomBar(
    navController: NavHostController,
    clearAllFavorites: () -> Unit,
    deleteSelectedFavorites: (List<FavoriteSite>) -> Unit,
    hasFavorites: Boolean,
    onAddFavoriteClick: () -> Unit,
    isSortFavoritesMode: Boolean,
    onSortFavoritesModeChange: (Boolean) -> Unit,
    onSaveSortFavorites: () -> Unit,
    isSelectMode: Boolean,
    onSelectModeChange: (Boolean) -> Unit,
    checkedFavoriteSites: List<FavoriteSite>,
    totalFavoritesCount: Int,
) {
    //#region Remembered State & Derived UI Values

    // Dialogs
    val showClearAllDialog = remember { mutableStateOf(false) }
    // Each dialog flag is a MutableState object passed whole to ConfirmationDialog, so the dialog
    // reads the same object that this bar's buttons set to true. remember keeps the flags across
    // recompositions but not after the bar leaves composition.
    val showDeleteSelectedDialog = remember { mutableStateOf(false) }

    // Bottom Bar Dimensions
    val horizontalPadding = 16.dp

    val bottomBarHeightNormal = 140.dp
    val bottomBarHeightEditOrSelect = 140.dp

    // Fixed height of the lower button row under the divider. The upper action row takes whatever
    // height is left in the bar through its weight.
    val bottomSectionHeight = 60.dp


    //#endregion

    //#region Composition / UI
    // Dialogs
    ConfirmationDialog(
        isVisible = showClearAllDialog,
        title = "Clear Favorites?",
        message = "Remove all favorite sites?",
        confirmText = "Clear All",
        onConfirm = {
            clearAllFavorites()
            showClearAllDialog.value = false
        },
    )
    // On confirm, this passes the checkedFavoriteSites list from the latest composition to
    // deleteSelectedFavorites, then leaves select mode through onSelectModeChange(false), and only
    // then hides the dialog.
    ConfirmationDialog(
        isVisible = showDeleteSelectedDialog,
        title = "Delete Selected Favorites?",
        message = "Remove selected favorite sites?",
        confirmText = "Delete Selected",
        onConfirm = {
            deleteSelectedFavorites(checkedFavoriteSites)
            onSelectModeChange(false)
            showDeleteSelectedDialog.value = false
        },
    )

    // UI
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(Color.Transparent)
    ) {
        // The bar uses the edit-or-select height whenever either mode flag is on, and the normal
        // height otherwise.
        BottomAppBar(
            modifier = Modifier.height(
                if (isSortFavoritesMode || isSelectMode) bottomBarHeightEditOrSelect else bottomBarHeightNormal
            ),
            containerColor = MaterialTheme.extendedColors.bottomBarBg,
        ) {
            // SpaceBetween stacks the action row, the divider and the lower button row. The action
            // row's weight(1f) makes it take up any leftover height.
            Column(
                modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding, vertical = 12.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // The row has three slots: a left group, a center Box weighted to fill the middle,
                // and a right group.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // LEFT SIDE
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        when {
                            // The clear-all button appears only in normal mode. In sort or select
                            // mode the left slot shows the checked count out of the total instead,
                            // so 2 checked of 7 favorites reads "2/7 Selected".
                            !isSortFavoritesMode && !isSelectMode -> {
                                IconButton(
                                    onClick = {
                                        if (hasFavorites) {
                                            // This guard repeats the enabled flag, so the clear
                                            // dialog can open only when there is at least one
                                            // favorite.
                                            showClearAllDialog.value = true
                                        }
                                    },
                                    modifier = Modifier.padding(end = 12.dp),
                                    enabled = hasFavorites,
                                ) {
                                    Icon(
                                        painter = CustomIcons.erase(),
                                        contentDescription = "Clear All Favorites",
                                        tint =
                                            if (hasFavorites) {
                                                MaterialTheme.colorScheme.onSurface
                                            } else {
                                                // With no favorites the icon is dimmed to 30% alpha,
                                                // which matches the disabled button.
                                                MaterialTheme.colorScheme.onSurface.copy(alpha = .3f)
                                            },
                                    )
                                }
                            }

                            !isSortFavoritesMode && !isSelectMode -> {
                            }

                            else -> {
                                // Selection count in edit/select mode
                                Text(
                                    text = "${checkedFavoriteSites.size}/$totalFavoritesCount Selected",
                                    modifier = Modifier.padding(end = 12.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }

                    // CENTER
                    Box(
                        modifier =
                            Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                        contentAlignment = when {
                            // In either edit mode the title is pushed to the end of the slot,
                            // beside the count. In normal mode the centered content is the Add
                            // Favorite button.
                            isSortFavoritesMode || isSelectMode ->
                                Alignment.CenterEnd

                            else ->
                                Alignment.Center
                        },
                    ) {
                        when {
                            // Sort is tested first, so its title wins if both flags are set.
                            isSortFavoritesMode -> {
                                Text(
                                    text = "Sort Favorites",
                                    modifier = Modifier.padding(end = 12.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.Bold,
                                )
                            }

                            isSelectMode -> {
                                Text(
                                    text = "Delete Favorites",
                                    modifier = Modifier.padding(end = 12.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.Bold,
                                )
                            }

                            else -> {
                                // This only calls onAddFavoriteClick and changes neither mode
                                // flag.
                                CustomButton(
                                    text = "Add Favorite",
                                    onClick = { onAddFavoriteClick() },
                                    positive = true,
                                )
                            }
                        }
                    }

                    // RIGHT SIDE
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The right slot is empty in sort and select modes, so the only way out of
                        // those modes is through the lower row's buttons.
                        when {
                            isSortFavoritesMode -> {
                                // No Go Back in sort mode (dummy)
                            }

                            isSelectMode -> {
                                // No Go Back in delete mode (dummy)
                            }

                            else -> {
                                Text(
                                    text = "Go Back",
                                    modifier = Modifier
                                        .padding(
                                            horizontal = 5.dp,
                                            vertical = 8.dp
                                        )
                                        .clickable {
                                            // navigateUp moves to the previous destination in the
                                            // NavHostController's back stack.
                                            navController.navigateUp()
                                        },
                                    color =
                                        MaterialTheme.colorScheme.onSurface,
                                    fontSize = 15.sp,
                                    style = tightTypography.bodyMedium
                                )
                            }
                        }
                    }
                }

                // Horizontal Divider
                Spacer(modifier = Modifier.height(8.dp))
                // The divider is drawn in the surface content color at 20% alpha to separate the
                // action row from the mode buttons.
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
                )
                Spacer(modifier = Modifier.height(0.dp))

                // Bottom Row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(bottomSectionHeight),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    when {
                        // In normal mode both mode-entry buttons are shown. Each click turns its
                        // own mode on and sends false for the other mode, so the caller never
                        // receives both flags as true from this row.
                        !isSelectMode &&
                                !isSortFavoritesMode -> {
                            // This branch runs only while sort mode is off, so the negated flag
                            // always sends true here. Select mode is cleared in the same click.
                            CustomButton(
                                text = "Sort Favorites",
                                onClick = {
                                    onSortFavoritesModeChange(!isSortFavoritesMode)
                                    onSelectModeChange(false)
                                },
                                positive = isSortFavoritesMode,
                            )

                            CustomButton(
                                text = "Delete Favorites",
                                onClick = {
                                    onSelectModeChange(!isSelectMode)
                                    onSortFavoritesModeChange(false)
                                },
                                positive = isSelectMode,
                            )
                        }

                        isSortFavoritesMode -> {
                            // Cancel only turns sort mode off and does not call
                            // onSaveSortFavorites.
                            CustomButton(
                                text = "Cancel",
                                onClick = {
                                    onSortFavoritesModeChange(false)
                                },
                                positive = false,
                            )
                            // Save only calls onSaveSortFavorites. This bar does not turn sort
                            // mode off afterwards, so leaving the mode after saving is up to the
                            // caller.
                            CustomButton(
                                text = "Save",
                                onClick = { onSaveSortFavorites() },
                                positive = true,
                            )
                        }

                        isSelectMode -> {
                            // Cancel only turns select mode off. It passes nothing about
                            // checkedFavoriteSites, so the checked list is left as the caller
                            // holds it.
                            CustomButton(
                                text = "Cancel",
                                onClick = {
                                    onSelectModeChange(false)
                                },
                                positive = false,
                            )
                            // Delete is disabled while no site is checked. A click opens the
                            // confirmation dialog instead of deleting, and the deletion itself
                            // happens in that dialog's onConfirm, which also ends select mode.
                            CustomButton(
                                text = "Delete",
                                onClick = {
                                    if (checkedFavoriteSites.isNotEmpty()) {
                                        showDeleteSelectedDialog.value = true
                                    }
                                },
                                positive = true,
                                enabled = checkedFavoriteSites.isNotEmpty(),
                            )
                        }
                    }
                }
            }
        }
    }
    //#endregion
}
