/*
 * Keeps the browser's open tabs as a StateFlow list, each TabData owning its own
 * BrowseScreenViewModel, along with the selected tab id, a pending external URL and the tab-blur
 * preference. initialize must run first, because it sets the application context and the lateinit
 * preference manager that later calls read. addTab wires each tab's view model back to this list
 * through favicon and snapshot callbacks keyed by tab id. Snapshots are drawn from the tab's
 * WebView, scaled to 400 px wide, written as JPEGs to the cache directory, and their names stored
 * on the tab. Old snapshot files are deleted when they are replaced, when their tab is removed,
 * and all at once in onCleared.
 */
package com.jalsabex.darkbrowser.viewmodel

import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.extensions.ExtensionManager
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.pref.TabPreferenceManager
import com.jalsabex.darkbrowser.tab.TabData
import com.jalsabex.darkbrowser.webview.ContextMenuData
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both managers are handed to every BrowseScreenViewModel that addTab creates.
 */
class TabViewModel(private val browserPreferencesManager: BrowserPreferencesManager,
                   private val sessionDesktopModeManager: SessionDesktopModeManager
) : ViewModel() {
    /**
     * Stays null until initialize; it is only used to locate the cache directory for snapshot
     * files.
     */
    private var applicationContext: Context? = null
    /**
     * loadBlurState and toggleBlur throw if they run before initialize assigns this.
     */
    private lateinit var tabPreferenceManager: TabPreferenceManager

    private val _tabs = MutableStateFlow<List<TabData>>(emptyList())
    val tabs: StateFlow<List<TabData>> = _tabs.asStateFlow()
    /**
     * Next id to hand out; ids only grow until clearTabs resets it to 1, so after tabs 1, 2, 3 and
     * removing 2, the next tab gets 4.
     */
    private var tabCounter = 1

    /**
     * Null means no selection; removeTab sets it to null before choosing a neighbouring tab.
     */
    internal val selectedTabId = MutableStateFlow<Int?>(null)

    /**
     * Compose state for the link context menu; this class never changes either value itself.
     */
    val contextMenuVisible = mutableStateOf(false)
    val contextMenuData = mutableStateOf(ContextMenuData())

    /**
     * While this holds a URL, initialize adds no default tab, leaving tab creation to whoever
     * consumes it.
     */
    private val _externalUrlToOpen = MutableStateFlow<String?>(null)
    val externalUrlToOpen: StateFlow<String?> = _externalUrlToOpen.asStateFlow()

    private val _isTabBlurEnabled = MutableStateFlow(false)
    val isTabBlurEnabled: StateFlow<Boolean> = _isTabBlurEnabled.asStateFlow()

    /**
     * The context and preference manager are set before anything reads them, including
     * loadBlurState, which runs in its own coroutine.
     */
    fun initialize(activity: ComponentActivity) {
        setApplicationContext(activity.applicationContext)

        tabPreferenceManager = TabPreferenceManager(activity.applicationContext)

        ExtensionManager.initialize(activity.applicationContext)

        // The tabs' WebViews move to this activity, so a recreation leaves none on the old one.
        _tabs.value.forEach {
            (it.browseScreenViewModel.webViewInstance?.context as? MutableContextWrapper)?.baseContext = activity
        }

        // The blur flag stays false until the first stored preference value arrives.
        viewModelScope.launch { loadBlurState() }

        // On a fresh start with nothing pending, addTab creates tab 1 and selects it; the next
        // check only matters when tabs already exist with none selected.
        if (_tabs.value.isEmpty() && _externalUrlToOpen.value == null) addTab(activity)
        if (selectedTabId.value == null && _tabs.value.isNotEmpty())
            selectTab(_tabs.value.first().id)
    }

    private suspend fun loadBlurState() {
        _isTabBlurEnabled.value = readBlurStateFromPreferences()
    }

    private suspend fun readBlurStateFromPreferences() = tabPreferenceManager.isTabBlurEnabled().first()

    fun handleExternalUrl(url: String) { _externalUrlToOpen.value = url }
    fun consumeExternalUrl() { _externalUrlToOpen.value = null }

    /**
     * The new tab is appended at the end and selected, and its id is returned; the callbacks route
     * favicon and snapshot events from its view model back to this list by id.
     */
    internal fun addTab(activity: ComponentActivity, initialUrl: String = ""): Int {
        val vm = BrowseScreenViewModel(browserPreferencesManager, sessionDesktopModeManager)
        // tabCounter++ yields the current value, then advances it.
        val newTab = TabData(id = tabCounter++, name = "Home", browseScreenViewModel = vm)

        vm.initialize(activity, false, initialUrl, newTab.id,
            updateFaviconUrl = { tabId, url -> updateTabFaviconUrl(tabId, url) },
            onSnapshotCaptured = { tabId ->
                captureWebViewSnapshot(tabId)
            }
        )

        _tabs.update { it + newTab }
        selectTab(newTab.id)
        return newTab.id
    }

    /**
     * launchSingleTop keeps a second copy of the same destination from stacking on top of itself.
     */
    fun openUrlInNewTab(navController: NavHostController, activity: ComponentActivity, url: String) {
        val newTabId = addTab(activity, url)
        navController.navigate(
            Screen.Browse.route.replace("{tabId}", newTabId.toString())
        ) {
            launchSingleTop = true
        }
    }

    fun addTabAndOpen(navController: NavHostController, activity: ComponentActivity,
                      initialUrl: String = "") {
        addTab(activity, initialUrl)
        // This depends on addTab appending, so the last tab is the one just added.
        val newTabId = _tabs.value.lastOrNull()?.id ?: return
        openTab(navController, newTabId)
    }

    fun addTabAndOpenWithDelay(navController: NavHostController, activity: ComponentActivity,
                               initialUrl: String = "") {
        viewModelScope.launch {
            addTab(activity, initialUrl)

            delay(0)
            val newTabId = _tabs.value.lastOrNull()?.id ?: return@launch
            openTab(navController, newTabId)
        }
    }

    fun removeTab(tabData: TabData, activity: ComponentActivity,
                  navController: NavHostController) {
        // The index is taken before filtering; afterwards the tab that followed sits at that
        // index. With tabs [1,2,3], removing 2 selects 3, and removing 3 finds nothing at index 2,
        // so it falls back to the last tab, 2.
        val removeIndex = _tabs.value.indexOfFirst { it.id == tabData.id }

        // This runs before the list update, because deleteSnapshot looks the filename up in the
        // list.
        deleteSnapshot(tabData.id)
        _tabs.update { it.filter { t -> t.id != tabData.id } }

        // Removing a tab that is not selected leaves the selection unchanged.
        if (selectedTabId.value == tabData.id) {
            selectedTabId.value = null

            if (_tabs.value.isNotEmpty()) {
                val adjacent = _tabs.value.getOrNull(removeIndex) ?: _tabs.value.lastOrNull()
                selectTab(adjacent?.id)
            } else {
                // Closing the last tab adds a fresh tab and navigates to it, so the list does not
                // stay empty.
                addTab(activity)
                _tabs.value.lastOrNull()?.let {
                    selectTab(it.id)
                    openTab(navController, it.id)
                }
            }
        }

    }

    //Close the tab, clear its view model, then open a new tab
    fun removeTabAndClear(tabData: TabData, activity: ComponentActivity,
                          navController: NavHostController) {
        // A new tab is added and opened whether or not the removed tab was selected.
        tabData.browseScreenViewModel.onCleared()

        deleteSnapshot(tabData.id)
        _tabs.update { it.filter { t -> t.id != tabData.id } }
        addTab(activity)
        _tabs.value.lastOrNull()?.let {
            selectTab(it.id)
            openTab(navController, it.id)
        }
    }

    fun clearTabs(activity: ComponentActivity) {
        // Snapshots are deleted first, while the list still holds their filenames.
        _tabs.value.forEach { deleteSnapshot(it.id) }
        _tabs.value.forEach { it.browseScreenViewModel.onCleared() }

        _tabs.value = emptyList()
        // With the counter reset, the replacement tab gets id 1, and addTab selects it.
        tabCounter = 1
        addTab(activity)
    }

    fun selectTab(tabId: Int?) { selectedTabId.value = tabId }

    /**
     * Pops back-stack entries above the Tabs destination but keeps Tabs itself.
     */
    fun openTab(navController: NavHostController, tabId: Int) {
        navController.navigate(Screen.Browse.route.replace("{tabId}", tabId.toString())) {
            popUpTo(Screen.Tabs.route) { inclusive = false }
            launchSingleTop = true
        }
    }

    /**
     * Returns null when nothing is selected or the selected id is no longer in the list.
     */
    fun getSelectedTabBrowseViewModel() = _tabs.value.find { it.id == selectedTabId.value }?.browseScreenViewModel

    /**
     * The matching TabData is replaced by a copy so collectors see a new list; an unknown id
     * leaves the contents unchanged.
     */
    private fun updateTabFaviconUrl(tabId: Int, faviconUrl: String?) {
        _tabs.update { tabs ->
            tabs.map { if (it.id == tabId) it.copy(faviconUrl = faviconUrl) else it }
        }
    }

    /**
     * Reached through the onSnapshotCaptured callback set in addTab. The size is read now, and a
     * view with zero width or height is skipped.
     */
    private fun captureWebViewSnapshot(tabId: Int) {
        val browseVM = _tabs.value.find { it.id == tabId }?.browseScreenViewModel
        val webView = browseVM?.webViewInstance ?: return

        val sourceWidth = webView.width
        val sourceHeight = webView.height
        if (sourceWidth <= 0 || sourceHeight <= 0) return

        // Posting defers the capture until the view's queued work has run. The WebView is drawn
        // on the main thread; only the compress and write go to IO.
        webView.post {
            viewModelScope.launch {
                try {
                    val fullBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(fullBitmap)
                    // Shifting by the scroll offset puts the currently visible region at the
                    // canvas origin.
                    canvas.translate(-webView.scrollX.toFloat(), -webView.scrollY.toFloat())
                    webView.draw(canvas)

                    val targetWidth = 400
                    val aspectRatio = sourceWidth.toFloat() / sourceHeight
                    // The height keeps the aspect ratio: a 1080x1920 view gives a ratio of 0.5625,
                    // so 400 / 0.5625 = 711.1, truncated to 711.
                    val targetHeight = (targetWidth / aspectRatio).toInt()

                    val scaledBitmap = Bitmap.createScaledBitmap(
                        fullBitmap,
                        targetWidth,
                        targetHeight,
                        true
                    )

                    fullBitmap.recycle()

                    // This is scheduled before the new name is stored, so its lookup still finds
                    // the previous filename.
                    deleteOldSnapshotBeforeSavingNew(tabId)

                    // A random UUID gives each capture a fresh name, so the new file never
                    // overwrites the old one awaiting deletion.
                    val newFilename = "snapshot_${tabId}_${UUID.randomUUID()}.jpg"
                    val file = File(applicationContext?.cacheDir, newFilename)
                    withContext(Dispatchers.IO) {
                        FileOutputStream(file).use { out ->
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
                        }
                    }
                    scaledBitmap.recycle()
                    // This runs after the IO write returns, back on the coroutine's original
                    // dispatcher.
                    updateTabSnapshotFilename(tabId, newFilename)

                } catch (e: Exception) {
                    // Any failure leaves the tab with no snapshot name rather than one pointing at
                    // a file that may be absent.
                    updateTabSnapshotFilename(tabId, null)
                    e.printStackTrace()
                }
            }
        }
    }

    //Deletes the tab's previous snapshot file after a short delay
    internal fun deleteOldSnapshotBeforeSavingNew(tabId: Int) {
        // A tab with no earlier snapshot has nothing to delete. The name is read before the
        // coroutine starts, while it is still the old one.
        val oldName = _tabs.value.find { it.id == tabId }?.snapshotFilename ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // The old file stays on disk for 300 ms after this call, while the tab may already
            // hold the new name.
            delay(300)

            val oldFile = File(applicationContext?.cacheDir, oldName)
            if (oldFile.exists()) {
                try { oldFile.delete() } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    /**
     * Uses the same copy-and-replace as the favicon update; passing null clears the tab's
     * snapshot.
     */
    internal fun updateTabSnapshotFilename(tabId: Int, snapshotFilename: String?) {
        _tabs.update { tabs ->
            tabs.map { if (it.id == tabId) it.copy(snapshotFilename = snapshotFilename) else it }
        }
    }


    private fun deleteSnapshot(tabId: Int) {
        // The name is read before the tab leaves the list.
        val filename = _tabs.value.find { it.id == tabId }?.snapshotFilename ?: return
        // The caller does not wait for the file to be removed.
        viewModelScope.launch(Dispatchers.IO) {
            val file = File(applicationContext?.cacheDir, filename)
            if (file.exists()) {
                try { file.delete() } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    private fun clearSnapshotCache() {
        // Called from onCleared, when viewModelScope is already cancelled, so a scope of its own.
        CoroutineScope(Dispatchers.IO).launch {
            // Matches every name built in captureWebViewSnapshot, including leftovers from tabs
            // already removed.
            applicationContext?.cacheDir?.listFiles { file ->
                file.name.startsWith("snapshot_")
            }?.forEach { file ->
                try { file.delete() } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    fun toggleBlur() {
        viewModelScope.launch {
            // The current value is read inside the coroutine, when it starts running.
            val newState = !_isTabBlurEnabled.value
            // The preference is written before the in-memory flag is set to the same value.
            saveBlurState(newState)
            _isTabBlurEnabled.value = newState
        }
    }

    private suspend fun saveBlurState(enabled: Boolean) {
        tabPreferenceManager.setTabBlurEnabled(enabled)
    }

    internal fun setApplicationContext(context: Context) {
        // Keeping the application context, not the one passed in, means this ViewModel holds no
        // activity reference.
        applicationContext = context.applicationContext
    }

    override fun onCleared() {
        super.onCleared()
        // Snapshot files are removed when this ViewModel is cleared.
        clearSnapshotCache()
    }

}
