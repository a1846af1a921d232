/*
 * Tests the update check and the notification prompt in Robolectric. publish writes a JSON file
 * with a version code and name and sets the remoteconfig.file system property to it, which is what
 * the update check reads. menuItem composes UpdateCheckMenuItem, optionally over the home content,
 * and check calls CheckAppUpdate directly and waits for its callback. Because the property is
 * JVM-wide, @After clears it along with stopping Koin. The notification test starts with
 * notifications disabled and follows two taps on Notify Me to the intents they start.
 */
package com.jalsabex.darkbrowser.update

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.home.GradientBGs
import com.jalsabex.darkbrowser.home.HomeBackgroundContent
import com.jalsabex.darkbrowser.menu.UpdateCheckMenuItem
import com.jalsabex.darkbrowser.menu.rememberUrgentFooterActions
import com.jalsabex.darkbrowser.notification.NotificationPrefsRepository
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.utilities.CheckAppUpdate
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import com.jalsabex.darkbrowser.di.appModule
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class UpdateAndNotificationTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val folder = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun koin() {
        startKoin {
            androidContext(app)
            modules(appModule)
        }
    }

    @After
    fun end() {
        // System properties outlive the test, so a leftover path would feed the next test's check.
        System.clearProperty("remoteconfig.file")
        stopKoin()
    }

    /** Publishes [code] and [name] in a local file and points the Remote Config source at it (the app's own code is 1). */
    private fun publish(code: Long, name: String) {
        val file = folder.newFile()
        // Both values are written as JSON strings, the code included.
        file.writeText("""{"entries": {"app_version_code": "$code", "app_update_version": "$name"}}""")
        System.setProperty("remoteconfig.file", file.path)
    }

    private fun menuItem(home: Boolean = false) {
        // Creates a fresh BrowseScreenViewModel for each composition; UpdateCheckMenuItem receives
        // the activity in two parameters.
        val vm = BrowseScreenViewModel(BrowserPreferencesManager(), SessionDesktopModeManager())
        rule.setContent {
            Box {
                // home adds the home content, which runs its own update check and opens its own
                // sheet next to the menu item.
                if (home) HomeBackgroundContent(true, remember { mutableStateOf(false) }, rememberNavController(), FavoritesDataManager(app), {}, GradientBGs.gradients, false)
                UpdateCheckMenuItem(vm, rule.activity, rule.activity)
            }
        }
    }

    /**
     * substring = true lets a version such as 2.0.1 match inside a longer label.
     */
    private fun waitForText(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for work finished on other threads, running what they hand to the main thread. */
    private fun until(done: () -> Boolean) {
        // Runs up to 400 rounds of 50 ms, about 20 s, idling the main looper between them so
        // results posted there are delivered. Unlike settle-style waits, it fails when time runs
        // out.
        repeat(400) { if (done()) return; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        throw AssertionError("still waiting")
    }

    private fun check(): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        // The callback may arrive after checkForUpdates returns, so the result is captured and
        // polled for.
        CheckAppUpdate().checkForUpdates(rule.activity, true) { available, name -> result = available to name }
        until { result != null }
        return result!!
    }

    @Test
    fun higherPublishedCodeShowsUpdateInMenuAndHomeSheet() {
        // Code 2 is above the app's 1, so both the home sheet and the menu item report the update.
        publish(2, "2.0.1")
        menuItem(home = true)
        // the home page checks by itself after a second and opens its sheet with the new version
        waitForText("Update Required")
        waitForText("2.0.1")
        rule.onNodeWithText("Check").performClick()
        waitForText("New version available!")
        rule.onNodeWithText("Update").assertExists()
    }

    @Test
    fun equalOrLowerCodeIsUpToDateAndAMissingSourceFails() {
        // A path with no file behind it makes the check fail, which the menu shows as Check Failed
        // with a Retry button.
        System.setProperty("remoteconfig.file", folder.root.path + "/missing.json")
        menuItem()
        rule.onNodeWithText("Check").performClick()
        waitForText("Check Failed")
        publish(1, "1.0")
        rule.onNodeWithText("Retry").performClick()
        waitForText("Your app is up to date")
        // An equal code is no update, yet the published name is still passed back.
        assertEquals(false to "1.0", check())
        publish(0, "0.9")
        // A lower code is also no update; only a higher one counts.
        assertEquals(false to "0.9", check())
        System.setProperty("remoteconfig.file", folder.root.path + "/missing.json")
        // With the file missing, or with no property at all, the callback gets false and no name.
        assertEquals(false to "", check())
        System.clearProperty("remoteconfig.file")
        assertEquals(false to "", check())
    }

    @Test
    fun notifyMeAsksOnceThenOpensTheAppsNotificationSettings() {
        // Notifications start disabled, so Notify Me has something to ask for.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        rule.setContent {
            // rememberUrgentFooterActions returns composable actions, and each is invoked with a
            // plain Modifier inside the Column.
            Column { rememberUrgentFooterActions(rule.activity, remember { mutableStateOf(true) }, {}).forEach { it(Modifier) } }
        }
        // no prompt can show here, so the first request opens the settings from the application
        rule.onNodeWithText("Notify Me").performClick()
        // The first tap records in NotificationPrefsRepository that the user was asked. The test
        // polls because the write lands on another thread.
        until { runBlocking { NotificationPrefsRepository(app).hasAskedBefore.first() } }
        var asked: Intent? = null
        // nextStartedActivity consumes the intent it returns, so the intent is kept in asked the
        // first time it is non-null.
        until { shadowOf(app).nextStartedActivity?.also { asked = it } != null }
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked!!.action)
        assertEquals(app.packageName, asked!!.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        rule.waitForIdle()
        rule.onNodeWithText("Notify Me").performClick()
        // Once the ask is recorded, the second tap starts the same settings screen from the
        // activity itself, available without waiting.
        val settings = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
