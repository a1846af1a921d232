/*
 * Shows an action sheet for one download, with rows that depend on the item's status.
 * DownloadMenuBottomSheet controls visibility through the shared isVisible state. It wraps each
 * caller callback so that it starts the hide animation, clears isVisible, calls onDismissMenu and
 * then runs the action. DownloadMenuContent only decides which rows appear and, on a click, calls
 * an action callback and then its dismiss callback.
 */
package com.jalsabex.darkbrowser.download

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.menu.MenuItemRow
import com.jalsabex.darkbrowser.ui.theme.extendedColors

import kotlinx.coroutines.launch

@Composable
fun DownloadMenuBottomSheet(
    downloadItem: DownloadItem,
    isVisible: MutableState<Boolean>,
    onDismissMenu: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    onOpenWith: () -> Unit,
    onRetry: () -> Unit
) {
    // Remembered across recompositions, so the launched hide() calls act on the same state object
    // that ModalBottomSheet receives.
    val sheetState = rememberModalBottomSheetState()
    // hide() suspends, so click lambdas launch it in this composition-bound scope instead of
    // waiting for it.
    val coroutineScope = rememberCoroutineScope()

    // Presence is decided here alone: once isVisible becomes false, the next recomposition drops
    // the sheet from composition.
    if (isVisible.value) {
        // A swipe or outside tap goes through onDismissRequest, which clears the state and
        // notifies the caller without calling hide().
        ModalBottomSheet(
            onDismissRequest = {
                isVisible.value = false
                onDismissMenu()
            },
            sheetState = sheetState,
            containerColor = MaterialTheme.extendedColors.sheetBG1,
        ) {
            // The sheet is hidden in the background while the state is updated right away
            DownloadMenuContent(
                item = downloadItem,
                onDismissMenu = {
                    coroutineScope.launch { sheetState.hide() }
                    isVisible.value = false
                    onDismissMenu()
                },
                onDelete = {
                    coroutineScope.launch { sheetState.hide() }
                    isVisible.value = false
                    onDismissMenu()
                    onDelete()
                },
                onShare = {
                    coroutineScope.launch { sheetState.hide() }
                    isVisible.value = false
                    onDismissMenu()
                    onShare()
                },
                onOpenWith = {
                    coroutineScope.launch { sheetState.hide() }
                    isVisible.value = false
                    onDismissMenu()
                    onOpenWith()
                },
                onRetry = {
                    coroutineScope.launch { sheetState.hide() }
                    isVisible.value = false
                    onDismissMenu()
                    onRetry()
                },
            )
        }
    }
}

@Composable
private fun DownloadMenuContent(
    item: DownloadItem,
    onDismissMenu: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    onOpenWith: () -> Unit,
    onRetry: () -> Unit
) {
    // Each row calls its action and then onDismissMenu, and both are wrappers from
    // DownloadMenuBottomSheet that call the caller's onDismissMenu. A click on Remove Download
    // therefore runs onDismissMenu, onDelete, then onDismissMenu again.
    Column(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .padding(bottom = 15.dp)
    ) {
        // Only COMPLETED items get Open With and Share.
        if (item.status == DownloadStatus.COMPLETED) {
            MenuItemRow(title = AnnotatedString("Open With"), painter = CustomIcons.default(), onClick = {
                onOpenWith()
                onDismissMenu()
            })

            Spacer(Modifier.height(8.dp))

            MenuItemRow(title = AnnotatedString("Share file"), painter = CustomIcons.shareApp(), onClick = {
                onShare()
                onDismissMenu()
            })

            Spacer(Modifier.height(8.dp))
        }

        // A status cannot be COMPLETED and FAILED or CANCELLED at once, so Retry never appears
        // alongside Open With.
        if (item.status == DownloadStatus.FAILED || item.status == DownloadStatus.CANCELLED) {
            MenuItemRow(title = AnnotatedString("Retry Download"), painter = CustomIcons.reload(), onClick = {
                onRetry()
                onDismissMenu()
            })

            Spacer(Modifier.height(8.dp))
        }

        // Shown for every status and placed last, so it needs no trailing spacer; other statuses
        // show only this row.
        MenuItemRow(title = AnnotatedString("Remove Download"), painter = CustomIcons.delete(), onClick = {
            onDelete()
            onDismissMenu()
        })
    }
}
