/*
 * Renders a long-press context menu over a web page as a focusable popup, with link or image
 * actions chosen by the type in ContextMenuData. WebViewContextMenu builds one ContextMenuHandler
 * inside the card and passes it to LinkContextMenu or ImageContextMenu. Each MenuItem row there
 * calls a single handler method with the URL or text taken from that data. The popup's own
 * outside-click request and a transparent full-screen overlay both call onDismissMenu. This code
 * only reads isVisible, so the caller must clear it to hide the menu.
 */
package com.jalsabex.darkbrowser.webview

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.download.DownloadHandler
import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import org.koin.compose.currentKoinScope

/**
 * Hosts the menu popup and wires each action to a shared ContextMenuHandler; isVisible is only
 * read here, never written.
 */
@Composable
fun WebViewContextMenu(
    isVisible: MutableState<Boolean>,
    contextMenuData: ContextMenuData,
    onDismissMenu: () -> Unit,
    imageDownloader: ImageDownloader,
    onPreviewImageRequested: (String?) -> Unit,
    tabViewModel: TabViewModel,
    navController: NavHostController
) {
    // Both conditions must hold, so a true flag paired with ContextMenuType.NONE shows nothing at
    // all.
    if (isVisible.value && contextMenuData.type != ContextMenuType.NONE) {
        Popup(
            onDismissRequest = onDismissMenu,
            properties = PopupProperties(
                focusable = true,
                dismissOnClickOutside = true
            )
        ) {
            // One remembered source serves the overlay's clicks; with indication set to null
            // below, tapping the transparent layer draws no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            // Keyed on onDismissMenu, so the same lambda is reused across recompositions until the
            // caller passes a new callback.
            val onDismissClick = remember(onDismissMenu) {
                {
                    onDismissMenu()
                }
            }

            // Full screen clickable overlay to detect taps outside
            Box(
                modifier = Modifier
                    .padding(bottom = 100.dp)
                    .fillMaxSize()
                    .background(Color.Transparent)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onDismissClick
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The outer check already requires isVisible, so inside the popup this is true and
                // the card fades in when the popup first composes.
                AnimatedVisibility(
                    visible = isVisible.value,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    val shape = RoundedCornerShape(20.dp)
                    val modifier = Modifier
                        .padding(36.dp)
                        .sizeIn(minWidth = 160.dp)
                    // An elevation of 8.dp lifts the card above the page, giving the shadow that
                    // sets it off from the overlay.
                    val elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                    val stroke = BorderStroke(0.dp, MaterialTheme.extendedColors.searchStrokeHome)
                    Card(
                        modifier = modifier,
                        shape = shape,
                        elevation = elevation,
                        border = stroke
                    ) {
                        val context = LocalContext.current
                        // The cast assumes the host is a ComponentActivity and throws if
                        // LocalActivity is null or of another type.
                        val activity = LocalActivity.current as ComponentActivity
                        val clipboard = remember { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
                        val scope = currentKoinScope()
                        // DownloadHandler is fetched from the current Koin scope and fetched again
                        // only when that scope changes.
                        val downloadHandler = remember(scope) { scope.get<DownloadHandler>() }

                        // The handler is rebuilt whenever any key changes, for example a new
                        // navController or tabViewModel, so its actions never hold stale
                        // references.
                        val contextMenuHandler = remember(context, clipboard, downloadHandler, onDismissMenu, imageDownloader, onPreviewImageRequested, tabViewModel, navController, activity) {
                            ContextMenuHandler(
                                context = context,
                                onDismissMenu = onDismissMenu,
                                imageDownloader = imageDownloader,
                                onPreviewImageRequested = onPreviewImageRequested,
                                tabViewModel = tabViewModel,
                                navController = navController,
                                activity = activity
                            )
                        }

                        // NONE falls to the empty else branch, though the outer visibility check
                        // already stops that case before this point.
                        when (contextMenuData.type) {
                            ContextMenuType.LINK -> {
                                LinkContextMenu(
                                    contextMenuHandler = contextMenuHandler,
                                    linkUrl = contextMenuData.linkUrl,
                                    linkText = contextMenuData.linkText
                                )
                            }
                            ContextMenuType.IMAGE -> {
                                ImageContextMenu(
                                    contextMenuHandler = contextMenuHandler,
                                    imageUrl = contextMenuData.imageUrl
                                )
                            }
                            else -> {}
                        }
                    }

                }
            }

        }
    }
}

/**
 * The link URL and text are passed through even when null, so handling null values is left to the
 * handler methods.
 */
@Composable
fun LinkContextMenu(
    contextMenuHandler: ContextMenuHandler,
    linkUrl: String?,
    linkText: String?
) {
    MenuContent {
        // Opening in a new tab comes first, set apart from the copy and share actions by the
        // divider below.
        MenuItem("Open in New Tab") {
            contextMenuHandler.openInNewTab(linkUrl)
        }
        HorizontalDivider()
        MenuItem("Copy URL") {
            contextMenuHandler.copyLinkUrl(linkUrl)
        }
        MenuItem("Share URL") {
            contextMenuHandler.shareLink(linkUrl)
        }
        MenuItem("Copy Link Text") {
            contextMenuHandler.copyLinkText(linkText)
        }
        HorizontalDivider()
        MenuItem("Dismiss") {
            contextMenuHandler.dismissMenu()
        }
    }
}

/**
 * Presents preview, copy, share and download actions for a single image URL, which may be null.
 */
@Composable
fun ImageContextMenu(
    contextMenuHandler: ContextMenuHandler,
    imageUrl: String?
) {
    MenuContent {
        // Preview goes through the handler, which receives onPreviewImageRequested, rather than
        // being shown from this menu.
        MenuItem("Preview Image") {
            contextMenuHandler.loadImagePreview(imageUrl)
        }
        HorizontalDivider()
        MenuItem("Copy Image") {
            contextMenuHandler.copyImage(imageUrl)
        }
        MenuItem("Share Image") {
            contextMenuHandler.shareImage(imageUrl)
        }
        MenuItem("Download Image") {
            contextMenuHandler.downloadImage(imageUrl)
        }
        HorizontalDivider()
        MenuItem("Dismiss") {
            contextMenuHandler.dismissMenu()
        }
    }
}

/**
 * Shared frame for both menus, stacking the caller's rows in a padded column on the theme's
 * surface color.
 */
@Composable
private fun MenuContent(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 0.dp
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .clickable(enabled = false,onClick = {})
                .padding(PaddingValues(12.dp)),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = content
        )
    }
}

/**
 * A full-width text row that runs onClick on tap and shows no press ripple.
 */
@Composable
private fun MenuItem(text: String, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(vertical = 12.dp, horizontal = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
