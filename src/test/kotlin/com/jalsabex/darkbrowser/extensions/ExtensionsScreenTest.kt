/*
 * Checks that extension code reaches pages unchanged and that the screen's switch turns the
 * bundled extension off and on. setUp starts Koin, empties ExtensionManager's loaded list by
 * reflection and initializes it again from the assets, then switches "Smooth Scroll" on, so each
 * test starts with that extension loaded and enabled. Injection is read from the shadow WebView's
 * last evaluated JavaScript. The stored switch state is read by reloading the manager.
 */
package com.jalsabex.darkbrowser.extensions

import android.app.Application
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.screens.ExtensionsScreen
import com.jalsabex.darkbrowser.utilities.injectExtensions
import com.jalsabex.darkbrowser.utilities.injectExtensionsEarly
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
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

@RunWith(RobolectricTestRunner::class)
class ExtensionsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        startKoin {
            androidContext(app)
            modules(appModule)
        }
        forgetLoadedExtensions()
        ExtensionManager.initialize(app)
        // Whatever the prefs held from an earlier run, the switch starts on.
        ExtensionManager.toggleExtensionEnabled("Smooth Scroll", true)
    }

    @After
    fun tearDown() = stopKoin()

    // ExtensionManager is a process-wide object that loads once; emptying its list stands for a
    // fresh process, so initialize reads the assets again.
    @Suppress("UNCHECKED_CAST")
    private fun forgetLoadedExtensions() {
        // Looks up the private field by name, so renaming it makes getDeclaredField throw
        // NoSuchFieldException; the cast assumes the field holds a MutableStateFlow of the
        // extension list.
        val field = ExtensionManager::class.java.getDeclaredField("_extensions").apply { isAccessible = true }
        (field.get(ExtensionManager) as MutableStateFlow<List<BrowserExtension>>).value = emptyList()
    }

    /** What a page that finishes loading now gets injected, as DunesWebView's onPageFinished does. */
    private fun scriptInjectedOnPageFinished(): String? {
        // A new WebView each call, so lastEvaluatedJavascript is null unless this injection
        // evaluated something.
        val webView = WebView(rule.activity)
        injectExtensions(webView, ExtensionManager.extensions.value, "https://example.com/page")
        return shadowOf(webView).lastEvaluatedJavascript
    }

    /** The enabled state the loader reads back from extension_prefs, as in a fresh process. */
    private fun storedState(): Boolean {
        forgetLoadedExtensions()
        ExtensionManager.initialize(app)
        // single() throws unless exactly one extension loaded, so the bundled assets must hold
        // just one.
        return ExtensionManager.extensions.value.single().enabled
    }

    /** The text that the last injected wrapper gives its element; a JSON string literal reads the same in JS. */
    private fun insertedText(webView: WebView): String {
        // Cuts out what the wrapper assigns to innerHTML, up to the semicolon and newline.
        // Wrapping it in brackets lets JSONArray parse the literal and undo its escapes, so an
        // escaped quote in it comes back as a plain quote.
        val literal = shadowOf(webView).lastEvaluatedJavascript.substringAfter("innerHTML = ").substringBefore(";\n")
        return JSONArray("[$literal]").getString(0)
    }

    @Test
    fun extensionCodeWithBackticksAndEscapesReachesThePageUnchanged() {
        val webView = WebView(rule.activity)
        // ${'$'} stops Kotlin interpolation, so the page code holds a backtick template with ${1 +
        // 1} and a backslash-t escape, and the CSS holds a backslash escape inside quotes.
        val js = "document.title = `tab:\\t${'$'}{1 + 1}`;"
        val css = "li::before { content: \"\\2022\"; }"
        // Each piece of code goes through both the early and the page-finished injection, and each
        // must hand over the text unchanged.
        listOf(
            BrowserExtension("Title", "1.0", matchUrls = listOf("https://*"), js = js) to js,
            BrowserExtension("Bullets", "1.0", matchUrls = listOf("https://*"), css = css) to css
        ).forEach { (extension, text) ->
            injectExtensionsEarly(webView, listOf(extension), "https://example.com/page")
            assertEquals(text, insertedText(webView))
            injectExtensions(webView, listOf(extension), "https://example.com/page")
            assertEquals(text, insertedText(webView))
        }
    }

    @Test
    fun switchingTheBundledExtensionOffAndOnStoresItAndStopsInjection() {
        rule.setContent { ExtensionsScreen(rememberNavController(), false) }
        rule.onNodeWithText("Smooth Scroll").assertExists()
        rule.onNodeWithText("v1.0").assertExists()
        rule.onNodeWithText("Scrolls pages smoothly when links jump to a section.").assertExists()
        rule.onNodeWithText("Important Note").assertExists()
        rule.onNodeWithText(app.getString(R.string.extension_beta_description)).assertExists()
        // While the extension is enabled, its script is injected, and the script text contains
        // data-smooth-scroll.
        assertTrue(scriptInjectedOnPageFinished()!!.contains("data-smooth-scroll"))

        // onNode fails when more than one node is toggleable, so the screen must show a single
        // switch.
        rule.onNode(isToggleable()).assertIsOn().performClick()
        rule.onNode(isToggleable()).assertIsOff()
        assertNull(scriptInjectedOnPageFinished())
        // Reloading from extension_prefs reads false, so the change was stored, and the switch
        // still reads off afterwards.
        assertFalse(storedState())
        rule.onNode(isToggleable()).assertIsOff()

        rule.onNode(isToggleable()).performClick()
        rule.onNode(isToggleable()).assertIsOn()
        assertTrue(scriptInjectedOnPageFinished()!!.contains("data-smooth-scroll"))
        assertTrue(storedState())
    }
}
