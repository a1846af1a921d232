/*
 * Robolectric tests that drive the real MenuBottomSheet over a BrowseScreenViewModel. The NavHost
 * routes are plain Text placeholders, and FindOnPageContent is wired to the view model's find
 * state. The Robolectric WebView shadow leaves engine calls out. engine therefore swaps the
 * WebView's private provider for a reflection proxy that logs every call and lets a test answer
 * chosen ones. pageText builds on it to run find-in-page over a string, and the PDF test also
 * stubs the print service. Results are read back from started intents, the clipboard, toasts, the
 * favorites store, cookies and the current navigation destination.
 */
package com.jalsabex.darkbrowser.menu

import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.IPrintManager
import android.print.PrintJobId
import android.print.PrintJobInfo
import android.print.PrintManager
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalsabex.darkbrowser.components.FindOnPageContent
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import com.jalsabex.darkbrowser.di.appModule
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class MenuBottomSheetTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val url = "https://example.com/page"
    /**
     * Shared with the sheet. Tapping an entry sets it to false, so reopen sets it back to true
     * before each further tap.
     */
    private val show = mutableStateOf(true)
    /**
     * Incremented by the theme callback passed to the sheet.
     */
    private var themeToggles = 0
    /**
     * Set by menu; each test must call menu before it touches nav or vm.
     */
    private lateinit var nav: NavHostController
    private lateinit var vm: BrowseScreenViewModel

    @Before
    fun koin() {
        startKoin {
            // Koin gets the activity's application as its Android context.
            androidContext(rule.activity.application)
            modules(appModule)
        }
    }

    @After
    fun end() = stopKoin()

    /** The real sheet over a tab's view model that loaded [url]; the find bar is wired as the browse screen wires it. */
    @OptIn(ExperimentalMaterial3Api::class)
    private fun menu(home: Boolean = false) {
        // A fresh view model per menu call, so no find or desktop state carries over between
        // tests.
        vm = BrowseScreenViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        // Runs on the UI thread, where the view model's WebView is made and used. With home set,
        // it gets an empty URL instead of url.
        rule.runOnUiThread { vm.initialize(rule.activity.applicationContext, false, if (home) "" else url, 1, { _, _ -> }, {}) }
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "browse") {
                composable("browse") { Text("browse") }
                // Placeholder destinations let tests check navigation by comparing
                // nav.currentDestination to each route.
                listOf(Screen.Favorite, Screen.Download, Screen.Extensions, Screen.Report).forEach { screen ->
                    composable(screen.route) { Text(screen.route) }
                }
            }
            val findActive by vm.isFindOnPageActive.collectAsState()
            val findText by vm.findText.collectAsState()
            val count by vm.findResultsCount.collectAsState()
            val index by vm.currentMatchIndex.collectAsState()
            val hasResults by vm.hasFindResults.collectAsState()
            FindOnPageContent(findActive, findText, vm::updateFindText, vm::findNext, vm::findPrevious, vm::stopFindOnPage, count, index, hasResults)
            MenuBottomSheet(
                show, rememberModalBottomSheetState(skipPartiallyExpanded = true), rule.activity, {}, nav,
                { themeToggles++ }, vm.webViewInstance, false, vm, home
            )
        }
    }

    /** Taps an entry; those of the scrolling sections are scrolled into view first. */
    private fun tap(text: String, inList: Boolean = true) {
        // With inList false the node is clicked where it is; the Add button of the favorite form,
        // Set Default and Close App are tapped this way.
        rule.onNodeWithText(text).apply { if (inList) performScrollTo() }.performClick()
        rule.waitForIdle()
    }

    private fun reopen() {
        show.value = true
        rule.waitForIdle()
    }

    /**
     * Pops the next started activity. If none was started, the non-null return type makes this
     * throw.
     */
    private fun started(): Intent = shadowOf(rule.activity).nextStartedActivity

    /**
     * Unwraps the chooser: the inner SEND intent carries the shared text.
     */
    private fun sharedText(): String? = started().let {
        assertEquals(Intent.ACTION_CHOOSER, it.action)
        @Suppress("DEPRECATION") val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        send.getStringExtra(Intent.EXTRA_TEXT)
    }

    /**
     * Stands in for the parts of the WebView engine that the shadow leaves out: [answer] gets each
     * engine call by name and returns its result, or [Unit] to pass it on to the shadow's engine.
     * Returns the names of all calls made.
     */
    private fun engine(webView: WebView, answer: (String, Array<Any?>) -> Any?): MutableList<String> {
        val calls = mutableListOf<String>()
        // mProvider is a private WebView field, so it is opened by reflection.
        val providerField = WebView::class.java.getDeclaredField("mProvider").apply { isAccessible = true }
        val real = providerField.get(webView)
        // The provider interface is loaded by name.
        val iface = Class.forName("android.webkit.WebViewProvider")
        providerField.set(webView, Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, m, args ->
            calls += m.name
            // args is null for calls without parameters.
            val a = args ?: emptyArray()
            // Returning Unit forwards the call to the original provider with the same arguments.
            // Any other value, null included, becomes the call's result.
            answer(m.name, a).let { if (it == Unit) m.invoke(real, *a) else it }
        })
        return calls
    }

    /** The engine's find over [page], answering through the FindListener the app set. */
    private fun pageText(webView: WebView, page: String): MutableList<String> {
        // Reads the FindListener that the app registered on this WebView; find results are
        // reported back through it.
        val listener = WebView::class.java.getDeclaredField("mFindListener").apply { isAccessible = true }
            .get(webView) as WebView.FindListener
        // These two counters live on between engine calls, so findNext works on the matches of the
        // last findAllAsync.
        var matches = 0
        var active = 0
        return engine(webView) { name, args ->
            when (name) {
                "findAllAsync" -> {
                    // Counts non-overlapping literal matches; "cat" in the test page gives 3. It
                    // then resets to the first match and reports index 0, which the bar shows as
                    // 1/3.
                    matches = Regex(Regex.escape(args[0] as String)).findAll(page).count(); active = 0
                    listener.onFindResultReceived(0, matches, true); null
                }
                "findNext" -> {
                    // Forward adds 1 and backward adds matches - 1, modulo matches. With 3
                    // matches, next goes from 0 to 1 (2/3), previous goes back to 0, and a second
                    // previous gives 2 (3/3).
                    active = (active + if (args[0] as Boolean) 1 else matches - 1) % matches
                    listener.onFindResultReceived(active, matches, true); null
                }
                else -> Unit
            }
        }
    }

    @Test
    fun findOnPageCountsStepsAndCloses() {
        menu()
        val calls = pageText(vm.webViewInstance!!, "a cat, a cat and a cat")
        tap("Find on Page")
        // Choosing Find on Page closes the sheet and opens the find bar.
        assertFalse(show.value)
        rule.onNode(hasSetTextAction()).performTextInput("cat")
        rule.onNodeWithText("1/3").assertExists()
        rule.onNodeWithContentDescription("Next match").performClick()
        rule.onNodeWithText("2/3").assertExists()
        rule.onNodeWithContentDescription("Previous match").performClick()
        rule.onNodeWithContentDescription("Previous match").performClick()
        rule.onNodeWithText("3/3").assertExists()
        rule.onNodeWithContentDescription("Close find").performClick()
        rule.waitForIdle()
        assertFalse(vm.isFindOnPageActive.value)
        assertEquals("", vm.findText.value)
        // Closing the bar reaches the engine as a clearMatches call.
        assertTrue("clearMatches" in calls)
        rule.onNodeWithContentDescription("Next match").assertDoesNotExist()
    }

    @Test
    fun desktopSiteSwitchesUserAgentForThatDomainAndReloads() {
        menu()
        val webView = vm.webViewInstance!!
        val prefs = BrowserPreferencesManager()
        tap("Enable")
        assertEquals(prefs.getDefaultDesktopUserAgent(), webView.settings.userAgentString)
        // The page is reloaded exactly once under the new user agent.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        rule.onNodeWithText("Disable").assertExists()
        // A different domain loads with the mobile user agent again.
        rule.runOnUiThread { vm.loadUrl("https://example.org/") }
        assertEquals(prefs.getDefaultMobileUserAgent(), webView.settings.userAgentString)
        // The www host of the desktop domain gets the desktop user agent back.
        rule.runOnUiThread { vm.loadUrl("https://www.example.com/other") }
        assertEquals(prefs.getDefaultDesktopUserAgent(), webView.settings.userAgentString)
    }

    @Test
    fun saveAsPdfHandsAPrintJobToThePrintManager() {
        menu()
        val adapter = object : PrintDocumentAdapter() {
            override fun onLayout(o: PrintAttributes?, n: PrintAttributes?, c: CancellationSignal?, cb: LayoutResultCallback?, e: Bundle?) {}
            override fun onWrite(p: Array<out PageRange>?, d: ParcelFileDescriptor?, c: CancellationSignal?, cb: WriteResultCallback?) {}
        }
        // The WebView hands out the do-nothing adapter above as its print document adapter.
        engine(vm.webViewInstance!!) { name, _ -> if (name == "createPrintDocumentAdapter") adapter else Unit }
        val jobs = mutableListOf<String>()
        // Stubs the system print service. Only print is handled, and every other call returns
        // null.
        val service = Proxy.newProxyInstance(IPrintManager::class.java.classLoader, arrayOf(IPrintManager::class.java)) { _, m, args ->
            if (m.name != "print") return@newProxyInstance null
            jobs += args[0] as String
            // print returns a bundle holding a created job and a dialog intent sender, the shape
            // PrintManager reads back from the service.
            Bundle().apply {
                putParcelable(PrintManager.EXTRA_PRINT_JOB, PrintJobInfo().apply {
                    setId(PrintJobId()); setLabel(args[0] as String); setState(PrintJobInfo.STATE_CREATED)
                })
                putParcelable(
                    PrintManager.EXTRA_PRINT_DIALOG_INTENT,
                    PendingIntent.getActivity(rule.activity, 0, Intent("print"), PendingIntent.FLAG_IMMUTABLE).intentSender
                )
            }
        } as IPrintManager
        // Installs the stubbed manager as the activity's print service, so the menu's print
        // request reaches the stub.
        Shadow.extract<ShadowContextImpl>(rule.activity.baseContext)
            .setSystemService(Context.PRINT_SERVICE, PrintManager(rule.activity, service, 0, 0))
        tap("Save as PDF")
        // Exactly one job is printed, named after the page's host followed by "_".
        assertTrue(jobs.single().startsWith("example.com_"))
        // No toast means no error was reported.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(show.value)
    }

    @Test
    fun sharePageAndCopyLink() {
        menu()
        tap("Share Page")
        assertEquals(url, sharedText())
        reopen()
        tap("Copy Link")
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        // The first clip item holds the page URL as text.
        assertEquals(url, clipboard!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun addFormValidatesAndSavesThenTheSameItemRemoves() {
        menu()
        val favorites = { runBlocking { FavoritesDataManager(rule.activity).favoriteSitesFlow.first() } }
        tap("Add Favorite")
        // The form's first editable field is the title, and the second is the link.
        val title = rule.onAllNodes(hasSetTextAction())[0]
        val link = rule.onAllNodes(hasSetTextAction())[1]
        title.performTextReplacement("")
        tap("Add", inList = false)
        // An empty title is rejected with a toast before the URL is checked.
        assertEquals("Title is required", ShadowToast.getTextOfLatestToast())
        title.performTextReplacement("Example")
        link.performTextReplacement("not a url")
        tap("Add", inList = false)
        assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast())
        // Nothing is saved while the input is invalid.
        assertTrue(favorites().none { it.title == "Example" })

        link.performTextReplacement(url)
        tap("Add", inList = false)
        // The save is asynchronous, so this polls the store until the entry appears.
        rule.waitUntil(3000) { favorites().any { it.title == "Example" && it.url == url } }
        rule.waitUntil(3000) { !show.value }

        reopen()
        // Reopened on the same URL, the sheet offers removal instead of adding.
        rule.waitUntil(3000) { rule.onAllNodesWithText("Remove Favorite").fetchSemanticsNodes().isNotEmpty() }
        tap("Remove Favorite")
        rule.waitUntil(3000) { favorites().none { it.url == url } }
    }

    @Test
    fun appActionsStartTheirIntentsAndNavigate() {
        // another browser is the default, so the footer offers "Set Default"
        shadowOf(rule.activity.packageManager).removeActivity(
            android.content.ComponentName(rule.activity, "com.jalsabex.darkbrowser.MainActivity"))
        menu(home = true)
        // The theme switch has no text of its own, so it is found as the clickable sibling of
        // "Light Theme".
        rule.onNode(hasClickAction() and hasAnySibling(hasText("Light Theme"))).performScrollTo().performClick()
        assertEquals(1, themeToggles)
        tap("Share App")
        assertTrue(sharedText()!!.contains("play.google.com/store/apps/details?id=com.jalsabex.darkbrowser"))
        reopen()
        tap("Rate App")
        assertEquals("market://details?id=com.jalsabex.darkbrowser", started().dataString)
        reopen()
        tap("Set Default", inList = false)
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, started().action)
        // Each entry closes the sheet, so the sheet is reopened before every tap; each route is
        // then checked against the current destination.
        mapOf("Favorites" to Screen.Favorite, "Downloads" to Screen.Download, "Extensions" to Screen.Extensions, "Report Bugs" to Screen.Report)
            .forEach { (item, screen) ->
                reopen()
                tap(item)
                assertEquals(screen.route, nav.currentDestination?.route)
            }
    }

    @Test
    fun closeAppWipesDataAndFinishes() {
        menu()
        val cookies = CookieManager.getInstance()
        // A cookie that must be gone once the app closes.
        cookies.setCookie(url, "session=1")
        tap("Close App", inList = false)
        assertNull(cookies.getCookie(url))
        // Besides wiping cookies, closing finishes the activity.
        assertTrue(rule.activity.isFinishing)
    }
}
