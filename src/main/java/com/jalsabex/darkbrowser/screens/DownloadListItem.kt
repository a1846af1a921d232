/*
 * Draws one download row in a lazy list: it takes the item at the given index, draws it, then adds
 * a transparent divider after it.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.jalsabex.darkbrowser.download.CustomHorizontalDivider
import com.jalsabex.darkbrowser.download.DownloadItem
import com.jalsabex.darkbrowser.download.DownloadItemComposable

@Composable
internal fun LazyItemScope.DownloadListItem(items: List<DownloadItem>, index: Int) {
    // The index must lie inside items, or an IndexOutOfBoundsException is thrown.
    val item = items[index]
    DownloadItemComposable(item)
    // The divider is given a transparent color, so no line color shows between rows.
    CustomHorizontalDivider(color = Color.Transparent)
}
