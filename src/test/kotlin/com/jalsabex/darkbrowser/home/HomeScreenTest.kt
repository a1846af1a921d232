/*
 * Robolectric Compose tests for the home page, the start-page customize sheet and the rate prompt.
 * They run against real DataStore-backed preference managers and a Koin graph built from
 * appModule. start wipes the home, rate and favorites stores before every test. home() then
 * composes HomeBackgroundContent and StartPageBottomSheet inside a NavHost that also has a
 * "report" route. It records each URL the page asks to load in loaded, and registryOwner answers
 * gallery launches. Writes land asynchronously, so assertions poll the stored state through
 * homePrefs and stored inside waitFor. ratePromptWaitsForItsTimes skips the UI and drives
 * HomeViewModel directly.
 */
package com.jalsabex.darkbrowser.home

import android.app.Application
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityOptionsCompat
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.pref.BillingPreferencesManager
import com.jalsabex.darkbrowser.pref.FavoritesPreferencesManager
import com.jalsabex.darkbrowser.pref.HomePreferenceManager
import com.jalsabex.darkbrowser.pref.RateAppPreferenceManager
import com.jalsabex.darkbrowser.pref.homeDataStore
import com.jalsabex.darkbrowser.pref.rateAppDataStore
import com.jalsabex.darkbrowser.utilities.CheckAppUpdate
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class HomeScreenTest {
    /**
     * Hosts a bare ComponentActivity; rule.activity is later read for its status bar colour and
     * for the activities it started.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shared by home(), which backdates the first launch, and by the rate tests, which edit
     * dismissals and the rated flag through it.
     */
    private val rate = RateAppPreferenceManager(app)
    /**
     * Gets one entry per load request, so a single favorite click must leave exactly one URL here.
     */
    private val loaded = mutableListOf<String>()
    /**
     * Filled in during composition of the home route; it stays empty until home() has composed,
     * and the gradient test reads gradients[2] from it.
     */
    private var gradients = emptyList<GradientBackground>()
    /**
     * The fixed URI that the fake registry returns for every launch; the gradient test registers
     * content for it with the shadow content resolver.
     */
    private val picked = Uri.parse("content://media/picked.jpg")

    /** Answers the image picker with [picked], as the gallery would. */
    private val registryOwner = object : ActivityResultRegistryOwner {
        // Overrides onLaunch so that no activity is started: every launch, whatever its contract,
        // resolves at once.
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // Delivers picked as the result for this request code; the gallery picker
                // therefore receives a Uri without any user step.
                dispatchResult(requestCode, picked)
            }
        }
    }

    /**
     * runBlocking makes the clears finish before Koin starts and before any test composes or reads
     * a store.
     */
    @Before
    fun start() = runBlocking {
        // the stores outlive a test in this process: start each test from a fresh install
        app.homeDataStore.edit { it.clear() }
        app.rateAppDataStore.edit { it.clear() }
        // Empties the favorite list and marks it not initialized, which is the state in which the
        // seeded test expects Amazon, GitHub, Google and Reddit to show up.
        FavoritesPreferencesManager(app).run { saveFavoriteSites(emptyList()); setInitialized(false) }
        // Koin is started here for each test and stopped in stop; starting it a second time
        // without stopping it would throw.
        startKoin {
            androidContext(app)
            modules(appModule)
        }
        // Makes the runBlocking block return Unit instead of the KoinApplication, so the @Before
        // method returns nothing, as JUnit requires.
        Unit
    }

    @After
    fun stop() = stopKoin()

    /** The home page and the start-page sheet as BrowseScreen lays them out, plus a report route. */
    @OptIn(ExperimentalMaterial3Api::class)
    private fun home(firstLaunchHoursAgo: Long = 0) {
        // Backdates the first launch by firstLaunchHoursAgo. For example, 6 sets it to now minus
        // 21,600,000 ms, so the rate prompt is already due; the default 0 keeps it from showing.
        runBlocking { rate.setFirstLaunchTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(firstLaunchHoursAgo)) }
        // Resolved from the Koin graph that start builds, so home() must only run after start.
        val favorites = GlobalContext.get().get<FavoritesDataManager>()
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides registryOwner) {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") {
                        // One flag shared by both composables: the page's Customize action sets
                        // it, and the sheet reads it to show itself.
                        val showSheet = remember { mutableStateOf(false) }
                        gradients = GradientBGs.gradients
                        HomeBackgroundContent(true, showSheet, nav, favorites, { loaded += it }, gradients, false)
                        StartPageBottomSheet(showSheet, rememberModalBottomSheetState(skipPartiallyExpanded = true), {}, gradients, navController = nav)
                    }
                    // A plain Text, so the feedback test detects navigation to this route by
                    // finding "report screen".
                    composable("report") { Text("report screen") }
                }
            }
        }
    }

    /** Waits for view-model and DataStore work, letting the main looper and composition run meanwhile. */
    private fun waitFor(what: () -> Boolean) {
        // Sets a 5 s deadline. check throws IllegalStateException once the deadline passes while
        // the condition is still false.
        val end = System.currentTimeMillis() + 5000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
            // Lets composition and the main looper settle between polls, so view-model and
            // DataStore work can finish.
            rule.waitForIdle()
            Thread.sleep(10)
        }
    }
    /**
     * Reads one snapshot of the home store; tests look up keys by their stored names.
     */
    private fun homePrefs() = runBlocking { app.homeDataStore.data.first() }
    private fun stored() = runBlocking { FavoritesPreferencesManager(app).favoriteSitesFlow.first() }

    /** Clicks the switch of the ToggleRow whose icon is described as [title]. */
    private fun toggle(title: String) {
        // The switch is identified by its row: take the vertical centre of the icon that carries
        // this description.
        val y = rule.onNodeWithContentDescription(title).fetchSemanticsNode().boundsInWindow.center.y
        val w = with(rule.density) { 36.dp.roundToPx() }
        // Matches clickable nodes exactly 36 dp wide, rounded to pixels at the test density; this
        // width is what sets the switches apart from other clickables.
        val switch = SemanticsMatcher("switch") { it.config.contains(SemanticsActions.OnClick) && it.size.width == w }
        // Picks the first switch whose centre lies within 4 px of the icon's centre. If none does,
        // i is -1 and the lookup below fails.
        val i = rule.onAllNodes(switch).fetchSemanticsNodes().indexOfFirst { kotlin.math.abs(it.boundsInWindow.center.y - y) < 4 }
        rule.onAllNodes(switch)[i].performClick()
        rule.waitForIdle()
    }

    @Test
    fun seededHomeFavoritesOpenEditAndRemove() {
        home()
        // Waits for the seeded favorites to be composed before checking the rest of them.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Reddit").fetchSemanticsNodes().isNotEmpty() }
        listOf("Amazon", "GitHub", "Google").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("DuckGo").assertDoesNotExist()

        rule.onNodeWithText("Google").performClick()
        // Clicking a tile reports its URL through the load callback exactly once.
        assertEquals(listOf("https://google.com/"), loaded)

        rule.onNodeWithText("GitHub").performTouchInput { longClick() }
        // The edit dialog's field is the editable node that still holds the old title.
        rule.onNode(hasSetTextAction() and hasText("GitHub")).performTextReplacement("My Code")
        rule.onNodeWithText("Save").performClick()
        // The edit counts as saved once the entry with id3 has the new title in the store, not
        // just on screen.
        waitFor { stored().first { it.id == "id3" }.title == "My Code" }
        rule.waitUntil(5000) { rule.onAllNodesWithText("My Code").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("Reddit").performTouchInput { longClick() }
        rule.onNodeWithText("Remove").performClick()
        // Reddit is the entry with id7; the removal is confirmed in the store before on screen.
        waitFor { stored().none { it.id == "id7" } }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Reddit").fetchSemanticsNodes().isEmpty() }
        // Removing one entry leaves 8 stored favorites.
        assertEquals(8, stored().size)
    }

    @Test
    fun customizeSheetHidesAndShowsSections() {
        home()
        rule.waitUntil(5000) { rule.onAllNodesWithText("Amazon").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Tutorial & Docs").assertExists()
        // Matches any node whose text begins with "Good ", whichever greeting the time of day
        // gives.
        val greeting = SemanticsMatcher("greeting") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith("Good ") } == true }
        rule.onNode(greeting).assertExists()

        rule.onNodeWithText("Customize").performClick()
        rule.onNodeWithText("Customize Start Page").assertExists()
        toggle("Favorites")
        toggle("Greetings")
        toggle("Dev Support")
        // Waits on the last of the three writes, then reads the keys for favorites and the privacy
        // report from the same store.
        waitFor { homePrefs()[booleanPreferencesKey("dev_support_section_enabled")] == false }
        assertEquals(false, homePrefs()[booleanPreferencesKey("favorites_section_enabled")])
        assertEquals(false, homePrefs()[booleanPreferencesKey("privacy_report_section_enabled")])
        // Once the sections are off, the docs entry, the favorite tiles and the greeting all
        // disappear from the page.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Tutorial & Docs").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Amazon").assertDoesNotExist()
        rule.onNode(greeting).assertDoesNotExist()

        // A second click on the same switch stores true again, and the tiles return.
        toggle("Favorites")
        rule.waitUntil(5000) { rule.onAllNodesWithText("Amazon").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(true, homePrefs()[booleanPreferencesKey("favorites_section_enabled")])
    }

    @Test
    fun pickedImageGradientAndBlurAreStoredAndDrawn() {
        // The shadow content resolver serves these three bytes when picked is opened.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        home()
        rule.onNodeWithText("Customize").performClick()
        toggle("Background Image")
        // The click launches the picker; registryOwner answers it with picked at once.
        rule.onNodeWithContentDescription("Choose from Gallery").performClick()

        // The stored URI is the file URI of a copy in the cache directory, not picked itself.
        val copied = Uri.fromFile(File(app.cacheDir, "background_image.jpg"))
        waitFor { homePrefs()[stringPreferencesKey("background_image_uri")] == copied.toString() }
        assertTrue(File(app.cacheDir, "background_image.jpg").readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        // runCatching turns assertExists, which throws while the node is absent, into a condition
        // that can be polled.
        rule.waitUntil(5000) { runCatching { rule.onNodeWithContentDescription("Home Background").assertExists() }.isSuccess }
        rule.onNodeWithContentDescription("Gallery Image").assertExists()

        // the third gradient tile (after the gallery tile) replaces the image and tints the status bar
        val tile = with(rule.density) { 97.dp.roundToPx() }
        val tiles = SemanticsMatcher("tile") { it.config.contains(SemanticsActions.OnClick) && it.size.height == tile }
        rule.onAllNodes(tiles)[3].performClick()
        waitFor { homePrefs()[stringPreferencesKey("selected_gradient_index")] == "2" }
        // Choosing a gradient removes the stored image URI.
        assertEquals(null, homePrefs()[stringPreferencesKey("background_image_uri")])
        rule.waitUntil(5000) { runCatching { rule.onNodeWithContentDescription("Home Background").assertDoesNotExist() }.isSuccess }
        // The status bar takes the first colour of the chosen gradient.
        assertEquals(gradients[2].colors.first().toArgb(), rule.activity.window.statusBarColor)

        toggle("Background Blur")
        // A single click leaves the blur key stored as false.
        waitFor { homePrefs()[booleanPreferencesKey("background_blur_enabled")] == false }
    }

    @Test
    fun ratePromptWaitsForItsTimes() = runBlocking {
        // Built without any composition, so its rate state is observed only through
        // showRateDialog.
        val vm = HomeViewModel(HomePreferenceManager(app), BackgroundImageRepository(app), CheckAppUpdate(), rate, BillingPreferencesManager(app))
        // Converts an age in hours to a past timestamp; for example, hours(6) is now minus
        // 21,600,000 ms.
        val hours = { h: Long -> System.currentTimeMillis() - TimeUnit.HOURS.toMillis(h) }
        // a first launch is recorded, and no prompt comes within 5 hours of it
        waitFor { runBlocking { rate.firstLaunchTime.first() } != null }
        assertFalse(vm.showRateDialog.value)
        // Six hours is past the five-hour wait, so the prompt appears.
        rate.setFirstLaunchTime(hours(6))
        waitFor { vm.showRateDialog.value }
        // one dismissal waits 10 hours, the third and later 20
        rate.incrementDismissalCount(); rate.setLastDismissedTime(hours(9))
        waitFor { !vm.showRateDialog.value }
        // Eleven hours is past the 10-hour wait.
        rate.setLastDismissedTime(hours(11))
        waitFor { vm.showRateDialog.value }
        // This brings the count to 4. The wait becomes 20 hours, and the stored 11 hours is short
        // of it.
        repeat(3) { rate.incrementDismissalCount() }
        waitFor { !vm.showRateDialog.value }
        // Twenty-one hours is past the 20-hour wait.
        rate.setLastDismissedTime(hours(21))
        waitFor { vm.showRateDialog.value }
        // Once the app is marked rated, the prompt stays off whatever the times are.
        rate.setRatedApp(true)
        waitFor { !vm.showRateDialog.value }
    }

    @Test
    fun ratePromptLaterThenFeedback() {
        // Six hours since first launch, so the prompt is composed right away.
        home(firstLaunchHoursAgo = 6)
        rule.waitUntil(5000) { rule.onAllNodesWithText("We'd love to hear your thoughts.").fetchSemanticsNodes().isNotEmpty() }

        // later: back out of the sheet
        Espresso.pressBack()
        waitFor { runBlocking { rate.dismissalCount.first() } == 1L }
        // The stamp must fall within the last minute.
        assertTrue(runBlocking { rate.lastDismissedTime.first()!! } > System.currentTimeMillis() - 60_000)
        rule.waitUntil(5000) { rule.onAllNodesWithText("We'd love to hear your thoughts.").fetchSemanticsNodes().isEmpty() }

        // once its wait is over it comes back; a low rating opens the feedback screen
        runBlocking { rate.setLastDismissedTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(11)) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("We'd love to hear your thoughts.").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Rating 2").performClick()
        rule.onNodeWithText("Open Feedback Hub").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("report screen").fetchSemanticsNodes().isNotEmpty() }
        // Leaving for feedback also counts as a dismissal, which brings the count to 2.
        waitFor { runBlocking { rate.dismissalCount.first() } == 2L }
        assertEquals(true, runBlocking { app.rateAppDataStore.data.first()[booleanPreferencesKey("feedback_submitted")] })
    }

    @Test
    fun highRatingOpensPlayStoreAndStopsThePrompt() {
        home(firstLaunchHoursAgo = 6)
        rule.waitUntil(5000) { rule.onAllNodesWithText("We'd love to hear your thoughts.").fetchSemanticsNodes().isNotEmpty() }
        // A 5-star rating offers the store link instead of feedback.
        rule.onNodeWithContentDescription("Rating 5").performClick()
        rule.onNodeWithText("Open Play Store").performClick()
        waitFor { runBlocking { rate.ratedApp.first() } }
        // The started intent opens the market URI built from the app's package name.
        assertEquals("market://details?id=${app.packageName}", shadowOf(rule.activity).nextStartedActivity.dataString)
        rule.waitUntil(5000) { rule.onAllNodesWithText("We'd love to hear your thoughts.").fetchSemanticsNodes().isEmpty() }
    }
}
