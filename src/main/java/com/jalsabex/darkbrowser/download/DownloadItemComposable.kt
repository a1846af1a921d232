/*
 * Renders one download as a rounded card whose icon, subtitle, trailing button and progress bar
 * all depend on the item's status. Taps on the card or its menu button set a remembered visibility
 * flag, and that flag shows DownloadMenuBottomSheet. The sheet gets the delete, share, open and
 * retry lambdas built at the top. Deleting, retrying and cancelling go through the
 * DownloadViewModel by downloadId. Sharing and opening go to a DownloadHandler taken from the
 * current Koin scope. The card keeps no download state of its own apart from that flag, so it
 * redraws from whatever DownloadItem the caller passes in.
 */
package com.jalsabex.darkbrowser.download

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.Refresh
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
import androidx.compose.ui.Alignment.Companion.CenterVertically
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
import org.koin.compose.currentKoinScope
import java.net.URI

@Composable
fun DownloadItemComposable(
    downloadItem: DownloadItem,
    modifier: Modifier = Modifier,
    model: DownloadViewModel = viewModel()
) {
    val context = LocalContext.current
    // The handler is looked up once per Koin scope and kept across recompositions, not fetched
    // again on every redraw.
    val scope = currentKoinScope()
    val handler = remember(scope) { scope.get<DownloadHandler>() }

    // Cancelled items are dimmed to 0.8. The factor is applied to the whole card and again inside
    // text and icon colours, so those elements dim more than once; cancelled status text ends near
    // 0.8 × 0.56.
    val contentAlpha = when (downloadItem.status){
        DownloadStatus.CANCELLED -> 0.8f
        else -> 1f
    }

    // Deletes through the view model by id, then shows a short toast. This lambda is only reached
    // from the bottom sheet.
    val onDelete: () -> Unit = {
        model.deleteDownload(downloadItem.downloadId)
        Toast.makeText(context, "Download removed", Toast.LENGTH_SHORT).show()
    }
    // Does nothing and shows no message unless both localUri and mimeType are present; those
    // checks are what the `!!` below depends on.
    val onShare: () -> Unit = {
        if (downloadItem.localUri != null && downloadItem.mimeType != null) {
            handler.shareDownloadedFile(downloadItem.localUri!!, downloadItem.mimeType!!)
        }
    }

    // Uses the same guard as onShare: with no local file or MIME type, the open action is ignored.
    val onOpen: () -> Unit = {
        if (downloadItem.localUri != null && downloadItem.mimeType != null) {
            handler.openDownloadedFile(downloadItem.localUri!!, downloadItem.mimeType!!)
        }
    }

    // This retry, passed to the menu, shows a toast. The cancelled row's trailing retry button
    // calls the view model directly and shows none.
    val onRetry: () -> Unit = {
        model.retryDownload(downloadItem.downloadId)
        Toast.makeText(context, "Retrying download", Toast.LENGTH_SHORT).show()
    }

    // Remembered without a key, so the open/closed state belongs to this composable's slot and
    // survives recomposition, but not removal.
    val isMenuVisible = remember { mutableStateOf(false) }
    val rowBorderStroke = BorderStroke(
        width = 1.dp,
        color = MaterialTheme.extendedColors.searchStrokeHome.copy(0.1f)
    )
    val rowShape = RoundedCornerShape(20.dp)

    val cardModifier = modifier.defaultMinSize(minHeight = 60.dp).alpha(contentAlpha)
    // Only pending and downloading items ignore card taps. Completed, paused, failed and cancelled
    // cards open the menu when tapped.
    val isClickable = downloadItem.status != DownloadStatus.DOWNLOADING && downloadItem.status != DownloadStatus.PENDING
    Surface(
        modifier = cardModifier.clickable(
            enabled = isClickable,
            onClick = { isMenuVisible.value = true }
        ),
        shape = rowShape,
        color = MaterialTheme.extendedColors.homeSheetBg.copy(0.4f),
        border = rowBorderStroke
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The horizontal padding is not symmetric, and the bottom padding is zero so the
            // progress bar below sits directly under the row.
            Row (
                verticalAlignment = CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 5.dp, end = 12.dp, bottom = 0.dp)
            ){

                // Icon choice: completed gets a check, failed and cancelled share a red error
                // icon, and pending and paused share a muted progress icon. Downloading uses the
                // same progress icon tinted with the primary colour.
                when (downloadItem.status){
                    DownloadStatus.COMPLETED -> {
                        Icon(painter = CustomIcons.check(), contentDescription = "Completed", modifier = Modifier.size(20.dp), tint = MaterialTheme.extendedColors.positiveIconTint)
                    }
                    DownloadStatus.FAILED,
                    DownloadStatus.CANCELLED -> {
                        Icon(painter = CustomIcons.error(), contentDescription = "Failed/Cancelled", modifier = Modifier.size(20.dp), tint = Color.Red)
                    }
                    DownloadStatus.PENDING,
                    DownloadStatus.PAUSED -> {
                        Icon(painter = CustomIcons.inprogressdownload(), contentDescription = "Pending/Paused", modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
                    }
                    DownloadStatus.DOWNLOADING -> {
                        Icon(painter = CustomIcons.inprogressdownload(), contentDescription = "Downloading", modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                    }
                    else -> {
                        // Reached only by statuses not named in the branches above.
                        Icon(painter = painterResource(R.drawable.icon_download), contentDescription = "Download", modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurface)
                    }
                }
                Spacer(modifier = Modifier.width(10.dp))
                // Weight 1 lets this column take the leftover width, so a long file name is cut
                // with an ellipsis and the trailing button keeps its space.
                Column (horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1f)){
                    Text(text = downloadItem.fileName, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha),overflow = TextOverflow.Ellipsis, maxLines = 1, style = tightTypography.labelSmall.copy(fontWeight = FontWeight.SemiBold))
                    Spacer(modifier = Modifier.size(5.dp))
                    when (downloadItem.status) {
                        DownloadStatus.COMPLETED -> {
                            // Display size and domain side-by-side
                            Row(verticalAlignment = CenterVertically) {
                                // When fileSize is null the size label is skipped, and the spacer
                                // and domain still render.
                                downloadItem.fileSize?.let { size ->
                                    Text(
                                        text = "Size: $size",
                                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha * 0.7f),
                                        fontSize = 11.sp,
                                        style = tightTypography.labelSmall
                                    )
                                }

                                Spacer(modifier = Modifier.width(6.dp))

                                val domain = runCatching { URI(downloadItem.downloadUrl).host }.getOrNull() ?: "Unknown Domain"
                                Text(
                                    text = domain,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha * 0.5f),
                                    fontSize = 11.sp,
                                    style = tightTypography.labelSmall,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                        else -> {
                            // Non-completed items show the raw enum name, such as "PAUSED", as
                            // their subtitle.
                            Text(
                                text = downloadItem.status.name,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha * 0.7f),
                                fontSize = 11.sp,
                                style = tightTypography.labelSmall
                            )
                            // A percentage appears only while downloading and only when the total
                            // size is known. Inside this Column it stacks under the status name.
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
                }
                // Trailing button: completed items get a menu button and cancelled items get a
                // direct retry. Every other status, including failed and paused, gets a cancel
                // button.
                when (downloadItem.status){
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
                    // This retry goes straight to the view model without the menu or a toast.
                    DownloadStatus.CANCELLED -> {
                        IconButton(
                            onClick = { model.retryDownload(downloadItem.downloadId) },
                            modifier = Modifier
                                .padding(vertical = 3.dp)
                                .alpha(contentAlpha)
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Refresh,
                                contentDescription = "Retry Download",
                                modifier = Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha)
                            )
                        }
                    }
                    else -> {
                        // Also shown for pending and downloading items, where card taps are
                        // disabled, so this is their only control on the card.
                        IconButton(
                            onClick = { model.cancelDownload(downloadItem.downloadId) },
                            modifier = Modifier
                                .padding(vertical = 3.dp)
                                .alpha(contentAlpha)
                        ) {
                            // This icon is drawn at 16 dp, not 24 dp like the other trailing
                            // icons.
                            Icon(
                                painter = CustomIcons.clearfill(),
                                contentDescription = "Cancel Download",
                                modifier = Modifier.size(16.dp),
                                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha)
                            )
                        }
                    }
                }
            }
            // The bar appears only while downloading and spans the full card width below the row.
            if (downloadItem.status == DownloadStatus.DOWNLOADING) {
                // With no known file size the bar is indeterminate, since there is no total to
                // measure progress against.
                if(downloadItem.fileSize == null) {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .alpha(contentAlpha),
                        color = MaterialTheme.colorScheme.primary.copy(alpha = contentAlpha),
                        trackColor = ProgressIndicatorDefaults.linearTrackColor.copy(alpha = contentAlpha)
                        )
                }
                else {
                    // Progress is treated as a percentage; for example, 45 becomes 0.45. It is
                    // passed as a lambda, so the current value is read when the bar is drawn.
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
    }

    // The sheet is composed outside the Surface and only while the flag is true. Both the state
    // and a dismiss callback are passed, so either path can close it by setting the flag to false.
    if (isMenuVisible.value) {
        DownloadMenuBottomSheet(downloadItem = downloadItem, isVisible =  isMenuVisible, onDismissMenu = { isMenuVisible.value = false }, onDelete = onDelete, onShare = onShare, onOpenWith = onOpen, onRetry = onRetry)
    }
}
