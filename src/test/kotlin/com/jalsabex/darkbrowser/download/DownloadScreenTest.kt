/*
 * Checks the download list screen end to end under Robolectric. Each test starts real requests
 * through the handler from Koin, sets what the shadowed DownloadManager reports for each request
 * id, and waits for the status updater's polling to write the mapped status into the preferences
 * store. Only then does it check the screen. Data checks read the store through stored and
 * statusOf, so they do not depend on what is composed, while chips, toasts and started intents
 * cover the UI side. Koin is started in setUp and stopped in tearDown, and the store is emptied
 * before each test.
 */
package com.jalsabex.darkbrowser.download

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository
import com.jalsabex.darkbrowser.screens.DownloadScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import com.jalsabex.darkbrowser.di.appModule
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class DownloadScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo = DownloadPreferencesRepository(app)
    /**
     * setStatus finds requests in this service's shadow by the ids the handler saved in the store.
     */
    private val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * Set in setUp from Koin, which is only started there, so these cannot be built with the other
     * fields.
     */
    private lateinit var handler: DownloadHandler
    private lateinit var updater: DownloadStatusUpdater
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        // Robolectric keeps the public Download folder apart from the external storage root; on a
        // device it sits under it, as the FileProvider paths (external-path Download/) expect.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath()
        )
        // Koin holds one global context at a time; tearDown stops it so the next test's startKoin
        // can run.
        startKoin {
            androidContext(app)
            modules(appModule)
        }
        // Rows left in the store would add to every chip count, so each test starts from an empty
        // list.
        runBlocking { repo.clearAllDownloadItems() }
        handler = GlobalContext.get().get()
        updater = GlobalContext.get().get()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Takes one blocking snapshot of the store's flow, so each call sees the list as it is now.
     */
    private fun stored() = runBlocking { repo.getAllDownloadItems().first() }

    /**
     * Polls for up to ten seconds and fails the test with a timeout if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { condition() }

    /** Starts a download through the handler and sets what DownloadManager reports for it. */
    private fun download(name: String, status: Int, total: Long = 1000, soFar: Long = 0): Long {
        // The waits below find the row by name, so the file name taken from this URL has to equal
        // name.
        handler.startDownload("https://files.example.com/$name", null, null, "application/pdf")
        waitFor { stored().any { it.fileName == name } }
        val id = stored().first { it.fileName == name }.downloadId
        // DownloadManager reports nothing active for a new request here, so the polling that
        // startDownload began ends on its own unless another running download keeps it going
        waitFor { !updater.isUpdating || stored().any { it.status == DownloadStatus.DOWNLOADING } }
        // With the defaults, 0 of 1000 bytes, the request reports 0%; callers pass soFar = 500 for
        // a 50% row.
        setStatus(id, status, total, soFar)
        return id
    }

    /**
     * soFar defaults to total, so setStatus(id, STATUS_SUCCESSFUL) reports 1000 of 1000 bytes. The
     * inner shadowOf gives the manager's shadow, whose getRequest returns the request, and the
     * outer one gives that request's shadow, whose setters change what later queries report.
     */
    private fun setStatus(id: Long, status: Int, total: Long = 1000, soFar: Long = total) {
        shadowOf(shadowOf(manager).getRequest(id)).apply {
            setStatus(status); setTotalSize(total); setBytesSoFar(soFar)
        }
    }

    private fun statusOf(name: String) = stored().firstOrNull { it.fileName == name }?.status

    private fun showScreen() {
        // The screen sits behind a "home" start destination so the Back button has somewhere to
        // pop to.
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("Home") }
                composable("download") { DownloadScreen(nav, false) }
            }
        }
        // runOnIdle waits until the first composition has assigned nav.
        rule.runOnIdle { nav.navigate("download") }
    }

    /**
     * A chip's semantics hold its title and its count as two texts: the node is found by the
     * title, and assertTextEquals checks both, e.g. "All" then "3".
     */
    private fun chip(title: String) = rule.onNodeWithText(title, substring = false)

    @Test
    fun listsRowsByDayFiltersWithCountsAndClearsOnlyTheFilter() {
        // One download per reported status: running at 500 of 1000 bytes, successful, and failed.
        download("running.pdf", DownloadManager.STATUS_RUNNING, soFar = 500)
        download("done.pdf", DownloadManager.STATUS_SUCCESSFUL, soFar = 1000)
        val oldId = download("broken.pdf", DownloadManager.STATUS_FAILED)
        showScreen()
        // Polling maps STATUS_FAILED to FAILED and STATUS_SUCCESSFUL to COMPLETED while the screen
        // is already showing.
        waitFor { statusOf("broken.pdf") == DownloadStatus.FAILED && statusOf("done.pdf") == DownloadStatus.COMPLETED }
        // the failed item is moved back two days, so it gets a day header of its own
        val old = stored().first { it.downloadId == oldId }
        val earlier = old.downloadDate.minusDays(2)
        runBlocking { repo.saveDownloadItem(old.copy(downloadDate = earlier)) }

        // Full weekday, day of month, full month name and year, matching the form of the screen's
        // day headers.
        val day = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy")
        waitFor { rule.onAllNodes(hasText(earlier.format(day))).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(old.downloadDate.format(day)).assertExists()
        // Three rows in all, one per status, with the running row counted under In Progress.
        chip("All").assertTextEquals("All", "3")
        chip("In Progress").assertTextEquals("In Progress", "1")
        chip("Completed").assertTextEquals("Completed", "1")
        chip("Failed").assertTextEquals("Failed", "1")

        chip("Failed").performClick()
        rule.onNodeWithText("broken.pdf").assertExists()
        rule.onNodeWithText("done.pdf").assertDoesNotExist()
        rule.onNodeWithText("running.pdf").assertDoesNotExist()

        chip("Completed").performClick()
        // With Completed selected, Clear removes only completed rows and leaves the running and
        // failed ones in the store.
        rule.onNodeWithContentDescription("Clear Downloads").performClick()
        waitFor { statusOf("done.pdf") == null }
        assertEquals("Cleared completed downloads", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("running.pdf", "broken.pdf"), stored().map { it.fileName }.toSet())
        // No completed row is left, so this clear changes nothing and says so.
        rule.onNodeWithContentDescription("Clear Downloads").performClick()
        assertEquals("Nothing to clear", ShadowToast.getTextOfLatestToast())

        // clearing All keeps the running download
        chip("All").performClick()
        rule.onNodeWithContentDescription("Clear Downloads").performClick()
        waitFor { statusOf("broken.pdf") == null }
        assertEquals("Cleared all downloads", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("running.pdf"), stored().map { it.fileName })

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Home").assertExists()
    }

    @Test
    fun pollingCompletesARowWhoseMenuOpensSharesAndRemovesTheFile() {
        // 500 of the default 1000 bytes stores progress 50, shown as "50%".
        val id = download("report.pdf", DownloadManager.STATUS_RUNNING, soFar = 500)
        showScreen()
        waitFor { stored().first().progress == 50 }
        rule.onNodeWithText("50%").assertExists()
        chip("In Progress").assertTextEquals("In Progress", "1")

        // soFar now defaults to total, so polling moves the row from In Progress to Completed.
        setStatus(id, DownloadManager.STATUS_SUCCESSFUL)
        waitFor { statusOf("report.pdf") == DownloadStatus.COMPLETED }
        chip("In Progress").assertTextEquals("In Progress", "0")
        chip("Completed").assertTextEquals("Completed", "1")
        // The provider authority, its downloads path and the file name; this resolves because
        // setUp put the Download folder under the external storage root.
        val fileUri = Uri.parse("content://com.jalsabex.darkbrowser.fileprovider/downloads/report.pdf")

        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("Open With").performClick()
        // Open With starts a chooser, and the VIEW intent with the file URI and stored MIME type
        // travels inside it as EXTRA_INTENT. nextStartedActivity takes each intent off
        // Robolectric's queue, so every action reads its own.
        val open = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(fileUri, open.data)
        assertEquals("application/pdf", open.type)

        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("Share file").performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(fileUri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("Remove Download").performClick()
        waitFor { stored().isEmpty() }
        assertEquals("Download removed", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("report.pdf").assertDoesNotExist()
    }

    @Test
    fun failedRowRetriesAsANewRequestAndTheXCancelsARunningOneOnce() {
        val failedId = download("broken.pdf", DownloadManager.STATUS_FAILED)
        download("big.zip", DownloadManager.STATUS_RUNNING, soFar = 100)
        showScreen()
        waitFor { statusOf("broken.pdf") == DownloadStatus.FAILED }

        // Tapping the failed row's name brings up its retry action.
        rule.onNodeWithText("broken.pdf").performClick()
        rule.onNodeWithText("Retry Download").performClick()
        // Retry saves the row under a new request id rather than reusing failedId, so the wait is
        // for the id to change.
        waitFor { stored().any { it.fileName == "broken.pdf" && it.downloadId != failedId } }
        val newId = stored().first { it.fileName == "broken.pdf" }.downloadId
        assertEquals("https://files.example.com/broken.pdf", shadowOf(shadowOf(manager).getRequest(newId)).uri.toString())
        setStatus(newId, DownloadManager.STATUS_SUCCESSFUL)
        waitFor { statusOf("broken.pdf") == DownloadStatus.COMPLETED }

        // Under In Progress only the running zip is listed, so its X is the one Cancel Download
        // node.
        chip("In Progress").performClick()
        waitFor { statusOf("big.zip") == DownloadStatus.DOWNLOADING }
        rule.onNodeWithContentDescription("Cancel Download").performClick()
        waitFor { statusOf("big.zip") == DownloadStatus.CANCELLED }
        // the toast is posted to the main thread from the IO coroutine
        waitFor { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Cancelled" }
        // Counted after the Cancelled toast, so any later toast would raise it.
        val toasts = ShadowToast.shownToastCount()
        // a later write to the store must not save the cancelled item again
        runBlocking { repo.deleteDownloadItem(stored().first { it.fileName == "broken.pdf" }.downloadId) }
        // Gives the IO coroutines time to react to the store change, then runs whatever they
        // posted to the main thread; the count must not move.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The cancelled row is listed under Failed and offers a retry.
        chip("Failed").performClick()
        rule.onNodeWithContentDescription("Retry Download").assertExists()
    }
}
