package com.jalsabex.darkbrowser.viewmodel

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.jalsabex.darkbrowser.components.browserbar.FaviconUtils
import com.jalsabex.darkbrowser.helpers.FindOnPageHelper
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.utilities.CheckAppUpdate
import com.jalsabex.darkbrowser.utilities.UpdateCheckStatus
import com.jalsabex.darkbrowser.webview.WebViewLoadingState
import com.jalsabex.darkbrowser.webview.clearWebViewData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the [BrowseScreen] composable, one instance per browser tab.
 * Manages WebView state and logic.
 */
class BrowseScreenViewModel(
    private val browserPreferencesManager: BrowserPreferencesManager,
    private val sessionDesktopModeManager: SessionDesktopModeManager
) : ViewModel() {

    /**
     * Flag to track if the WebView has been initially set up for this tab.
     */
    private var hasWebViewInitialized by mutableStateOf(false)

    /**
     * Flag to track if the content WebView should be visible for this tab.
     */
    var isWebViewVisible by mutableStateOf(false)
        internal set

    private var committedUrl by mutableStateOf("")

    /**
     * Current value of the URL text field.
     */
    var urlFieldValue by mutableStateOf(TextFieldValue(""))
        internal set

    /**
     * URL text stored before editing begins.
     */
    var storedUrlBeforeEdit by mutableStateOf("")
        private set

    /**
     * `true` if the URL bar is currently focused.
     */
    var isUrlBarFocusedState by mutableStateOf(false)
        private set

    /**
     * `true` if all text in the URL field is selected.
     */
    var isUrlTextSelected by mutableStateOf(false)
        private set

    /**
     * `true` if the main browser menu is visible.
     */
    private var isMenuVisible by mutableStateOf(false)

    /**
     * `true` if the WebView is in fullscreen mode (e.g., playing a video).
     */
    var isFullscreen by mutableStateOf(false)
        private set

    /**
     * Holds the current [WebViewLoadingState].
     */
    var webViewLoadingState by mutableStateOf(WebViewLoadingState())
        private set

    /**
     * The WebView instance managed by this ViewModel for the current tab.
     */
    var webViewInstance: WebView? by mutableStateOf(null)
        internal set


    val findOnPageHelper = FindOnPageHelper()

    val isFindOnPageActive: StateFlow<Boolean> = findOnPageHelper.isFindOnPageActive
    val findText: StateFlow<String> = findOnPageHelper.findText
    val findResultsCount: StateFlow<Int> = findOnPageHelper.findResultsCount
    val currentMatchIndex: StateFlow<Int> = findOnPageHelper.currentMatchIndex
    val hasFindResults: StateFlow<Boolean> = findOnPageHelper.hasResults

    /**
     * StateFlow for the URL bar's visibility state.
     */
    private val _isUrlBarVisibleState = MutableStateFlow(true) // Default to true
    val isUrlBarVisibleState: StateFlow<Boolean> = _isUrlBarVisibleState.asStateFlow()

    /**
     * StateFlow to manage the application update check status.
     */
    private val _updateCheckStatus = MutableStateFlow<UpdateCheckStatus>(UpdateCheckStatus.Initial)
    val updateCheckStatus: StateFlow<UpdateCheckStatus> = _updateCheckStatus

    /**
     * StateFlow to track if the current tab is showing the home screen content.
     */
    private val _isHomeStateActive = MutableStateFlow(true)
    val isHomeStateActive: StateFlow<Boolean> = _isHomeStateActive.asStateFlow()

    /**
     * Manages the visibility of the clear data confirmation dialog.
     */
    var isClearDataConfirmationDialogVisible by mutableStateOf(false)
        private set


    private val _desktopSiteEnabled = MutableStateFlow(false)
    val desktopSiteEnabled = _desktopSiteEnabled.asStateFlow()

    /**
     * Instance of [CheckAppUpdate] to handle checking for application updates.
     */
    private val checkAppUpdate = CheckAppUpdate()

    /**
     * Private property for storing the application context. Marked to be cleared on tab close.
     */
    private var applicationCtx: Context? = null

    /**
     * Tracks the current theme for JS injection.
     */
    private var currentIsDarkTheme: Boolean = false

    /**
     * Callback to update the favicon URL in the `TabViewModel`.
     * Nullified on tab close.
     */
    private var updateFaviconUrlCallback: ((tabId: Int, faviconUrl: String?) -> Unit)? = null

    /**
     * Callback to request a snapshot from the `TabViewModel`.
     * Nullified on tab close.
     */
    private var onSnapshotCapturedCallbackFromTabViewModel: ((tabId: Int) -> Unit)? = null

    /**
     * The unique ID of the tab this ViewModel instance is associated with.
     */
    private var tabId: Int? = null

    private fun getDomainFromUrl(url: String?): String? {
        if (url.isNullOrBlank()) return null
        return try {
            Uri.parse(url)?.host?.replaceFirst("www.", "")
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Initializes the ViewModel for a specific tab.
     */
    fun initialize(
        context: Context,
        isDarkTheme: Boolean,
        initialUrl: String,
        tabId: Int,
        updateFaviconUrl: (tabId: Int, faviconUrl: String?) -> Unit,
        onSnapshotCaptured: (tabId: Int) -> Unit
    ) {
        this.applicationCtx = context.applicationContext
        this.currentIsDarkTheme = isDarkTheme
        this.tabId = tabId
        this.updateFaviconUrlCallback = updateFaviconUrl
        this.onSnapshotCapturedCallbackFromTabViewModel = onSnapshotCaptured

        // The WebView is built once per ViewModel. A repeated initialize reuses it and only
        // reapplies mode, find helper and theme, so tab state lives on across recomposition.
        if (webViewInstance == null) {
            webViewInstance = createWebViewInstance(context)
            hasWebViewInitialized = true
        }
        // The WebView cannot be null here, because the branch above fills it in when it is
        // missing.
        initializeWebViewState(context, webViewInstance!!, isDarkTheme)

        // An empty initialUrl means the tab opens on home content. The WebView stays hidden and a
        // snapshot of the home state is requested in place of a page load.
        this.isWebViewVisible = initialUrl.isNotEmpty()
        _isUrlBarVisibleState.value = true
        _isHomeStateActive.update { initialUrl.isEmpty() }

        if (initialUrl.isNotEmpty()) {
            loadUrlInternal(initialUrl) // loadUrlInternal will call updateUrl, which triggers favicon and desktop mode logic
        } else {
            captureSnapshotForCurrentTab()
        }
        // The update check needs an Activity, so it is skipped when initialize gets some other
        // Context.
        if (context is Activity) {
            checkAppVersion(context, isManualCheck = false)
        }
    }

    private fun createWebViewInstance(context: Context): WebView {
        // The wrapper lets a recreated activity take the WebView over (TabViewModel.initialize),
        // so the WebView this ViewModel keeps never holds on to a destroyed activity.
        return WebView(MutableContextWrapper(context)).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            // Algorithmic darkening is requested only on WebView builds that support the feature.
            // Elsewhere pages keep their own colours.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(this.settings, true)
            }
        }
    }

    /**
     * Applies the user agent and viewport settings for mobile or desktop mode.
     */
    private fun applySettingsForMode(webView: WebView, isDesktop: Boolean) {
        webView.settings.apply {
            // Set the appropriate User Agent
            userAgentString = if (isDesktop) {
                browserPreferencesManager.getDefaultDesktopUserAgent()
            } else {
                browserPreferencesManager.getDefaultMobileUserAgent()
            }
            // Same viewport settings for both modes.
            useWideViewPort = true
            loadWithOverviewMode = true
        }
    }

    private fun updateWebViewTheme(isDarkMode: Boolean) {
        // This relies on the page defining window.setTheme. On pages that do not define it, the
        // call fails inside the page with no effect here.
        webViewInstance?.evaluateJavascript("window.setTheme($isDarkMode);", null)
    }

    private fun initializeWebViewState(context: Context, webView: WebView, isDarkTheme: Boolean) {
        // The mode is taken from the last known desktop flag. A later loadUrlInternal recomputes
        // the flag for the target domain and applies the settings again.
        applySettingsForMode(webView, _desktopSiteEnabled.value)
        findOnPageHelper.initialize(webView)
        updateWebViewTheme(isDarkTheme)
    }

    fun updateWebViewThemeFromAppTheme(isDarkTheme: Boolean) {
        currentIsDarkTheme = isDarkTheme
        updateWebViewTheme(isDarkTheme)
    }

    fun reload() {
        loadUrlInternal(committedUrl)
    }

    override fun toString(): String {
        return "BrowseScreenViewModel(tabId=$tabId)"
    }

    /**
     * Synchronously updates URL-related fields and side effects.
     */
    fun updateUrl(newUrl: String) {
        this.committedUrl = newUrl
        // While the user is editing, page navigation must not overwrite what they are typing. The
        // committed URL is still recorded so that reload and toggling desktop mode use the real
        // page.
        if (!isUrlBarFocusedState) {
            this.urlFieldValue = TextFieldValue(newUrl)
            this.storedUrlBeforeEdit = newUrl
        }

        val faviconUrl = FaviconUtils.getFaviconUrl(newUrl)
        tabId?.let { id ->
            updateFaviconUrlCallback?.invoke(id, faviconUrl)
        }

        // --- Logic to determine desktop mode and update UI state ---
        val domain = getDomainFromUrl(newUrl)
        // Runs on every URL change, including in-page navigation, so the desktop flag follows the
        // current domain. A URL with no host falls back to mobile.
        _desktopSiteEnabled.value = if (domain != null) {
            sessionDesktopModeManager.isDesktopModeEnabledForDomain(domain)
        } else {
            // Default to mobile if no domain can be determined
            false
        }
        // The user agent and viewport follow the flag, so the next load renders as the UI shows.
        webViewInstance?.let { applySettingsForMode(it, _desktopSiteEnabled.value) }
    }

    fun updateTextFieldValue(textFieldValue: TextFieldValue) {
        this.urlFieldValue = textFieldValue
    }

    fun updateStoredUrlBeforeEdit() {
        this.storedUrlBeforeEdit = committedUrl
    }

    fun updateIsUrlBarFocusedState(isFocused: Boolean) {
        this.isUrlBarFocusedState = isFocused
        // The URL bar visibility flow is set to the opposite of focus, so it is false while the
        // field is focused. Navigation, loading updates and showWebView set it back to true.
        _isUrlBarVisibleState.value = !isFocused
    }

    fun updateIsUrlTextSelected(isSelected: Boolean) {
        this.isUrlTextSelected = isSelected
    }

    fun updateMenuVisibility(visible: Boolean) {
        this.isMenuVisible = visible
    }

    fun updateIsFullscreen(fullscreen: Boolean) {
        this.isFullscreen = fullscreen
    }

    fun updateWebViewLoadingState(loadingState: WebViewLoadingState) {
        // The loading state is always paired with this tab's own WebView, whatever instance the
        // caller put in it.
        this.webViewLoadingState = loadingState.copy(webView = this.webViewInstance)
        _isUrlBarVisibleState.value = true
    }

    fun showWebView() {
        this.isWebViewVisible = true
        _isUrlBarVisibleState.value = true
    }

    private fun ensureScheme(url: String): String {
        return if (URLUtil.isNetworkUrl(url)) url else "https://$url"
    }

    private fun loadUrlInternal(url: String) {
        val finalUrl = ensureScheme(url)

        // Determine the mode from the domain.
        val domain = getDomainFromUrl(finalUrl)
        val isDesktop = domain?.let { sessionDesktopModeManager.isDesktopModeEnabledForDomain(it) } ?: false
        _desktopSiteEnabled.value = isDesktop

        // Debug log of the chosen mode.
        Log.d("DesktopMode", "Loading $finalUrl in ${if (isDesktop) "Desktop" else "Mobile"} mode for domain: $domain")

        // With no WebView the mode flag above is still updated, but nothing loads and the URL
        // fields stay unchanged.
        val currentWebView = webViewInstance ?: return
        try {
            applySettingsForMode(currentWebView, isDesktop)
            currentWebView.loadUrl(finalUrl)
            // updateUrl runs only after loadUrl returns without throwing. On an exception the
            // committed URL keeps its earlier value and only the error message changes.
            updateUrl(finalUrl)
            _isUrlBarVisibleState.value = true
            _isHomeStateActive.update { false }
            isWebViewVisible = true
            _errorMessage.value = null
        } catch (e: Exception) {
            _errorMessage.value = ErrorInfo("An error occurred: ${e.localizedMessage}")
        }
    }

    fun loadUrl(url: String) {
        loadUrlInternal(url)
    }

    fun goBack() {
        webViewInstance?.let { if (it.canGoBack()) { it.goBack(); _isUrlBarVisibleState.value = true; _errorMessage.value = null } }
    }

    fun goForward() {
        webViewInstance?.let { if (it.canGoForward()) { it.goForward(); _isUrlBarVisibleState.value = true; _errorMessage.value = null } }
    }

    fun stopLoading() {
        webViewInstance?.stopLoading()
        _isUrlBarVisibleState.value = true
    }

    fun setHomeStateActive(isActive: Boolean) {
        // Home content and the WebView are kept mutually exclusive.
        _isHomeStateActive.update { isActive }
        this.isWebViewVisible = !isActive
    }

    fun captureSnapshotForCurrentTab() {
        tabId?.let { currentTabId ->
            onSnapshotCapturedCallbackFromTabViewModel?.invoke(currentTabId)
        }
    }

    fun checkAppVersion(activity: Activity, isManualCheck: Boolean) {
        val currentStatus = _updateCheckStatus.value
        // A new check starts only from a settled state. While the status is Checking or
        // UpdateAvailable, further calls, manual ones included, do nothing.
        val canCheck = currentStatus == UpdateCheckStatus.Initial ||
                currentStatus == UpdateCheckStatus.UpToDate ||
                currentStatus == UpdateCheckStatus.Error
        if (canCheck) {
            _updateCheckStatus.value = UpdateCheckStatus.Checking
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    // The status is set from the callback, so it leaves Checking only when
                    // checkAppUpdate reports back or throws. A failed fetch reports an empty
                    // version name.
                    checkAppUpdate.checkForUpdates(activity, isManualCheck) { isAvailable, remoteVersionName ->
                        _updateCheckStatus.value = when {
                            remoteVersionName.isEmpty() -> UpdateCheckStatus.Error
                            isAvailable -> UpdateCheckStatus.UpdateAvailable
                            else -> UpdateCheckStatus.UpToDate
                        }
                    }
                } catch (e: Exception) {
                    _updateCheckStatus.value = UpdateCheckStatus.Error
                }
            }
        }
    }

    /**
     * Toggles the desktop mode for the current domain.
     */
    fun toggleDesktopSiteMode() {
        // With no host in the committed URL, for example before anything loads, the toggle does
        // nothing.
        val currentDomain = getDomainFromUrl(committedUrl) ?: return
        sessionDesktopModeManager.toggleDesktopModeForDomain(currentDomain)
        // The state is read back from the manager after toggling, so the UI flag matches what is
        // stored for the domain.
        val isDesktopEnabled = sessionDesktopModeManager.isDesktopModeEnabledForDomain(currentDomain)
        _desktopSiteEnabled.value = isDesktopEnabled


        webViewInstance?.let {
            applySettingsForMode(it, isDesktopEnabled)
            // Reload to apply the new UA and viewport settings to the current page.
            it.reload()
        }
    }

    fun startFindOnPage() { findOnPageHelper.startFindOnPage() }
    fun stopFindOnPage() { findOnPageHelper.stopFindOnPage() }
    fun updateFindText(text: String) { findOnPageHelper.updateFindText(text) }
    fun findNext() { findOnPageHelper.findNext() }
    fun findPrevious() { findOnPageHelper.findPrevious() }
    fun clearFind() { findOnPageHelper.clearFind() }

    /**
     * With a WebView, the clearing is posted to the main thread because WebView calls must run
     * there; a Handler is used since viewModelScope is already cancelled when onCleared runs. The
     * fields are reset only after clearWebViewData. With no WebView, the same fields are reset at
     * once.
     */
    fun clearTabSpecificData() {
        webViewInstance?.let { webView ->
            Handler(Looper.getMainLooper()).post {
                webView.clearWebViewData()
                webViewInstance = null
                hasWebViewInitialized = false
                isWebViewVisible = false
                applicationCtx = null
                updateFaviconUrlCallback = null
                onSnapshotCapturedCallbackFromTabViewModel = null
                urlFieldValue = TextFieldValue("")
                _errorMessage.value = null
            }
        } ?: run {
            this.webViewInstance = null
            hasWebViewInitialized = false
            isWebViewVisible = false
            applicationCtx = null
            updateFaviconUrlCallback = null
            onSnapshotCapturedCallbackFromTabViewModel = null
            urlFieldValue = TextFieldValue("")
            _errorMessage.value = null
        }
    }

    fun showClearDataConfirmationDialog() { isClearDataConfirmationDialogVisible = true }
    fun dismissClearDataConfirmationDialog() { isClearDataConfirmationDialogVisible = false }

    val _errorMessage = MutableStateFlow<ErrorInfo?>(null)
    val errorMessage: StateFlow<ErrorInfo?> = _errorMessage.asStateFlow()
    fun clearError() { _errorMessage.value = null }

    public override fun onCleared() {
        super.onCleared()
        // Clearing on ViewModel destruction frees the WebView and drops callbacks that point back
        // into TabViewModel.
        clearTabSpecificData()
    }
}
