package com.jalsabex.darkbrowser.webview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalsabex.darkbrowser.customs.ConfirmationDialog
import com.jalsabex.darkbrowser.download.DownloadHandler
import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.extensions.BrowserExtension
import com.jalsabex.darkbrowser.helpers.FullscreenHelper
import com.jalsabex.darkbrowser.helpers.ImagePreviewPopup
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.utilities.ContextMenuJavascriptInterface
import com.jalsabex.darkbrowser.utilities.injectExtensions
import com.jalsabex.darkbrowser.utilities.injectExtensionsEarly
import com.jalsabex.darkbrowser.utilities.shouldOpenExternally
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.ErrorInfo
import com.jalsabex.darkbrowser.viewmodel.TabViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Renders the core WebView composable with integrated gestures, context menu logic,
 * and error handling.
 *
 * @param webView The WebView instance to display.
 * @param fullscreenHelper Handles custom video/fullscreen display.
 * @param onLoadingStateChange Callback for external UI updates about load state.
 * @param onScrollChange Callback for scroll position changes.
 * @param onUrlChange Callback when the current URL changes.
 * @param modifier Standard Compose modifier.
 * @param imageDownloader Loads image bitmaps for previews and is passed to the context menu.
 * @param onPageFinished Callback for performing tasks after a page loads.
 * @param tabViewModel The ViewModel managing the state of the current tab.
 * @param navController The NavHostController.
 * @param onError Callback to report detailed web errors.
 * @param extensions List of active browser extensions.
 * @param browseScreenViewModel The central ViewModel for the browse screen.
 */
