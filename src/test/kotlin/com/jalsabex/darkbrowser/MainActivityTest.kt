/*
 * Each test launches MainActivity through ActivityScenario on a 400 by 800 dp screen, with an
 * empty compose rule that attaches to whichever activity is showing. launch() moves the compose
 * clock on before any assertion, tabs() pulls the TabViewModel the activity uses from Koin, and
 * tearDown stops Koin so the next test's Application can start it again. The tests follow the
 * splash to the browse screen, a view intent to its tab across a recreation, a finish to its
 * cleanup, and a theme toggle into the next start.
 */
package com.jalsabex.darkbrowser

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.ui.theme.ThemeManager
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as its host starts it: the Application starts Koin, MainActivity sets NavGraph going. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DarkBrowserApplication::class, qualifiers = "w400dp-h800dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = stopKoin()

    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also {
            // Advances the test clock by 2 s so that startup timing, the splash included, has run
            // out before the test looks at the screen.
            compose.mainClock.advanceTimeBy(2000)
            compose.waitForIdle()
        }

    private fun tabs(scenario: ActivityScenario<MainActivity>): TabViewModel {
        var vm: TabViewModel? = null
        scenario.onActivity { vm = it.getViewModel<TabViewModel>() }
        // Fails here if onActivity never ran.
        return vm!!
    }

    @Test
    fun splashLeadsToTheBrowseScreenWithTheHomeFavorites() {
        launch().use {
            compose.onNodeWithText("Customize").assertExists()
            compose.onNodeWithText("GitHub").assertExists()
            compose.onNodeWithContentDescription("Menu").assertExists()
        }
    }

    @Test
    fun aViewIntentOpensANewTabLoadingThatUrl() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"), context, MainActivity::class.java)
        launch(intent).use { scenario ->
            val vm = tabs(scenario)
            val tab = vm.tabs.value.single()
            assertEquals(tab.id, vm.selectedTabId.value)
            val webView: WebView = tab.browseScreenViewModel.webViewInstance!!
            assertEquals("https://example.com/page", shadowOf(webView).lastLoadedUrl)

            // the tabs button opens the switcher
            compose.onNodeWithContentDescription("Tabs").performClick()
            compose.waitForIdle()
            compose.onNodeWithText("Clear All").assertExists()
            // The switcher shows the count of open tabs, which is one.
            compose.onNodeWithText("1").assertExists()

            // a recreation (the system's dark mode switched, say) opens no second tab, and the
            // tab's WebView lets the destroyed activity go
            var old: MainActivity? = null
            scenario.onActivity { old = it }
            scenario.recreate()
            compose.waitForIdle()
            assertEquals(listOf(tab.id), tabs(scenario).tabs.value.map { it.id })
            // Follows baseContext from the WebView's context through every ContextWrapper and
            // checks that no link is the destroyed activity instance.
            assertTrue(generateSequence(webView.context) { (it as? ContextWrapper)?.baseContext }.none { it === old })
        }
    }

    @Test
    fun finishingReleasesATabsWebViewAndTheSnapshots() {
        // Closed by hand below rather than in use, because the test must inspect state after the
        // close.
        val scenario = launch()
        lateinit var page: BrowseScreenViewModel
        scenario.onActivity {
            page = it.getViewModel()
            page.initialize(it, false, "https://example.com/", 1, { _, _ -> }, {})
        }
        // The file name carries the tab id 1 given to initialize, and the test expects the file to
        // be gone once the activity finishes.
        val snapshot = File(context.cacheDir, "snapshot_1_a.jpg").apply { writeText("x") }
        scenario.close()
        // The delete can finish after close returns, so this waits up to 100 times 20 ms, that is
        // 2 s, before the checks.
        repeat(100) { if (snapshot.exists()) Thread.sleep(20) }
        // Runs the work still posted to the main looper, so posted cleanup has run before the
        // WebView check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(page.webViewInstance)
        assertFalse(snapshot.exists())
    }

    @Test
    fun themeToggleFlipsTheThemeAndIsKeptForTheNextStart() {
        // Precondition: a fresh store starts in dark mode.
        assertTrue(ThemeManager.loadDarkModeState(context))
        launch().use {
            compose.onNodeWithContentDescription("Menu").performClick()
            // Clicks the clickable node next to the Dark Theme label, scrolling the menu to it
            // first.
            compose.onNode(hasClickAction() and hasAnySibling(hasText("Dark Theme"))).performScrollTo().performClick()
            compose.waitForIdle()
            compose.onNodeWithText("Light Theme").assertExists()
        }
        // Read after the activity has closed, so the flip was stored and the second launch starts
        // light.
        assertFalse(ThemeManager.loadDarkModeState(context))
        launch().use {
            compose.onNodeWithContentDescription("Menu").performClick()
            compose.waitForIdle()
            compose.onNodeWithText("Light Theme").performScrollTo().assertExists()
        }
    }
}
