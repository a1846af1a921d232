/*
 * Exercises the favorites screen against a real FavoritesDataManager, with Koin holding only a
 * FavoritesViewModel built on that same manager. setUp waits for the first-run seeding and resets
 * the store. It builds a TabViewModel the test can inspect and hosts the screen in a NavHost. That
 * host also holds a browse route that prints the opened tab id and a "home" route for the start
 * page section. Tests act through the UI and read the store through stored and waitForStored,
 * since saves land only after the view model's coroutines run on the main looper.
 */
package com.jalsabex.darkbrowser.favorites

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.pref.FavoritesPreferencesManager
import com.jalsabex.darkbrowser.screens.FavoriteScreen
import com.jalsabex.darkbrowser.viewmodel.FavoritesViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import com.jalsabex.darkbrowser.widgets.FavoritesSection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoriteScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var manager: FavoritesDataManager
    private lateinit var tabs: TabViewModel
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        manager = FavoritesDataManager(app)
        startKoin {
            androidContext(app)
            // The factory closes over manager, so the screen's view model and the test's reads
            // share one data manager.
            modules(module { viewModel { FavoritesViewModel(manager) } })
        }
        // waits for the first-run seeding, then starts every test from the nine defaults
        runBlocking {
            val prefs = FavoritesPreferencesManager(app)
            // Blocks until the seeding flag turns true, and throws if that takes more than five
            // seconds.
            withTimeout(5000) { prefs.isInitialized().first { it } }
            // Replaces whatever seeding or an earlier test saved, so counts start at four home
            // favorites and five others.
            prefs.saveFavoriteSites(manager.initialFavoriteSites)
        }
        // Built here rather than by Koin, so the test reads the same tab list the screen adds to.
        tabs = TabViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Favorite.route) {
                composable(Screen.Favorite.route) { FavoriteScreen(nav, tabs, isDarkTheme = false) }
                // Prints the tabId argument so a test can see which tab a tap opened.
                composable(Screen.Browse.route) { Text("browse " + it.arguments?.getString("tabId")) }
                // the start page's favorites block, fed from the same store
                composable("home") {
                    val sites by manager.favoriteSitesFlow.collectAsState(emptyList())
                    FavoritesSection(sites, {}, manager.initialFavoriteSites, {}, isBackgroundBlurEnabled = false, isBackgroundImageEnabled = false)
                }
            }
        }
        // No test starts until the default rows are composed.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Amazon").fetchSemanticsNodes().isNotEmpty() }
    }

    @After
    fun tearDown() = stopKoin()

    private fun stored(): List<FavoriteSite> = runBlocking { manager.favoriteSitesFlow.first() }

    /** Lets the main looper run the view model's coroutines until the store passes [check]. */
    private fun waitForStored(check: (List<FavoriteSite>) -> Boolean): List<FavoriteSite> {
        // At most 100 rounds of idling plus a 50 ms sleep, about five seconds of sleeping. It then
        // fails, listing each title with its home flag.
        repeat(100) {
            rule.waitForIdle()
            stored().let { if (check(it)) return it }
            Thread.sleep(50)
        }
        throw AssertionError("store never matched: ${stored().map { it.title to it.isHomeFavorite }}")
    }

    /**
     * Title, count and click action must all match, so chip("Home", 4) finds no node when the chip
     * reads another count.
     */
    private fun chip(title: String, count: Int): SemanticsNodeInteraction =
        rule.onNode(hasText(title) and hasText(count.toString()) and hasClickAction())

    /**
     * A row's checkbox is the toggleable node that has the row's title as a sibling.
     */
    private fun checkbox(title: String) = rule.onNode(isToggleable() and hasAnySibling(hasText(title)))

    /** Scrolls the favorites list until the row titled [title] is composed. */
    private fun show(title: String) {
        // Needs exactly one scrollable node; rows not yet scrolled to cannot be found by text.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
    }

    /**
     * Text fields by their order on screen: in the add and edit dialogs, 0 is the title and 1 the
     * URL.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    private fun clickAndIdle(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    @Test
    fun countsFilterAndTapOpensSiteInNewTab() {
        // Nine defaults in all, split four home and five others.
        chip("All", 9).assertExists()
        chip("Home", 4).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Amazon").assertExists()
        rule.onNodeWithText("Wikipedia").assertDoesNotExist()
        chip("Others", 5).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Amazon").assertDoesNotExist()

        val before = tabs.tabs.value.size
        show("Wikipedia")
        // The tap adds a tab, selects it, goes to the browse route with its id and loads the
        // site's URL in that tab's WebView.
        clickAndIdle("Wikipedia")
        val opened = tabs.tabs.value.last()
        assertEquals(before + 1, tabs.tabs.value.size)
        assertEquals(opened.id, tabs.selectedTabId.value)
        rule.onNodeWithText("browse ${opened.id}").assertExists()
        val webView = opened.browseScreenViewModel.webViewInstance!!
        assertEquals("https://www.wikipedia.org/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun addRefusesBlankTitleAndInvalidUrlThenSaves() {
        clickAndIdle("Add Favorite")
        // With both fields empty, Add is refused on the title first.
        clickAndIdle("Add")
        assertEquals("Title is required", ShadowToast.getTextOfLatestToast())

        field(0).performTextReplacement("Example")
        field(1).performTextReplacement("not a url")
        clickAndIdle("Add")
        assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast())
        // The invalid URL is refused and nothing is saved.
        assertEquals(9, stored().size)

        field(1).performTextReplacement("example.com")
        clickAndIdle("Add")
        val added = waitForStored { it.size == 10 }.last()
        assertEquals("Example" to "https://example.com", added.title to added.url)
        assertTrue(added.id.isNotEmpty() && !added.isHomeFavorite)
        chip("All", 10).assertExists()
    }

    @Test
    fun longPressEditsOrRemovesOne() {
        // A long press opens the edit dialog for that row.
        rule.onNodeWithText("GitHub").performTouchInput { longClick() }
        rule.waitForIdle()
        field(0).performTextReplacement("My GitHub")
        clickAndIdle("Save")
        // id3 is the long-pressed default; only its title changed, so its URL and home flag stay.
        val edited = waitForStored { s -> s.any { it.title == "My GitHub" } }.first { it.id == "id3" }
        assertEquals("https://github.com/", edited.url)
        assertTrue(edited.isHomeFavorite)

        show("Netflix")
        rule.onNodeWithText("Netflix").performTouchInput { longClick() }
        rule.waitForIdle()
        // Remove in the long-press dialog deletes only that row, id5, leaving eight.
        clickAndIdle("Remove")
        val left = waitForStored { it.size == 8 }
        assertFalse(left.any { it.id == "id5" })
        rule.onNodeWithText("Netflix").assertDoesNotExist()
    }

    @Test
    fun selectModeDeletesCheckedAfterDialogAndClearAllEmpties() {
        clickAndIdle("Delete Favorites")
        listOf("Reddit", "Spotify").forEach { show(it); checkbox(it).performClick() }
        rule.waitForIdle()
        rule.onNodeWithText("2/9 Selected").assertExists()
        // a tap on a row in select mode opens nothing
        val tabCount = tabs.tabs.value.size
        show("LinkedIn")
        clickAndIdle("LinkedIn")
        // In select mode the tap only toggles selection, so no tab is added.
        assertEquals(tabCount, tabs.tabs.value.size)

        // Delete opens a confirmation, and the store keeps all nine until Delete Selected.
        clickAndIdle("Delete")
        assertEquals(9, stored().size)
        clickAndIdle("Delete Selected")
        val left = waitForStored { it.size == 7 }
        assertFalse(left.any { it.title == "Reddit" || it.title == "Spotify" })

        // Clear All also asks first, then empties the store and shows the empty-list text.
        rule.onNodeWithContentDescription("Clear All Favorites").performClick()
        rule.waitForIdle()
        clickAndIdle("Clear All")
        waitForStored { it.isEmpty() }
        rule.onNodeWithText("No favorites to show!").assertExists()
    }

    @Test
    fun selectModeListsHomeFavoritesPastTheEighth() {
        // All nine become home favorites, so the row checked below lies past the eighth.
        runBlocking { FavoritesPreferencesManager(app).saveFavoriteSites(manager.initialFavoriteSites.map { it.copy(isHomeFavorite = true) }) }
        rule.waitUntil(5000) { rule.onAllNodes(hasText("Home") and hasText("9") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        clickAndIdle("Delete Favorites")
        show("LinkedIn")
        checkbox("LinkedIn").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("1/9 Selected").assertExists()
    }

    @Test
    fun sortModeKeepsAtMostEightHomeFavoritesAndSavesThem() {
        clickAndIdle("Sort Favorites")
        // the four home favorites start checked
        rule.onNodeWithText("4/9 Selected").assertExists()
        // Four checked plus these five would be nine, one past the cap of eight.
        listOf("DuckGo", "Netflix", "Spotify", "Wikipedia", "LinkedIn").forEach { show(it); checkbox(it).performClick() }
        rule.waitForIdle()
        // the fifth extra pushes out the earliest checked (Amazon)
        rule.onNodeWithText("8/9 Selected").assertExists()
        clickAndIdle("Save")

        // Home favorites are read in store order, not in the order the boxes were checked.
        val home = waitForStored { s -> s.count { it.isHomeFavorite } == 8 }.filter { it.isHomeFavorite }.map { it.title }
        assertEquals(
            listOf("DuckGo", "GitHub", "Google", "Netflix", "Spotify", "Reddit", "Wikipedia", "LinkedIn"),
            home
        )
        chip("Home", 8).assertExists()
        chip("Others", 1).assertExists()

        // navigate runs on the UI thread, and the "home" section reads the same store, so it shows
        // the saved eight and not the dropped one.
        rule.runOnUiThread { nav.navigate("home") }
        rule.waitForIdle()
        home.forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Amazon").assertDoesNotExist()
    }
}
