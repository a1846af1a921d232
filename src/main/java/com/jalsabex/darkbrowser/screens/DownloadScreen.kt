package com.jalsabex.darkbrowser.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.download.DownloadItem
import com.jalsabex.darkbrowser.download.DownloadStatus
import com.jalsabex.darkbrowser.download.DownloadStatusUpdater
import com.jalsabex.darkbrowser.download.DownloadViewModel
import com.jalsabex.darkbrowser.download.FilterCard
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.utilities.gradientBackground
import org.koin.compose.koinInject
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// The statuses each filter chip shows; cancelled items sit with failed ones, as in
// DownloadViewModel.clearFailedDownloads.
private fun DownloadFilter.matches(status: DownloadStatus): Boolean = when (this) {
    // Paused items count as in progress, so they stay out of the clearable statuses.
    DownloadFilter.IN_PROGRESS -> status == DownloadStatus.PENDING || status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PAUSED
    DownloadFilter.COMPLETED -> status == DownloadStatus.COMPLETED
    DownloadFilter.FAILED -> status == DownloadStatus.FAILED || status == DownloadStatus.CANCELLED
    DownloadFilter.ALL -> true
}

@Composable
fun DownloadScreen(
    navController: NavHostController,
    isDarkTheme: Boolean,
    model: DownloadViewModel = viewModel()
) {
    val context = LocalContext.current
    val downloads by model.downloads.collectAsState()
    val downloadStatusUpdater = koinInject<DownloadStatusUpdater>()
    // Kept with remember only, so the filter falls back to ALL whenever the screen leaves
    // composition or the configuration changes.
    var selectedFilter by remember { mutableStateOf(DownloadFilter.ALL) }
    // The column is padded by the status bar height so the title row sits below the bar.
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    SetStatusBarColor(isDark = !isDarkTheme)

    // Polls DownloadManager while the screen is shown; leaving the screen stops the polling.
    DisposableEffect(downloadStatusUpdater) {
        // Keyed on the updater: a different injected instance disposes the old effect and starts
        // polling on the new one.
        downloadStatusUpdater.startUpdating()
        StatusUpdaterDisposable(downloadStatusUpdater)
    }

    // groupBy keeps encounter order for both dates and items, so sorting before grouping is what
    // orders the days and the items within each day.
    val filteredDownloads = downloads.filter { selectedFilter.matches(it.status) }
    // Newest day first, and newest item first within a day.
    val downloadsByDate = filteredDownloads
        .sortedByDescending { it.downloadDate }
        .groupBy { it.downloadDate.toLocalDate() }

    // Only finished items can be cleared, so a filter holding none of them has nothing to clear.
    val onClearClick: () -> Unit = {
        if (filteredDownloads.none { it.status in listOf(DownloadStatus.COMPLETED, DownloadStatus.FAILED, DownloadStatus.CANCELLED) }) {
            // The check covers the filtered list, so under IN_PROGRESS, which holds no finished
            // items, this toast always shows.
            showNothingToClearToast(context)
        } else {
            when (selectedFilter) {
                // A toast shows only when the model reports that something was cleared.
                DownloadFilter.COMPLETED -> if (model.clearAllCompletedDownloads()) showClearedCompletedToast(context)
                DownloadFilter.FAILED -> if (model.clearFailedDownloads()) showClearedFailedToast(context)
                DownloadFilter.ALL -> if (model.clearAllDownloads()) showClearedAllToast(context)
                DownloadFilter.IN_PROGRESS -> showNothingToClearToast(context)
            }
        }
    }

    Column(
        modifier = Modifier
            .gradientBackground()
            .fillMaxSize()
            .padding(top = statusBarHeight)
    ) {
        BackTitleBar("Downloads", navController) {
            IconButton(onClick = onClearClick) {
                Icon(painter = CustomIcons.erase(), contentDescription = "Clear Downloads", modifier = Modifier.size(20.dp))
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips follow the enum's declaration order.
            DownloadFilter.entries.forEach { filter ->
                FilterCard(
                    title = when (filter) {
                        DownloadFilter.IN_PROGRESS -> "In Progress"
                        DownloadFilter.COMPLETED -> "Completed"
                        DownloadFilter.FAILED -> "Failed"
                        DownloadFilter.ALL -> "All"
                    },
                    count = downloads.count { filter.matches(it.status) },
                    isSelected = selectedFilter == filter,
                    onClick = { selectedFilter = filter }
                )
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // Date headers are keyed by LocalDate and items by downloadId, so the two kinds of key
            // never collide. downloadId must be unique across the list, since LazyColumn rejects a
            // repeated key.
            downloadsByDate.forEach { (date, items) ->
                item(key = date) { DateHeaderItem(date) }
                // groupBy puts each item in exactly one day, so no id appears in two groups.
                items(
                    count = items.size,
                    key = ItemKeyProvider({ (it as DownloadItem).downloadId }, items),
                    contentType = ItemContentTypeProvider(DefaultItemContentType, items)
                ) { index ->
                    DownloadListItem(items, index)
                }
            }
        }
    }
}

/** A screen's top row: back, the title, then the screen's own actions. */
@Composable
internal fun BackTitleBar(title: String, navController: NavHostController, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pops the top destination; the title bar assumes this screen was reached by navigation.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(painter = CustomIcons.back(), contentDescription = "Back", modifier = Modifier.size(20.dp))
        }
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = tightTypography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colorScheme.onSurface
        )
        // Actions come after the weighted title, so they sit at the row's right edge.
        actions()
    }
}

@Composable
fun DateHeader(date: LocalDate) {
    // The pattern gives full day and month names, the day without a leading zero and a four-digit
    // year; names follow the default locale because none is passed.
    Text(
        text = date.format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy")),
        modifier = Modifier.padding(start = 4.dp, top = 12.dp, bottom = 8.dp),
        style = tightTypography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    )
}
