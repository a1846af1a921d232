/*
 * Draws one download as a rounded card showing a status icon, the file name, a size or status
 * line, a trailing action button, and a progress bar while it downloads. Delete, retry and cancel
 * go to DownloadViewModel by downloadId. Open and share go to a DownloadHandler taken from Koin.
 * Tapping the card, or the overflow button on a finished item, sets a remembered flag that brings
 * up DownloadMenuBottomSheet, which receives the action lambdas built at the top of the function.
 * Cancelled items are drawn dimmed.
 */
package com.jalsabex.darkbrowser.download

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import org.koin.compose.koinInject

/**
 * Each call reads `downloadItem` as given and holds no copy of it, so the caller must pass a new
 * item to show changed status or progress.
 */
@Composable
fun ManualDownloadItemComposable(
    downloadItem: DownloadItem,
    modifier: Modifier = Modifier,
    model: DownloadViewModel = viewModel()
    ) {
    val context = LocalContext.current
    // Resolved through Koin during composition. The open and share lambdas below send every file
    // action through this handler rather than through the view model.
    val downloadHandler = koinInject<DownloadHandler>()
    val isCancelled = downloadItem.status == DownloadStatus.CANCELLED
    // This alpha is used twice: on the whole Surface and again in each text and icon color. For a
    // cancelled item the file name ends up near 0.8 × 0.8 = 0.64, and the secondary line near 0.8
    // × 0.56 = 0.448.
    val contentAlpha = if (isCancelled) 0.8f else 1f
    // Given to the bottom sheet as its delete action. The toast appears as soon as deleteDownload
    // is called, whatever that call then does.
    val onDelete: () -> Unit = {
        model.deleteDownload(downloadItem.downloadId)
        Toast.makeText(context, "Download removed", Toast.LENGTH_SHORT).show()
    }
    // Does nothing when either localUri or mimeType is null, so a completed item with no stored
    // URI or type gives no feedback on share. The `!!` below rely on this null check.
    val onShare: () -> Unit = {
        if (downloadItem.localUri != null && downloadItem.mimeType != null) {
            downloadHandler.shareDownloadedFile(downloadItem.localUri!!, downloadItem.mimeType!!)
        }
    }
    // Uses the same rule as share. Both values must be non-null, or the tap is dropped with no
    // message.
    val onOpen: () -> Unit = {
        if (downloadItem.localUri != null && downloadItem.mimeType != null) {
            downloadHandler.openDownloadedFile(downloadItem.localUri!!, downloadItem.mimeType!!)
        }
    }
    // Used only by the bottom sheet. The inline retry button on cancelled rows calls retryDownload
    // directly, with no toast.
    val onRetry: () -> Unit = {
        model.retryDownload(downloadItem.downloadId)
        Toast.makeText(context, "Retrying download", Toast.LENGTH_SHORT).show()
    }
    // Held in remembered state so it survives recomposition. The bottom sheet gets this same
    // holder as `isVisible`, so either side can close the menu.
    val isMenuVisible = remember { mutableStateOf(false) }

    // Row tapping is off while DOWNLOADING or PENDING, so the menu can't open for in-flight work.
    // PAUSED, FAILED, CANCELLED and COMPLETED rows open the menu on tap.
    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = 60.dp)
            .alpha(contentAlpha)
            .clickable(
                enabled = downloadItem.status != DownloadStatus.DOWNLOADING && downloadItem.status != DownloadStatus.PENDING,
                onClick = { isMenuVisible.value = true }
            ),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 0.4f),
        border = BorderStroke(
            width = 1.dp,
            color = MaterialTheme.extendedColors.searchStrokeHome.copy(alpha = 0.1f)
        )
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {

                // FAILED and CANCELLED share the red error icon. PENDING and PAUSED reuse the
                // in-progress icon with a muted tint, so only the tint tells them apart from
                // DOWNLOADING. The `else` branch draws the generic download icon for any status
                // not listed here.
                when (downloadItem.status) {
                    DownloadStatus.DOWNLOADING -> Icon(
                        painter = CustomIcons.inprogressdownload(),
                        contentDescription = "Downloading",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )

                    DownloadStatus.COMPLETED -> Icon(
                        painter = CustomIcons.check(),
                        contentDescription = "Completed",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.extendedColors.positiveIconTint
                    )

                    DownloadStatus.FAILED, DownloadStatus.CANCELLED -> Icon(
                        painter = CustomIcons.error(),
                        contentDescription = "Failed/Cancelled",
                        modifier = Modifier.size(20.dp),
                        tint = Color.Red
                    )

                    DownloadStatus.PENDING, DownloadStatus.PAUSED -> Icon(
                        painter = CustomIcons.inprogressdownload(),
                        contentDescription = "Pending/Paused",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                    )

                    else -> Icon(
                        painter = painterResource(id = R.drawable.icon_download),
                        contentDescription = "Download",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))

                // With weight 1f the text column takes the width left over after the icon and the
                // trailing button. This keeps the button at the row's end, while long names are
                // cut to one ellipsized line.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = downloadItem.fileName,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = tightTypography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    // A completed item shows its size only when fileSize is non-null. It prints
                    // the value as stored, with no unit conversion, and shows nothing under the
                    // name when the size is missing.
                    if (downloadItem.status == DownloadStatus.COMPLETED) {
                        downloadItem.fileSize?.let { size ->
                            Text(
                                text = "Size: $size",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha * 0.7f),
                                fontSize = 11.sp,
                                style = tightTypography.labelSmall
                            )
                        }
                    } else {
                        // Other statuses print the enum constant name as it is, for example
                        // "PAUSED" or "FAILED".
                        Text(
                            text = downloadItem.status.name,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha * 0.7f),
                            fontSize = 11.sp,
                            style = tightTypography.labelSmall
                        )
                        // The percentage appears only while DOWNLOADING and only once fileSize is
                        // known. For example, progress 42 shows "42%".
                        if (downloadItem.status == DownloadStatus.DOWNLOADING && downloadItem.fileSize != null) {
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = "${downloadItem.progress}%",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha * 0.7f),
                                fontSize = 11.sp,
                                style = tightTypography.labelSmall
                            )
                        }
                    }
                }

                // The trailing action depends on status. COMPLETED opens the menu, and CANCELLED
                // retries right away. Every other status, including FAILED, PAUSED, PENDING and
                // DOWNLOADING, gets a cancel button.
                when (downloadItem.status) {
                    DownloadStatus.COMPLETED -> {
                        IconButton(
                            onClick = { isMenuVisible.value = true },
                            modifier = Modifier
                                .padding(vertical = 3.dp)
                                .alpha(contentAlpha)
                        ) {
                            Icon(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = "More Options",
                                modifier = Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha)
                            )
                        }
                    }

                    DownloadStatus.CANCELLED -> {
                        IconButton(
                            onClick = { model.retryDownload(downloadItem.downloadId) },
                            modifier = Modifier
                                .padding(vertical = 3.dp)
                                .alpha(contentAlpha)
                        ) {
                            Icon(
                                painter = CustomIcons.reload(),
                                contentDescription = "Retry Download",
                                modifier = Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha)
                            )
                        }
                    }

                    else -> {
                        IconButton(
                            onClick = { model.cancelDownload(downloadItem.downloadId) },
                            modifier = Modifier
                                .padding(vertical = 3.dp)
                                .alpha(contentAlpha)
                        ) {
                            Icon(
                                painter = CustomIcons.clearfill(),
                                contentDescription = "Cancel Download",
                                modifier = Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha)
                            )
                        }
                    }
                }
            }

            // The bar expects progress as a whole-number percentage. It divides by 100, so 42
            // becomes 0.42 of the track. The bar is shown for DOWNLOADING only, even when fileSize
            // is unknown.
            if (downloadItem.status == DownloadStatus.DOWNLOADING) {
                Spacer(modifier = Modifier.height(4.dp))
                LinearProgressIndicator(
                    progress = { downloadItem.progress / 100f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(contentAlpha),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = contentAlpha),
                    trackColor = ProgressIndicatorDefaults.linearTrackColor.copy(alpha = contentAlpha)
                )
            }
        }
    }

    // The sheet is composed only while the flag is true. Dismissing it sets the flag to false,
    // which removes the sheet from composition until the next tap.
    if (isMenuVisible.value) {
        DownloadMenuBottomSheet(
            downloadItem = downloadItem,
            isVisible = isMenuVisible,
            onDismissMenu = { isMenuVisible.value = false },
            onDelete = onDelete,
            onShare = onShare,
            onRetry = onRetry,
            onOpenWith = onOpen,
        )
    }
}
