/*
 * Exercises the tab switcher, TabScreen, over a real TabViewModel in Robolectric, asserting both
 * on the screen and on the view model's tabs and selectedTabId. switcher builds the view model,
 * initializes it and adds tabs on the UI thread. It then composes a NavHost whose browse route
 * only prints the tab id it received, so navigation shows up as text. Work that goes through
 * DataStore finishes on another thread, so settle polls while idling the main looper until the
 * expected value arrives.
 */
package com.jalsabex.darkbrowser.tab

import android.graphics.Canvas
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.pref.TabPreferenceManager
import com.jalsabex.darkbrowser.screens.TabScreen
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Looper
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class TabScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Set inside setContent by switcher, since rememberNavController must run in composition.
     */
    private lateinit var nav: NavHostController

    /** The switcher over a real TabViewModel; the browse route only names the tab it opened. */
    private fun switcher(vararg urls: String): TabViewModel {
        val vm = TabViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        // initialize leaves one tab of its own. With two URLs, switcher holds three tabs, and with
        // none it holds one.
        rule.runOnUiThread {
            vm.initialize(rule.activity)
            urls.forEach { vm.addTab(rule.activity, it) }
        }
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "tabs") {
                composable("tabs") { TabScreen(nav, true, vm) }
                composable("browse/{tabId}") { Text("browse " + it.arguments?.getString("tabId")) }
            }
        }
        return vm
    }

    /** DataStore answers on its own thread: lets the main looper run until [done]. */
    private fun settle(done: () -> Boolean) {
        // Runs at most 150 rounds of 20 ms, about 3 s. It returns without failing, leaving the
        // assertion that follows to report a value that never arrived.
        repeat(150) { if (done()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun cardsCountSwitchAndClose() {
        val vm = switcher("https://example.com/", "https://example.org/")
        // One initial tab plus the two added ones gives the count 3 and three close buttons.
        rule.onNodeWithText("3").assertExists()
        assertEquals(3, rule.onAllNodesWithContentDescription("Close Tab").fetchSemanticsNodes().size)

        // closing the selected (last) tab selects its neighbour
        val (first, second, third) = vm.tabs.value
        vm.selectTab(third.id)
        // Index 2 is the third card's close button, in the tree order in which the cards were
        // composed.
        rule.onAllNodesWithContentDescription("Close Tab")[2].performClick()
        rule.waitForIdle()
        assertEquals(listOf(first.id, second.id), vm.tabs.value.map { it.id })
        // second was the closed tab's neighbour, so it takes the selection.
        assertEquals(second.id, vm.selectedTabId.value)

        // tapping another card opens and selects it
        rule.onNodeWithContentDescription("App Icon").performClick()
        rule.waitForIdle()
        assertEquals(first.id, vm.selectedTabId.value)
        rule.onNodeWithText("browse ${first.id}").assertExists()
    }

    @Test
    fun closingTheLastTabLeavesAFreshOne() {
        val vm = switcher()
        val only = vm.tabs.value.single()
        rule.onNodeWithContentDescription("Close Tab").performClick()
        rule.waitForIdle()
        // Removing the last tab doesn't leave the list empty: a replacement with a new id is
        // created and selected.
        val fresh = vm.tabs.value.single()
        assertTrue(fresh.id != only.id)
        assertEquals(fresh.id, vm.selectedTabId.value)
    }

    @Test
    fun clearAllAfterTheDialogLeavesOneFreshTab() {
        val vm = switcher("https://example.com/")
        rule.onNodeWithText("Clear All").performClick()
        rule.onNodeWithText("Clear All Tabs?").assertExists()
        // With the dialog open, two nodes read Clear All. Index 1 is the dialog's confirm button,
        // and index 0 is the button that opened it.
        rule.onAllNodesWithText("Clear All")[1].performClick()
        rule.waitForIdle()
        assertEquals(1, vm.tabs.value.size)
        // The one remaining tab starts on the home state rather than on one of the closed pages.
        assertTrue(vm.tabs.value.single().browseScreenViewModel.isHomeStateActive.value)
    }

    @Test
    fun newTabButtonOpensABlankTab() {
        val vm = switcher()
        rule.onNodeWithContentDescription("New tab").performClick()
        rule.waitForIdle()
        assertEquals(2, vm.tabs.value.size)
        // The new tab is appended last, and the screen navigates straight to its browse route.
        rule.onNodeWithText("browse ${vm.tabs.value.last().id}").assertExists()
    }

    @Test
    fun snapshotIsDrawnOnTheMainThreadAndSaved() {
        val vm = switcher()
        val page = vm.tabs.value.single().browseScreenViewModel
        var drawnOffMain = false
        // Records whether draw ever runs on a thread other than the main looper's.
        val webView = object : WebView(rule.activity) {
            override fun draw(canvas: Canvas) {
                if (Looper.myLooper() != Looper.getMainLooper()) drawnOffMain = true
                super.draw(canvas)
            }
        }
        rule.runOnUiThread {
            // the host gives a WebView no frame of its own, so the test sizes it
            rule.activity.addContentView(webView, ViewGroup.LayoutParams(300, 600))
            // A view's width is right minus left and its height bottom minus top, so this gives
            // 300 by 600 without a layout pass.
            webView.right = 300
            webView.bottom = 600
            page.webViewInstance = webView
            // Called on the UI thread right after the WebView is attached and assigned, so the
            // capture sees it.
            page.captureSnapshotForCurrentTab()
        }
        // The filename is set on the tab asynchronously; the file itself lies in the activity's
        // cache directory.
        settle { vm.tabs.value.single().snapshotFilename != null }
        assertTrue(File(rule.activity.cacheDir, vm.tabs.value.single().snapshotFilename!!).exists())
        assertFalse(drawnOffMain)
    }

    @Test
    fun blurToggleIsStoredAndReadBack() {
        val vm = switcher()
        // The starting value is whatever was stored, so the test flips it rather than expecting a
        // fixed one.
        val before = vm.isTabBlurEnabled.value
        rule.onNodeWithContentDescription("Blur").performClick()
        settle { vm.isTabBlurEnabled.value != before }
        // Reads the flag straight from DataStore through a separate TabPreferenceManager, showing
        // the toggle was persisted and not only held in memory.
        assertEquals(!before, runBlocking { TabPreferenceManager(rule.activity).isTabBlurEnabled().first() })

        // a restarted view model reads the stored state
        val restarted = TabViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        // A second view model must load the flipped value during initialize.
        rule.runOnUiThread { restarted.initialize(rule.activity) }
        settle { restarted.isTabBlurEnabled.value != before }
        assertEquals(!before, restarted.isTabBlurEnabled.value)
    }
}
