/*
 * Composes DunesWebView around the WebView of a single real tab, with a NavHost, a
 * FullscreenHelper and the loaded extensions. It then plays the WebView's part by calling the
 * clients, listener and JavaScript interface DunesWebView installed, read back through
 * Robolectric's ShadowWebView. Outcomes are checked where they land: dialogs and menus in the
 * compose tree, intents started on the activity, the clipboard, DownloadManager's shadow, the
 * download history in DownloadPreferencesRepository, cookies and the tab view model. Koin is
 * started with appModule before each test and stopped afterwards, once its DownloadStatusUpdater
 * has been stopped.
 */
package com.jalsabex.darkbrowser.webview

import android.Manifest
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalsabex.darkbrowser.download.DownloadStatusUpdater
import com.jalsabex.darkbrowser.download.ImageDownloader
import com.jalsabex.darkbrowser.extensions.ExtensionManager
import com.jalsabex.darkbrowser.helpers.FullscreenHelper
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository
import com.jalsabex.darkbrowser.utilities.ContextMenuJavascriptInterface
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import com.jalsabex.darkbrowser.di.appModule
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast

/** DunesWebView composed as the browse screen composes it, driven through the clients it sets. */
@RunWith(RobolectricTestRunner::class)
class DunesWebViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Set by showPage; every test calls it before touching these.
     */
    private lateinit var tabs: TabViewModel
    private lateinit var page: BrowseScreenViewModel
    private lateinit var webView: WebView
    private lateinit var nav: NavHostController
    private lateinit var fullscreenHelper: FullscreenHelper
    /**
     * A getter, so each use fetches the shadow of the current webView, which holds the clients,
     * listener and JavaScript interfaces DunesWebView set.
     */
    private val shadow get() = shadowOf(webView)
    private val clipboard get() = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * Shadow of the system DownloadManager, whose queued requests the download tests count and
     * inspect.
     */
    private val downloads get() = shadowOf(rule.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Before
    fun koin() {
        startKoin {
            // rule.activity already exists here because the compose rule launches the activity
            // before @Before methods run.
            androidContext(rule.activity.application)
            modules(appModule)
        }
    }

    @After
    fun stop() {
        // Fetched and stopped while Koin still runs, since GlobalContext.get() throws after
        // stopKoin.
        GlobalContext.get().get<DownloadStatusUpdater>().stopUpdating()
        stopKoin()
    }

    /** One tab on a page, its WebView in DunesWebView, with the loaded extensions. */
    private fun showPage() {
        // Runs before setContent reads ExtensionManager.extensions.value.
        // bundledExtensionIsInjectedWhenThePageFinishes needs that list to hold Smooth Scroll.
        ExtensionManager.initialize(rule.activity)
        tabs = TabViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        tabs.addTab(rule.activity, "https://example.com/")
        // addTab selects the tab it adds and gives its view model a WebView; either !! fails the
        // test at once otherwise.
        page = tabs.getSelectedTabBrowseViewModel()!!
        webView = page.webViewInstance!!
        rule.setContent {
            nav = rememberNavController()
            // The Tabs and Browse routes give the navigation done by DunesWebView and
            // removeTabAndClear somewhere to land. Later tests read the tabId argument off the
            // back stack.
            NavHost(nav, startDestination = Screen.Tabs.route) {
                composable(Screen.Tabs.route) {}
                composable(Screen.Browse.route) {}
            }
            val context = LocalContext.current
            // remember keeps one helper across recompositions. The field lets
            // customViewGoesFullscreenUntilHidden call hideCustomView on that same instance.
            fullscreenHelper = remember { FullscreenHelper(rule.activity, page::updateIsFullscreen) }
            DunesWebView(
                webView = webView,
                fullscreenHelper = fullscreenHelper,
                onLoadingStateChange = { page.updateWebViewLoadingState(it) },
                onScrollChange = { _, _ -> },
                onUrlChange = { page.updateUrl(it) },
                imageDownloader = ImageDownloader(context, koinInject(), koinInject()),
                onPageFinished = {},
                tabViewModel = tabs,
                navController = nav,
                onError = { page._errorMessage.value = it },
                extensions = ExtensionManager.extensions.value,
                browseScreenViewModel = page
            )
        }
        // Lets composition finish, so the WebView's clients and listener are set before a test
        // reads them from the shadow.
        rule.waitForIdle()
    }

    private fun longPress(type: String, link: String?, image: String?, text: String?) {
        // Page script calls the object registered under this name on a long press. Calling it
        // directly with the fixed coordinates 10, 20 opens the same context menu.
        val bridge = shadow.getJavascriptInterface("dunesContextMenuHandler") as ContextMenuJavascriptInterface
        bridge.showContextMenu(type, link, image, text, 10f, 20f)
        rule.waitForIdle()
    }

    /**
     * A minimal WebResourceRequest for shouldOverrideUrlLoading: main frame, GET, with a gesture,
     * no redirect and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The download of url in download_preferences, and its DownloadManager request. */
    private fun storedDownload(url: String) = runBlocking {
        withTimeout(5000) {
            GlobalContext.get().get<DownloadPreferencesRepository>().getAllDownloadItems()
                .first { items -> items.any { it.downloadUrl == url } }
        }
    }.single { it.downloadUrl == url }.let { it to shadowOf(downloads.getRequest(it.downloadId)) }

    /**
     * Shares go through a chooser, so the started intent carries the real one in EXTRA_INTENT.
     */
    private fun sentText(intent: Intent) =
        intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun nonHttpLinkAsksThenOpensAnotherApp() {
        showPage()
        // from Android 11 on, resolveActivity sees other apps only with this permission
        val info = rule.activity.packageManager.getPackageInfo(rule.activity.packageName, PackageManager.GET_PERMISSIONS)
        assertTrue(Manifest.permission.QUERY_ALL_PACKAGES in info.requestedPermissions!!)
        val tel = Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"))
        // Gives tel: intents a handler to resolve to, so the link counts as openable by another
        // app.
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(tel, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.dialer"; name = "Dial" }
        })
        val client = shadow.webViewClient
        // Returning false lets the WebView load an https link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/")))

        // cancel opens nothing
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")))
        rule.onNodeWithText("Open External Link?").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        assertNull(shadowOf(rule.activity).nextStartedActivity)

        // The request is repeated because Cancel dismissed the first dialog.
        client.shouldOverrideUrlLoading(webView, request("tel:123"))
        rule.onNodeWithText("Continue").performClick()
        rule.waitForIdle()
        // Continue starts a plain ACTION_VIEW for the tel: URI and closes the dialog.
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("tel:123", started.dataString)
        rule.onNodeWithText("Open External Link?").assertDoesNotExist()
    }

    @Test
    fun intentLinkStartsOnlyABrowsableActivity() {
        showPage()
        val hidden = ComponentName(rule.activity.packageName, "com.jalsabex.darkbrowser.Hidden")
        shadowOf(rule.activity.packageManager).addActivityIfNotPresent(hidden)
        val demo = Intent(Intent.ACTION_VIEW, Uri.parse("demo://x")).addCategory(Intent.CATEGORY_BROWSABLE)
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(demo, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.demo"; name = "Open" }
        })
        shadow.webViewClient.shouldOverrideUrlLoading(webView, request("intent://x#Intent;scheme=demo;component=${hidden.flattenToString()};end"))
        rule.onNodeWithText("Continue").performClick()
        rule.waitForIdle()
        val started = shadowOf(rule.activity).nextStartedActivity
        // The started intent has its component dropped and BROWSABLE added. It can only reach an
        // activity that declares itself browsable, such as the one registered above, and not the
        // named hidden one.
        assertNull(started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("demo://x", started.dataString)
    }

    @Test
    fun customViewGoesFullscreenUntilHidden() {
        showPage()
        // These are the calls a WebView makes when a page enters fullscreen video; here the test
        // makes them.
        val chrome = shadow.webChromeClient
        val video = View(rule.activity)
        var hidden = 0
        chrome.onShowCustomView(video, object : WebChromeClient.CustomViewCallback {
            // the WebView answers onCustomViewHidden with onHideCustomView
            override fun onCustomViewHidden() { hidden++; chrome.onHideCustomView() }
        })
        // Showing the custom view marks the page fullscreen, puts the video view straight into the
        // window's decor view and hides the WebView.
        assertTrue(page.isFullscreen)
        assertSame(rule.activity.window.decorView, video.parent)
        assertEquals(View.GONE, webView.visibility)

        // Back in BrowseScreen calls hideCustomView
        fullscreenHelper.hideCustomView()
        assertFalse(page.isFullscreen)
        assertNull(video.parent)
        // The callback runs exactly once, so the onHideCustomView it triggers from inside doesn't
        // lead to a second call.
        assertEquals(1, hidden)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun longPressLinkMenuActions() {
        showPage()
        val link = "https://example.org/page"
        // The link text carries surrounding spaces so Copy Link Text can be seen trimming them.
        longPress("link", link, null, "  Example page ")
        rule.onNodeWithText("Copy URL").performClick()
        // Choosing an action closes the menu.
        assertFalse(tabs.contextMenuVisible.value)
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text)

        longPress("link", link, null, "  Example page ")
        rule.onNodeWithText("Copy Link Text").performClick()
        // '  Example page ' is copied as 'Example page'.
        assertEquals("Example page", clipboard.primaryClip!!.getItemAt(0).text)

        longPress("link", link, null, null)
        rule.onNodeWithText("Share URL").performClick()
        val share = sentText(shadowOf(rule.activity).nextStartedActivity)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT))

        longPress("link", link, null, null)
        // Open in New Tab adds and selects a tab, loads the link in that tab's own WebView,
        // navigates to its browse route and closes the menu.
        rule.onNodeWithText("Open in New Tab").performClick()
        rule.waitForIdle()
        assertEquals(2, tabs.tabs.value.size)
        val opened = tabs.tabs.value.last()
        assertEquals(opened.id, tabs.selectedTabId.value)
        assertEquals(link, shadowOf(opened.browseScreenViewModel.webViewInstance).lastLoadedUrl)
        assertEquals(opened.id.toString(), nav.currentBackStackEntry!!.arguments!!.getString("tabId"))
        rule.onNodeWithText("Open in New Tab").assertDoesNotExist()
    }

    @Test
    fun longPressImageMenuActions() {
        showPage()
        // An inline PNG data URL, so preview, copy and share work from local bytes.
        val png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        longPress("image", null, png, null)
        rule.onNodeWithText("Preview Image").performClick()
        // The preview may appear later, so the test polls for it; tapping the image then dismisses
        // it.
        rule.waitUntil(5000) {
            rule.onAllNodesWithContentDescription("Image Preview").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithContentDescription("Image Preview").performClick()
        rule.onNodeWithContentDescription("Image Preview").assertDoesNotExist()

        longPress("image", null, png, null)
        rule.onNodeWithText("Copy Image").performClick()
        // Copy puts a content URI on the clipboard, served by the app's FileProvider authority
        // rather than the data: URL itself.
        rule.waitUntil(5000) { clipboard.primaryClip?.getItemAt(0)?.uri != null }
        assertEquals("com.jalsabex.darkbrowser.fileprovider", clipboard.primaryClip!!.getItemAt(0).uri.authority)

        longPress("image", null, png, null)
        rule.onNodeWithText("Share Image").performClick()
        val share = sentText(shadowOf(rule.activity).nextStartedActivity)
        // The shared stream is an image/jpeg content URI from the same FileProvider, even though
        // the source was a PNG.
        assertEquals("image/jpeg", share.type)
        assertEquals("com.jalsabex.darkbrowser.fileprovider",
            share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)

        val image = "https://example.com/cat.png"
        longPress("image", null, image, null)
        rule.onNodeWithText("Download Image").performClick()
        // Advances the main looper clock by 2 s so delayed download work runs before
        // DownloadManager is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        rule.waitUntil(5000) { downloads.requestCount == 1 }
        assertEquals(Uri.parse(image), storedDownload(image).second.uri)
    }

    @Test
    fun longPressPercentEncodedSvgFailsToCopyAndDownloadsWithItsType() {
        // as on a device, bytes that are not a bitmap decode to none
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        showPage()
        // A percent-encoded SVG data URL, which BitmapFactory can't turn into a bitmap.
        val svg = "data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 8 8'%3e%3cpath d='M0 0h8v8H0z'/%3e%3c/svg%3e"
        longPress("image", null, svg, null)
        rule.onNodeWithText("Copy Image").performClick()
        rule.waitUntil(5000) {
            // Idles the main looper inside the wait, so the toast posted after the failed decode
            // is shown.
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "Failed to load image for copying."
        }

        longPress("image", null, svg, null)
        rule.onNodeWithText("Download Image").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val stored = runBlocking {
            withTimeout(5000) {
                GlobalContext.get().get<DownloadPreferencesRepository>().getAllDownloadItems()
                    .first { items -> items.any { it.downloadUrl == svg } }
            }
        }
        // The stored MIME type matches the type named in the data URL.
        assertEquals("image/svg+xml", stored.single { it.downloadUrl == svg }.mimeType)
    }

    @Test
    fun pageDownloadReachesDownloadManagerAndHistory() {
        showPage()
        val url = "https://example.com/files/report.pdf"
        // The arguments follow DownloadListener: URL, user agent, Content-Disposition, MIME type
        // and content length.
        shadow.downloadListener.onDownloadStart(url, "UA/1", "attachment; filename=\"report.pdf\"", "application/pdf", 1234)
        rule.waitUntil(5000) { downloads.requestCount == 1 }
        val (stored, request) = storedDownload(url)
        assertEquals(Uri.parse(url), request.uri)
        assertEquals("application/pdf", request.mimeType.toString())
        // The page's user agent is passed on as the request's User-Agent header.
        assertEquals("UA/1", request.requestHeaders.first { it.first == "User-Agent" }.second)
        assertEquals(url, stored.downloadUrl)
        // The name is taken from the quoted filename in Content-Disposition, not from the URL.
        assertEquals("report.pdf", stored.fileName)
    }

    @Test
    fun pageDownloadTakesAnUnquotedFileNameAndFailsABlobLink() {
        showPage()
        val url = "https://example.com/get?id=7"
        // The URL path gives no file name, so data.csv can only come from the unquoted
        // Content-Disposition value.
        shadow.downloadListener.onDownloadStart(url, "UA/1", "attachment; filename=data.csv", "text/csv", 10)
        assertEquals("data.csv", storedDownload(url).first.fileName)

        // DownloadManager cannot fetch a blob: link; the download fails without a crash
        shadow.downloadListener.onDownloadStart("blob:https://example.com/1", "UA/1", null, "text/csv", 10)
        // Idles inside the wait, so the failure toast posted to the main thread appears.
        rule.waitUntil(5000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast()?.startsWith("Download failed") == true
        }
    }

    @Test
    fun bundledExtensionIsInjectedWhenThePageFinishes() {
        showPage()
        // single also fails if the bundled set holds no extension by this name, or more than one.
        val bundled = ExtensionManager.extensions.value.single { it.name == "Smooth Scroll" }
        shadow.webViewClient.onPageFinished(webView, "https://example.com/")
        // the extension's script is the last one evaluated; the menu listener follows later
        assertTrue(shadow.lastEvaluatedJavascript.contains(bundled.js!!))
    }

    @Test
    fun burnTabWipesItsDataAndLeavesAFreshTab() {
        showPage()
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://example.com/", "session=1")
        val burnt = tabs.tabs.value.single()
        // what the "Burn It" button of the burn-tab dialog runs
        tabs.removeTabAndClear(burnt, rule.activity, nav)
        rule.waitForIdle()
        // Runs work the clearing posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // Cookies for the tab's site are gone, and cache with disk files, history and form data
        // were all cleared.
        assertNull(cookies.getCookie("https://example.com/"))
        assertTrue(shadow.wasClearCacheCalled() && shadow.didClearCacheIncludeDiskFiles())
        assertTrue(shadow.wasClearHistoryCalled() && shadow.wasClearFormDataCalled())
        // The burnt page drops its WebView, and a new tab is created, selected and navigated to.
        assertNull(page.webViewInstance)
        val fresh = tabs.tabs.value.single()
        assertTrue(fresh.id != burnt.id)
        assertEquals(fresh.id, tabs.selectedTabId.value)
        assertEquals(fresh.id.toString(), nav.currentBackStackEntry!!.arguments!!.getString("tabId"))
    }
}