@Suppress("DEPRECATION")
@Composable
fun DunesWebView(
    webView: WebView,
    fullscreenHelper: FullscreenHelper,
    onLoadingStateChange: (WebViewLoadingState) -> Unit,
    onScrollChange: (Int, Int) -> Unit,
    onUrlChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    imageDownloader: ImageDownloader,
    onPageFinished: () -> Unit,
    tabViewModel: TabViewModel,
    navController: NavHostController,
    onError: (ErrorInfo) -> Unit,
    extensions: List<BrowserExtension>,
    browseScreenViewModel: BrowseScreenViewModel
) {
    var isLoading by remember { mutableStateOf(false) }
    var progress by remember { mutableIntStateOf(0) }
    // Starts from the WebView's own URL so an existing tab shows its address at once. It is empty
    // when nothing has loaded.
    var currentUrl by remember { mutableStateOf(webView.url ?: "") }
    var canGoBack by remember { mutableStateOf(webView.canGoBack()) }
    var canGoForward by remember { mutableStateOf(webView.canGoForward()) }
    var isSwipeRefreshing by remember { mutableStateOf(false) }

    // State to manage the visibility of our custom context menu overlay
    val isContextMenuVisible = remember { mutableStateOf(false) }
    var showPreviewPopup by remember { mutableStateOf(false) }
    var previewImageUrl by remember { mutableStateOf<String?>(null) }
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }
    val coroutineScope = rememberCoroutineScope()

    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current // Get the context to start an activity
    val showOpenExternalDialog = remember { mutableStateOf(false) }
    val pendingExternalUrl = remember { mutableStateOf<String?>(null) }

    /**
     * Define the JavaScript Interface instance.
     * This object bridges the JS context menu event back to Android.
     */
    val contextMenuHandler = remember {
        object : ContextMenuJavascriptInterface {
            /**
             * Methods called from page JavaScript must carry this annotation to be reachable, and
             * they run on the WebView's JavaScript thread, not the main thread.
             */
            @JavascriptInterface
            override fun showContextMenu(type: String, linkUrl: String?, imageUrl: String?, linkText: String?, x: Float, y: Float) {
                // Determine the ContextMenuType enum
                val contextType = when (type) {
                    "link" -> ContextMenuType.LINK
                    "image" -> ContextMenuType.IMAGE
                    else -> ContextMenuType.IMAGE // default
                }

                // Update TabViewModel's state
                tabViewModel.contextMenuData.value = ContextMenuData(
                    type = contextType,
                    linkUrl = linkUrl,
                    imageUrl = imageUrl,
                    linkText = linkText,
                    x = x,
                    y = y
                )
                // The menu data is written before visibility is raised, so the menu reads the new
                // link or image and not the previous one.
                tabViewModel.contextMenuVisible.value = true
            }
        }
    }

    // Keyed on owner and WebView, so a new WebView gets its own observer and the old one is
    // removed in onDispose.
    DisposableEffect(lifecycleOwner, webView) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                isContextMenuVisible.value = false

                // 1. Re-register the JavascriptInterface
                webView.removeJavascriptInterface("dunesContextMenuHandler")
                webView.addJavascriptInterface(contextMenuHandler, "dunesContextMenuHandler")

                // 2. Re-execute the JS listener script with a delay
                coroutineScope.launch {
                    // The script runs after a one-second pause on the composition's scope, so the
                    // pause is cancelled if this composable leaves.
                    delay(1000L)

                    webView.evaluateJavascript(Constants.CONTEXT_MENU_JS, {})
                }
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Remembered once with the initial values. The effect below copies in current values, while
    // the action lambdas keep acting on this webView.
    val loadingState = remember {
        WebViewLoadingState(
            webView = webView,
            isLoading = isLoading,
            progress = progress,
            currentUrl = currentUrl,
            canGoBack = canGoBack,
            canGoForward = canGoForward,
            isSwipeRefreshing = isSwipeRefreshing,
            loadUrl = { url -> webView.loadUrl(url) },
            reload = { webView.reload() },
            goBack = { webView.goBack() },
            goForward = { webView.goForward() },
            stopLoading = { webView.stopLoading() }
        )
    }

    // Propagate state changes out of the Composable
    LaunchedEffect(isLoading, progress, currentUrl, canGoBack, canGoForward, isSwipeRefreshing) {
        // Reruns whenever any of the six keys changes and sends a fresh copy, never the remembered
        // instance.
        onLoadingStateChange(
            loadingState.copy(
                isLoading = isLoading,
                progress = progress,
                currentUrl = currentUrl,
                canGoBack = canGoBack,
                canGoForward = canGoForward,
                isSwipeRefreshing = isSwipeRefreshing
            )
        )
    }

    val downloadHandler: DownloadHandler = koinInject()

    // Keyed on the WebView instance, and it only loads the start page when there is no URL yet, so
    // a reattached tab keeps its page.
    LaunchedEffect(webView) {
        if (webView.url.isNullOrEmpty()) {
            webView.loadUrl("https://www.google.com")
        }
    }

    // A new URL cancels any load still running for the old one. Setting the same URL again does
    // not rerun it.
    LaunchedEffect(previewImageUrl) {
        val url = previewImageUrl
        // Null hides the popup and drops the bitmap, which the dismiss handler relies on.
        if (url == null) {
            showPreviewPopup = false
            previewBitmap = null
        } else {
            previewBitmap = imageDownloader.loadImageBitmap(url)
            // The popup is shown only when a bitmap was actually loaded.
            showPreviewPopup = previewBitmap != null
        }
    }

    // Main Composable View integration
    AndroidView(
        factory = { ctx ->
            val swipeRefreshLayout = SwipeRefreshLayout(ctx)

            // Detach the WebView from any previous parent
            (webView.parent as? ViewGroup)?.removeView(webView)

            // Configure WebView Settings
            webView.settings.apply {
                // JavaScript is required for the context menu script, the viewport injection and
                // the extensions.
                javaScriptEnabled = true
                domStorageEnabled = true
            }

            webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
                downloadHandler.startDownload(
                    url = url,
                    userAgent = userAgent,
                    contentDisposition = contentDisposition,
                    mimetype = mimetype
                )
            }

            // WebViewClient for loading events
            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Clears any error left by the previous page before the new load reports its
                    // own.
                    browseScreenViewModel.clearError()
                    isLoading = true
                    progress = 3 // Start with a slight progress indication
                    currentUrl = url ?: currentUrl // Use new URL or keep old if null
                    canGoBack = view.canGoBack()
                    canGoForward = view.canGoForward()
                    // Fires on both start and finish, so callers see the URL at least twice per
                    // load.
                    onUrlChange(currentUrl)
                    if (url != null) {
                        injectExtensionsEarly(view, extensions, url)
                    }
                }

                // Order here: load state first, then the viewport tag, the context menu script,
                // and extensions, with the caller's callback last.
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)

                    isLoading = false
                    currentUrl = url ?: currentUrl
                    canGoBack = view.canGoBack()
                    canGoForward = view.canGoForward()
                    onUrlChange(currentUrl)
                    isSwipeRefreshing = false // Stop the refresh indicator

                    // The flag is read when each page finishes, so toggling it takes effect on the
                    // next load or reload.
                    if (browseScreenViewModel.desktopSiteEnabled.value) {
                        // Desktop Viewport: Forces the page to render at a wide width (1200px).
                        val desktopViewportJS = """
                            (function() {
                                try {
                                    var oldTags = document.querySelectorAll('meta[name="viewport"]');
                                    oldTags.forEach(tag => tag.remove());

                                    var meta = document.createElement('meta');
                                    meta.name = 'viewport';
                                    meta.content = 'width=1200, initial-scale=0.5, maximum-scale=1.0';
                                    (document.head || document.documentElement).appendChild(meta);

                                    return JSON.stringify({
                                        success: true,
                                        message: "Desktop viewport injected successfully."
                                    });
                                } catch (e) {
                                    return JSON.stringify({
                                        success: false,
                                        message: "Viewport injection failed: " + e.message
                                    });
                                }
                            })();
                        """.trimIndent()
                        view.evaluateJavascript(desktopViewportJS) {}
                        // Posted so it runs after this callback returns. The 50 percent here pairs
                        // with initial-scale=0.5: a 1200px layout is shown about 600
                        // device-independent pixels wide.
                        view.post { view.setInitialScale(50) } // Scale out to match desktop view

                    } else {
                        // Mobile/Default Viewport: Uses the device's current width.
                        val mobileViewportJS = """
                            (function() {
                                try {
                                    var oldTags = document.querySelectorAll('meta[name="viewport"]');
                                    oldTags.forEach(tag => tag.remove());

                                    var meta = document.createElement('meta');
                                    meta.name = 'viewport';
                                    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0';
                                    (document.head || document.documentElement).appendChild(meta);

                                    return JSON.stringify({
                                        success: true,
                                        message: "Mobile viewport injected successfully."
                                    });
                                } catch (e) {
                                    return JSON.stringify({
                                        success: false,
                                        message: "Mobile viewport injection failed: " + e.message
                                    });
                                }
                            })();
                        """.trimIndent()
                        view.evaluateJavascript(mobileViewportJS) {}
                        // 100 percent matches initial-scale=1.0 in the mobile viewport tag.
                        view.post { view.setInitialScale(100) } // Keep the scale at 100%
                    }

                    /**
                     * Re-attach the JS context menu listener after the page has loaded.
                     */
                    coroutineScope.launch {
                        // Re-execute the listener script one more time
                        view.evaluateJavascript(Constants.CONTEXT_MENU_JS, null)
                    }

                    // The URL may be null here, unlike the early injection, which is skipped
                    // without a URL.
                    injectExtensions(view, extensions, url)
                    onPageFinished()
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url?.toString() ?: "No URL in request"

                    // First, check if we should open this URL in an external app
                    if (shouldOpenExternally(url)) {
                        // The URL is stored before the dialog opens, because both the dialog text
                        // and its confirm action read it.
                        pendingExternalUrl.value = url
                        showOpenExternalDialog.value = true
                        return true // Stop the WebView from loading the URL
                    }

                    // Allow the WebView to load any other URL
                    return false
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Only main-frame failures are reported. Errors for subresources such as
                    // images or scripts are ignored.
                    if (request?.isForMainFrame == true) {
                        isLoading = false
                        // WebView error codes are negative constants, e.g. a host lookup failure
                        // gives code -2.
                        val errorCode = error?.errorCode
                        val description = error?.description ?: "Unknown error"
                        val errorMsg = "Error: $description. Code: $errorCode"

                        onError(ErrorInfo(errorMsg, errorCode?.toString()))
                    }
                    super.onReceivedError(view, request, error)
                }

                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    // Catch HTTP errors (like 404, 500, etc.)
                    if (request?.isForMainFrame == true) {
                        isLoading = false
                        // -1 stands for no response object. A 404 yields "Server returned HTTP
                        // 404".
                        val statusCode = errorResponse?.statusCode ?: -1
                        val errorMsg = "Server returned HTTP $statusCode"
                        onError(ErrorInfo(errorMsg))
                    }
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }

            // WebChromeClient for progress and fullscreen handling
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Values run 0 to 100 and replace the 3 set when the page started.
                    progress = newProgress
                    super.onProgressChanged(view, newProgress)
                }

                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    fullscreenHelper.showCustomView(view, callback)
                    // The WebView stays hidden while the fullscreen view is shown and is made
                    // visible again in onHideCustomView.
                    webView.visibility = View.GONE
                }

                override fun onHideCustomView() {
                    fullscreenHelper.hideCustomView()
                    webView.visibility = View.VISIBLE
                }
            }

            // Scroll change listener
            webView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                onScrollChange(scrollY, oldScrollY)
            }

            // Add the WebView to the layout and set a listener for the swipe-to-refresh gesture
            swipeRefreshLayout.addView(webView)
            swipeRefreshLayout.setOnRefreshListener {
                // Cleared in onPageFinished, and the update block pushes the flag to the refresh
                // indicator.
                isSwipeRefreshing = true // Indicate that the refresh has started
                webView.reload()
            }
            swipeRefreshLayout
        },
        modifier = modifier.fillMaxSize(),
        update = {
            // Update the SwipeRefreshLayout's state when the local state changes
            it.isRefreshing = isSwipeRefreshing
        }
    )

    // The context menu is rendered using the state from TabViewModel.
    val contextMenuData = tabViewModel.contextMenuData.value
    // The MutableState itself is passed so the menu observes visibility changes directly.
    WebViewContextMenu(
        isVisible = tabViewModel.contextMenuVisible,
        contextMenuData = contextMenuData,
        onDismissMenu = { tabViewModel.contextMenuVisible.value = false }, // Pass the lambda to update the ViewModel state on dismiss
        imageDownloader = imageDownloader,
        onPreviewImageRequested = { url ->
            previewImageUrl = url
        },
        tabViewModel = tabViewModel,
        navController = navController
    )

    // Dismissing clears the URL, which makes the effect above drop the bitmap.
    ImagePreviewPopup(
        bitmap = previewBitmap,
        isVisible = showPreviewPopup,
        onDismiss = {
            showPreviewPopup = false
            previewImageUrl = null
        }
    )

    // Confirm and dismiss both clear the pending URL, so a later dialog never shows a stale link.
    ConfirmationDialog(
        showOpenExternalDialog,
        "Open External Link?",
        "You're about to leave the browser and open this link in another app.\n\n" + pendingExternalUrl.value,
        "Continue",
        "Cancel",
        onConfirm = {
            pendingExternalUrl.value?.let { url ->
                val intent = try {
                    if (url.startsWith("intent://")) {
                        // Parse intent:// scheme URLs; like a browser, open only what a browsable
                        // link may reach, never a component or selector the page names
                        Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                            // With BROWSABLE added, resolveActivity below only matches activities
                            // whose filters declare that category.
                            addCategory(Intent.CATEGORY_BROWSABLE)
                            component = null
                            selector = null
                        }
                    } else {
                        // Parse standard app schemes like customtab://, vnd.youtube://, etc.
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    }
                } catch (e: Exception) {
                    // Fallback to a generic VIEW intent if parsing fails
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }
                // Add the flag to open the link in a new activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Check if there's an app to handle the intent
                if (intent.resolveActivity(context.packageManager) != null) {
                    // Starts the activity only when something can handle the intent. Otherwise the
                    // dialog still closes and nothing opens.
                    context.startActivity(intent)
                }
            }
            showOpenExternalDialog.value = false
            pendingExternalUrl.value = null
        },
        handleDismiss = {
            showOpenExternalDialog.value = false
            pendingExternalUrl.value = null
        }
    )
}
