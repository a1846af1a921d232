/*
 * Each browse test builds a TabViewModel by hand, mounts BrowseScreen in a NavHost with a browse
 * route and an empty tabs route, and drives it with semantics actions. Results are checked through
 * Robolectric's WebView shadow, the clipboard, toasts and the view models' state. Koin is started
 * against the test activity's application before each test and stopped after it. online() sets the
 * connectivity the screen consults before loading, and RecordingWebView replaces a tab's WebView
 * where the order of loads and stops matters. The last two tests exercise ConfirmationDialog and
 * BrowserToolbarVisibilityHelper on their own, without browse().
 */
package com.jalsabex.darkbrowser.browse

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.espresso.Espresso
import com.jalsabex.darkbrowser.customs.ConfirmationDialog
import com.jalsabex.darkbrowser.di.appModule
import com.jalsabex.darkbrowser.helpers.BrowserToolbarVisibilityHelper
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.screens.BrowseScreen
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The real BrowseScreen over a real TabViewModel, driven through its URL bar and toolbar. */
@RunWith(RobolectricTestRunner::class)
class BrowseScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var tabs: TabViewModel
    private lateinit var nav: NavHostController
    /**
     * These getters read the selected tab anew on each use, so after a tab switch they follow the
     * new tab. The !! fails the test when no tab is selected or the tab has no WebView.
     */
    private val page: BrowseScreenViewModel get() = tabs.getSelectedTabBrowseViewModel()!!
    private val webView: WebView get() = page.webViewInstance!!

    /** A WebView that also records the stop and load calls that reach it. */
    private class RecordingWebView(context: Context) : WebView(context) {
        val calls = mutableListOf<String>()
        /**
         * Both overrides record before calling super, so the shadow still tracks lastLoadedUrl and
         * history.
         */
        override fun loadUrl(url: String) { calls += url; super.loadUrl(url) }
        override fun stopLoading() { calls += "stop"; super.stopLoading() }
    }

    @Before
    fun koin() {
        startKoin { androidContext(rule.activity.application); modules(appModule) }
    }

    @After
    fun stop() = stopKoin()

    /**
     * online(false) still reports internet capability, only without VALIDATED; the first test
     * shows that the screen treats this as no connection.
     */
    private fun online(validated: Boolean) {
        val cm = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The browse route as NavGraph declares it, showing the selected tab; [pages] open as tabs too. */
    private fun browse(vararg pages: String, setup: () -> Unit = {}) {
        online(true)
        // Built directly rather than through Koin, so the test holds the very instance the screen
        // is given.
        tabs = TabViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        // WebViews are created here, and a WebView must be created and used on the main thread.
        rule.runOnUiThread {
            tabs.initialize(rule.activity)
            // initialize leaves one tab and each page adds another, so browse with two pages gives
            // three tabs.
            pages.forEach { tabs.addTab(rule.activity, it) }
            // Runs before setContent, so a WebView swapped in here is in place before the screen's
            // first composition.
            setup()
        }
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Browse.route) {
                // Uses the same tabId argument with a default of 0, so the start route resolves
                // without an id and tab swipes can navigate with one.
                composable(Screen.Browse.route, listOf(navArgument("tabId") { type = NavType.IntType; defaultValue = 0 })) {
                    tabs.getSelectedTabBrowseViewModel()?.let { BrowseScreen(nav, false, {}, it, tabs) }
                }
                composable(Screen.Tabs.route) {}
            }
        }
        rule.waitForIdle()
    }

    /**
     * The URL bar is found by its set-text action; onNode needs exactly one match.
     */
    private fun urlBar() = rule.onNode(hasSetTextAction())

    private fun type(text: String) {
        // Focuses the bar first, as a tap would, then replaces the whole text and sends the IME
        // action that submits it.
        urlBar().performSemanticsAction(SemanticsActions.RequestFocus)
        urlBar().performTextReplacement(text)
        urlBar().performImeAction()
        rule.waitForIdle()
    }

    /**
     * Matches nodes whose measured height equals h dp rounded to pixels at the test density, such
     * as the 48 dp and 104 dp clickable toolbar areas.
     */
    private fun withHeight(h: Int) = SemanticsMatcher("${h}dp high") {
        it.size.height == with(rule.density) { h.dp.roundToPx() }
    }

    /** The reload / stop icon at the end of the unfocused URL bar. */
    private fun trailingIcon() = rule.onNode(hasClickAction() and SemanticsMatcher("32dp") {
        it.size.width == with(rule.density) { 32.dp.roundToPx() }
    })

    @Test
    fun typedAddressesAndWordsLoadAndCopyTakesTheUrl() {
        browse()
        // the page reports each load back, as a real WebView does
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        // Offline first: submitting shows a toast and loads nothing, so the page stays in its home
        // state.
        online(false)
        type("example.com")
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isHomeStateActive.value)

        online(true)
        type("example.com")
        assertEquals("https://example.com", shadowOf(webView).lastLoadedUrl)
        assertFalse(page.isHomeStateActive.value)
        // a path or port keeps it an address; words that start with "http" stay a search
        type("example.com:8080/a")
        assertEquals("https://example.com:8080/a", shadowOf(webView).lastLoadedUrl)
        type("http cats")
        assertEquals("https://www.google.com/search?q=http+cats", shadowOf(webView).lastLoadedUrl)
        // the unfocused bar shows the searched words whole
        type("rock & roll 100%")
        rule.onNodeWithText("rock & roll 100%").assertExists()

        type("dark mode tips")
        assertEquals("https://www.google.com/search?q=dark+mode+tips", shadowOf(webView).lastLoadedUrl)

        urlBar().performSemanticsAction(SemanticsActions.RequestFocus)
        // Copy appears on the focused bar and copies the page URL, even though the bar last showed
        // only the search words.
        rule.onNodeWithText("Copy").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(
            "https://www.google.com/search?q=dark+mode+tips",
            clipboard.primaryClip!!.getItemAt(0).text.toString()
        )
    }

    @Test
    fun reloadStopBackAndForwardReachTheWebView() {
        lateinit var recording: RecordingWebView
        // The RecordingWebView replaces the tab's own WebView before the screen composes, so every
        // toolbar call reaches it.
        browse { recording = RecordingWebView(rule.activity); tabs.getSelectedTabBrowseViewModel()!!.webViewInstance = recording }
        shadowOf(recording).performSuccessfulPageLoadClientCallbacks()
        type("a.example")
        type("b.example")
        // Exactly these two loads: typing submitted nothing else, and nothing was stopped.
        assertEquals(listOf("https://a.example", "https://b.example"), recording.calls)

        // With both loads finished the icon is reload, which shows up as a third loadUrl of
        // b.example.
        trailingIcon().performClick()
        rule.waitForIdle()
        assertEquals("https://b.example", recording.calls.last())
        assertEquals(3, recording.calls.size)

        val client = shadowOf(recording).webViewClient
        rule.runOnUiThread {
            // Two history entries give Back and Forward somewhere to go, and onPageStarted puts
            // the page back into loading, so the icon turns into stop.
            shadowOf(recording).pushEntryToHistory("https://a.example")
            shadowOf(recording).pushEntryToHistory("https://b.example")
            client.onPageStarted(recording, "https://b.example", null)
        }
        rule.waitForIdle()
        trailingIcon().performClick()
        assertEquals("stop", recording.calls.last())

        rule.onNodeWithContentDescription("Back").performClick()
        // Reports the page finished at its current URL after Back.
        rule.runOnUiThread { client.onPageFinished(recording, recording.url) }
        rule.waitForIdle()
        assertEquals("https://a.example", recording.url)
        rule.onNodeWithContentDescription("Forward").performClick()
        assertEquals("https://b.example", recording.url)
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp") // room for the whole error page
    fun errorPageRefreshReloadsAndSearchesTheAddress() {
        val address = "https://shop.invalid/find?q=red shoes&size=9"
        // browse opens the address as a tab, and the checks below read it from the selected tab's
        // WebView.
        browse(address)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(address)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Loads about:blank first and then reports the error for the address, so after Refresh
        // lastLoadedUrl equals the address only if Refresh loaded it again.
        val fail = {
            rule.runOnUiThread {
                webView.loadUrl("about:blank")
                shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
            }
        }
        fail()
        rule.onNodeWithText("Couldn't load this page").assertExists()

        rule.onNodeWithText("Refresh").performClick()
        rule.waitForIdle()
        assertEquals(address, shadowOf(webView).lastLoadedUrl)
        // Refresh also clears the error state.
        assertNull(page.errorMessage.value)
        rule.onNodeWithText("Couldn't load this page").assertDoesNotExist()

        // the whole address is searched, & and spaces included
        fail()
        rule.onNodeWithText("Search the web for", substring = true).performClick()
        rule.waitForIdle()
        assertEquals("https://www.google.com/search?q=shop.invalid%2Ffind%3Fq%3Dred+shoes%26size%3D9", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun scrollingDownHidesTheIconRowAndATapRestoresIt() {
        browse("https://example.com/")
        rule.onNodeWithContentDescription("Tabs").assertExists()

        // A 600 px scroll of the WebView is enough to hide the icon row.
        rule.runOnUiThread { webView.scrollTo(0, 600) }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Tabs").assertDoesNotExist()

        // The 48 dp clickable area is tapped through its click action, which brings the row back.
        rule.onNode(hasClickAction() and withHeight(48)).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Tabs").assertExists()
    }

    @Test
    fun swipingTheToolbarOpensTheNextTab() {
        // The tabs are the initial one, a.example and b.example, so index 1 selects a.example.
        browse("https://a.example/", "https://b.example/") { tabs.selectTab(tabs.tabs.value[1].id) }
        val (_, second, third) = tabs.tabs.value
        assertEquals(second.id, tabs.selectedTabId.value)
        val swipeLeft = {
            rule.onNode(hasClickAction() and withHeight(104)).performTouchInput {
                val y = bottom - with(rule.density) { 28.dp.toPx() }
                swipe(Offset(right - 5f, y), Offset(left + 5f, y), 300)
            }
            rule.waitForIdle()
        }
        // with the URL bar focused a swipe switches nothing; a tap on the toolbar ends the edit
        urlBar().performSemanticsAction(SemanticsActions.RequestFocus)
        swipeLeft()
        assertEquals(second.id, tabs.selectedTabId.value)
        rule.onNode(hasClickAction() and withHeight(104)).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()

        swipeLeft()
        assertEquals(third.id, tabs.selectedTabId.value)
        // The swipe also navigated, so the back stack's tabId argument names the third tab.
        assertEquals(third.id, nav.currentBackStackEntry?.arguments?.getInt("tabId"))
    }

    @Test
    fun backClosesADialogThatIgnoresOutsideTaps() {
        val visible = mutableStateOf(true)
        var dismissed = 0
        rule.setContent {
            ConfirmationDialog(visible, message = "Close App?", confirmText = "Close", onConfirm = {},
                handleDismiss = { dismissed++ }, dismissOnClickOutside = false)
        }
        // The dialog ignores outside taps, yet back dismisses it and calls handleDismiss exactly
        // once.
        Espresso.pressBack()
        rule.waitForIdle()
        assertEquals(1, dismissed)
        rule.onNodeWithText("Close App?").assertDoesNotExist()
    }

    @Test
    fun scrollsDuringTheHeightChangeAreIgnored() {
        val helper = BrowserToolbarVisibilityHelper()
        // handleScroll(300, 0) hides the row. handleScroll(100, 300) changes nothing while the
        // height change runs, and it shows the row again once onTransitionFinished has ended that
        // change.
        helper.handleScroll(300, 0)
        assertFalse(helper.isIconsToolbarVisible.value)
        helper.handleScroll(100, 300)
        assertFalse(helper.isIconsToolbarVisible.value)
        helper.onTransitionFinished()
        helper.handleScroll(100, 300)
        assertTrue(helper.isIconsToolbarVisible.value)
    }
}
