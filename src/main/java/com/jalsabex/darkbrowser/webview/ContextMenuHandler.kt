package com.jalsabex.darkbrowser.webview

import android.content.Context
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.navigation.NavHostController

import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.utilities.UrlUtility
import com.jalsabex.darkbrowser.viewmodel.TabViewModel

/**
 * Handles actions for the context menu.
 *
 * This class encapsulates the logic for handling actions triggered from the
 * context menu, such as opening links in new tabs, copying URLs, sharing links,
 * and handling image-related actions.
 *
 * @property context The context used for clipboard access and toasts.
 * @property onDismissMenu A lambda to be invoked when the menu should be dismissed.
 * @property imageDownloader An instance of ImageDownloader for handling image operations.
 * @property onPreviewImageRequested A lambda to be invoked when an image preview is requested.
 * @property tabViewModel The ViewModel for managing the tabs' state.
 * @property navController The NavHostController for navigation.
 * @property activity The ComponentActivity for operations requiring an activity context.
 */
class ContextMenuHandler(
    private val context: Context,
    private val onDismissMenu: () -> Unit,
    private val imageDownloader: ImageDownloader,
    private val onPreviewImageRequested: (String?) -> Unit,
    private val tabViewModel: TabViewModel,
    private val navController: NavHostController,
    private val activity: ComponentActivity
) {
    private val urlUtility = UrlUtility(context)
    // Every menu action below dismisses the menu first, even when its URL is null, so the menu
    // never stays open.

    /**
     * Opens the given URL in a new tab.
     *
     * This function dismisses the context menu, adds a new tab,
     * selects it, and then loads the provided URL into the new tab.
     *
     * @param url The URL to open in the new tab.
     */
    fun openInNewTab(url: String?) {
        onDismissMenu()
        url?.let {
            // The new tab is taken to be the last entry in tabs once addTab returns; if the list
            // is empty, nothing is selected or loaded.
            tabViewModel.addTab(activity)
            val newTabId = tabViewModel.tabs.value.lastOrNull()?.id
            newTabId?.let { id ->
                tabViewModel.selectTab(id)
                // Select and open come before loadUrl because loadUrl goes to
                // selectedTabBrowseViewModel, which must already be the new tab.
                tabViewModel.openTab(navController, id)
                tabViewModel.getSelectedTabBrowseViewModel()?.loadUrl(it)
            }
        }
    }

    /**
     * Copies the given URL to the clipboard.
     *
     * This function dismisses the context menu, uses the UrlUtility to copy the
     * link address, and shows a toast message indicating the URL has been copied.
     *
     * @param url The URL to copy.
     */
    fun copyLinkUrl(url: String?) {
        onDismissMenu()
        url?.let {
            urlUtility.copyLinkAddress(it)
            // copyLinkAddress already shows its own toast, so a successful copy shows two toasts,
            // and this one still appears when the clipboard is unavailable.
            Toast.makeText(context, "Link URL Copied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares the given link URL using the system's share intent.
     *
     * This function dismisses the context menu, uses the UrlUtility to initiate
     * the share operation, and lets the user choose the sharing app.
     *
     * @param url The link URL to share.
     */
    fun shareLink(url: String?) {
        onDismissMenu()
        url?.let {
            urlUtility.shareLink(url = it, shareTitle = "Share Link Via")
        }
    }

    /**
     * Copies the link's text to the clipboard.
     *
     * This function dismisses the context menu, uses the UrlUtility to copy the
     * link text, and shows a toast message indicating the text has been copied.
     *
     * @param linkText The text of the link to copy.
     */
    fun copyLinkText(linkText: String?) {
        onDismissMenu()
        linkText?.let {
            urlUtility.copyLinkText(it)
            // As with copyLinkUrl, this toast comes on top of the one from UrlUtility.
            Toast.makeText(context, "Link Text Copied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Dismisses the context menu.
     *
     * This function simply invokes the [onDismissMenu] lambda provided during
     * the handler's initialization.
     */
    fun dismissMenu() {
        onDismissMenu()
    }

    /**
     * Requests the preview of the given image URL.
     *
     * This function dismisses the context menu and then invokes the
     * [onPreviewImageRequested] lambda with the image URL. The caller of this
     * function should be responsible for actually displaying the image preview.
     *
     * @param imageUrl The URL of the image to preview.
     */
    fun loadImagePreview(imageUrl: String?) {
        onDismissMenu()
        // Unlike the other actions, a null imageUrl is passed through to the callback, which must
        // handle it.
        onPreviewImageRequested(imageUrl)
    }

    /**
     * Copies the image at the given URL to the clipboard.
     *
     * This function dismisses the context menu, uses the ImageDownloader to copy
     * the image to the clipboard, and shows a toast message indicating the image
     * has been copied.
     *
     * @param imageUrl The URL of the image to copy.
     */
    fun copyImage(imageUrl: String?) {
        onDismissMenu()
        // A null imageUrl is passed on unchecked, and the "Image Copied" toast appears whatever
        // the result of the copy.
        imageDownloader.copyImageToClipboard(imageUrl)
        Toast.makeText(context, "Image Copied", Toast.LENGTH_SHORT).show()
    }

    /**
     * Downloads the image at the given URL.
     *
     * This function dismisses the context menu and then uses the ImageDownloader
     * to initiate the download of the image.
     *
     * @param imageUrl The URL of the image to download.
     */
    fun downloadImage(imageUrl: String?) {
        onDismissMenu()
        imageUrl?.let {
            imageDownloader.downloadImage(it)
        }
    }

    /**
     * Shares the image at the given URL.
     *
     * This function dismisses the context menu and then uses the ImageDownloader
     * to initiate the sharing of the image.
     *
     * @param imageUrl The URL of the image to share.
     */
    fun shareImage(imageUrl: String?) {
        onDismissMenu()
        // A null imageUrl goes straight to the downloader, unlike downloadImage, which skips null.
        imageDownloader.shareImage(imageUrl)
    }
}
