/*
 * Suspends the caller until the given sheet state finishes hiding its sheet.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideHomeSheet(homeSheetState: SheetState) {
    homeSheetState.hide()
}
