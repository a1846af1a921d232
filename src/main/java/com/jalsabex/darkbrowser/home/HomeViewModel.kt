/*
 * This ViewModel feeds home-screen preference flows into StateFlows that the UI observes. It
 * writes the user's changes back through the preference managers and decides when to show the
 * update and rate dialogs. Each preference flow is collected in its own viewModelScope coroutine
 * started from init, so any value set directly on a state flow can later be overwritten by the
 * next stored value that is emitted. Background-choice setters launch their writes and also change
 * some local state at once. The rate-dialog flag is recomputed from four stored rate values
 * whenever any of them emits.
 */
package com.jalsabex.darkbrowser.home

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.pref.BillingPreferencesManager
import com.jalsabex.darkbrowser.pref.HomePreferenceManager
import com.jalsabex.darkbrowser.pref.RateAppPreferenceManager
import com.jalsabex.darkbrowser.utilities.CheckAppUpdate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class HomeViewModel(
    private val homePreferenceManager: HomePreferenceManager,
    private val backgroundImageRepository: BackgroundImageRepository,
    private val checkAppUpdate: CheckAppUpdate,
    private val ratePrefs: RateAppPreferenceManager,
    private val billingPrefs: BillingPreferencesManager
) : ViewModel(), KoinComponent {

    // StateFlow for managing UI state within the ViewModel
    private val _isBackgroundBlurEnabled = MutableStateFlow(true)
    val isBackgroundBlurEnabled = _isBackgroundBlurEnabled.asStateFlow()

    private val _isBackgroundImageEnabled = MutableStateFlow(true)
    val isBackgroundImageEnabled = _isBackgroundImageEnabled.asStateFlow()

    /**
     * Null whenever the stored string is null; otherwise it holds the parsed form of that string.
     */
    private val _backgroundImageUri = MutableStateFlow<Uri?>(null) // Represents the actual Uri for display
    val backgroundImageUri = _backgroundImageUri.asStateFlow()

    private val _assetImageName = MutableStateFlow<String?>(null) // Stores the asset name for display
    val assetImageName = _assetImageName.asStateFlow()

    private val _generatedImageUri = MutableStateFlow<Uri?>(null) // Stores the generated image Uri for display
    val generatedImageUri = _generatedImageUri.asStateFlow()

    private val _isFavoritesSectionEnabled = MutableStateFlow(true)
    val isFavoritesSectionEnabled = _isFavoritesSectionEnabled.asStateFlow()

    private val _isDevSupportSectionEnabled = MutableStateFlow(true)
    val isDevSupportSectionEnabled: StateFlow<Boolean> = _isDevSupportSectionEnabled.asStateFlow()

    private val _isPrivacyReportSectionEnabled = MutableStateFlow(true)
    val isPrivacyReportSectionEnabled: StateFlow<Boolean> = _isPrivacyReportSectionEnabled.asStateFlow()

    /**
     * Only the update-check callback raises this flag; dismissUpdateDialog lowers it.
     */
    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog.asStateFlow()

    private val _latestVersionName = MutableStateFlow("")
    val latestVersionName: StateFlow<String> = _latestVersionName.asStateFlow()

    private val _isUserSubscribed = MutableStateFlow(false)
    val isUserSubscribed: StateFlow<Boolean> = _isUserSubscribed.asStateFlow()

    /**
     * Null means no gradient is selected; clearing and picking a gallery image both reset it to
     * null.
     */
    private val _selectedGradientIndex = MutableStateFlow<Int?>(null)
    val selectedGradientIndex: StateFlow<Int?> = _selectedGradientIndex.asStateFlow()

    private val _showRateDialog = MutableStateFlow(false)
    val showRateDialog: StateFlow<Boolean> = _showRateDialog.asStateFlow()

    /**
     * Each call here only launches collectors and returns, so the state flows keep their initial
     * defaults until the first emissions arrive.
     */
    init {
        collectPreferences()
        collectRateAppState()
        collectBillingPreferences()
    }

    /**
     * Waits one second inside viewModelScope before the check, so the call is dropped if the scope
     * is cancelled first.
     */
    fun checkForAppUpdate(activity: Activity, isManual: Boolean = false) {
        viewModelScope.launch {
            delay(1000)
            checkAppUpdate.checkForUpdates(
                activity = activity,
                isManualCheck = isManual
            ){ shouldShowDialog, versionName ->
                _latestVersionName.value = versionName
                // The version name is set before the flag, so an observer reacting to the flag
                // already sees the matching name.
                _showUpdateDialog.value = shouldShowDialog
            }
        }
    }

    /**
     * Only the in-memory flag is cleared; nothing is persisted, so a later check can raise it
     * again.
     */
    fun dismissUpdateDialog() {
        _showUpdateDialog.value = false
    }


    private fun collectBillingPreferences() {
        collectPreference(billingPrefs.isUserSubscribed, _isUserSubscribed)
    }

    private fun collectRateAppState() {
        viewModelScope.launch {
            // Seeds the first launch time only when the first stored value is null or the flow is
            // empty, and does so before combine starts. As a result, the first-prompt delay counts
            // from this moment on a fresh install.
            if (ratePrefs.firstLaunchTime.firstOrNull() == null) {
                ratePrefs.setFirstLaunchTime(System.currentTimeMillis())
            }

            // combine emits once every flow has emitted, and again on any later change. `now` is
            // read only at those moments, so the mere passing of time does not re-evaluate the
            // dialog; a stored value must change or the ViewModel must be recreated.
            combine(
                ratePrefs.firstLaunchTime,
                ratePrefs.lastDismissedTime,
                ratePrefs.dismissalCount,
                ratePrefs.ratedApp
            ) { firstLaunch, lastDismissed, dismissalCount, ratedApp ->
                shouldShowRateDialog(
                    now = System.currentTimeMillis(),
                    firstLaunch = firstLaunch ?: 0L,
                    lastDismissed = lastDismissed ?: 0L,
                    dismissalCount = dismissalCount,
                    ratedApp = ratedApp
                )
            }.collect { shouldShow ->
                _showRateDialog.value = shouldShow
            }
        }
    }

    private fun getRequiredTimeSinceDismiss(dismissalCount: Long): Long {
        // The index is capped at the last entry, so a count of 0 waits 5 hours, 1 waits 10, and 2
        // or more wait 20. For example, a count of 7 uses index 2, which gives 20 hours or
        // 72,000,000 ms.
        val requiredTime = DISMISSAL_TIMES[dismissalCount.toInt().coerceAtMost(DISMISSAL_TIMES.size - 1)]
        return UNIT.toMillis(requiredTime)
    }

    /**
     * Storing rated=true makes shouldShowRateDialog return false on its first check from then on.
     */
    fun onRateDialogPlayStoreClicked() {
        viewModelScope.launch {
            ratePrefs.setRatedApp(true)
            _showRateDialog.value = false
        }
    }

    /**
     * Sending feedback counts as a dismissal: it records the time and raises the count, so the
     * next prompt waits longer. The feedback flag is not read anywhere in this class.
     */
    fun onRateDialogFeedbackClicked() {
        viewModelScope.launch {
            ratePrefs.setFeedbackSubmitted(true)
            ratePrefs.setLastDismissedTime(System.currentTimeMillis())
            ratePrefs.incrementDismissalCount()
            _showRateDialog.value = false
        }
    }

    fun onRateDialogDismissed() {
        viewModelScope.launch {
            ratePrefs.setLastDismissedTime(System.currentTimeMillis())
            ratePrefs.incrementDismissalCount()
            // The two writes also make combine re-emit, and because lastDismissed is now close to
            // `now`, that run computes false as well.
            _showRateDialog.value = false
        }
    }

    // 1. Collect preferences into their StateFlows
    private fun collectPreferences() {
        // Every call below starts its own coroutine, so one slow flow does not hold up the others.
        collectPreference(homePreferenceManager.isBackgroundBlurEnabled(), _isBackgroundBlurEnabled)
        collectPreference(homePreferenceManager.isBackgroundImageEnabled(), _isBackgroundImageEnabled)

        // Handle the three separate keys for background image source
        collectPreference(homePreferenceManager.getBackgroundImageUri()) { uriString ->
            _backgroundImageUri.value = uriString?.let { Uri.parse(it) }
        }
        // The asset name is passed through unchanged; unlike the two URI preferences, it is not
        // parsed.
        collectPreference(homePreferenceManager.getAssetImageName(), _assetImageName)

        // A null stored string stays a null Uri instead of being parsed.
        collectPreference(homePreferenceManager.getGeneratedImageUri()) { uriString ->
            _generatedImageUri.value = uriString?.let { Uri.parse(it) }
        }

        collectPreference(homePreferenceManager.isFavoritesSectionEnabled(), _isFavoritesSectionEnabled)

        collectPreference(homePreferenceManager.isPrivacyReportSectionEnabled(), _isPrivacyReportSectionEnabled)

        collectPreference(homePreferenceManager.isDevSupportSectionEnabled(), _isDevSupportSectionEnabled)

        collectPreference(homePreferenceManager.getSelectedGradientIndex(), _selectedGradientIndex)
    }

    // Overloaded helper for simple StateFlow updates
    private fun <T> collectPreference(preferenceFlow: Flow<T>, stateFlow: MutableStateFlow<T>) {
        // The collector lives until viewModelScope is cancelled, and every emission overwrites the
        // state flow, including values that were set locally in the meantime.
        viewModelScope.launch {
            preferenceFlow.collect {
                stateFlow.value = it
            }
        }
    }

    // Helper for custom actions (like URI parsing)
    private fun <T> collectPreference(preferenceFlow: Flow<T>, action: suspend (T) -> Unit) {
        // Because `action` may suspend, later emissions wait until it returns.
        viewModelScope.launch {
            preferenceFlow.collect {
                action(it)
            }
        }
    }

    // 2. Methods to update preferences
    fun setBackgroundBlurEnabled(enabled: Boolean) {
        // The write is fire-and-forget; the matching state flow changes only when the preference
        // flow emits the new value back.
        setPreference { homePreferenceManager.setBackgroundBlurEnabled(enabled) }
    }

    fun setBackgroundImageEnabled(enabled: Boolean) {
        setPreference { homePreferenceManager.setBackgroundImageEnabled(enabled) }
    }

    fun setFavoritesSectionEnabled(enabled: Boolean) {
        setPreference { homePreferenceManager.setFavoritesSectionEnabled(enabled) }
    }

    fun setPrivacyReportSectionEnabled(enabled: Boolean) {
        setPreference { homePreferenceManager.setPrivacyReportSectionEnabled(enabled) }
    }

    fun setDevSupportSectionEnabled(enabled: Boolean) {
        setPreference { homePreferenceManager.setDevSupportSectionEnabled(enabled) }
    }

    // Clears all background image related preferences.
    // It effectively resets all custom image and gradient selections.
    fun clearBackgroundImage() {
        // The four writes run in order inside one launched coroutine, while the local clears below
        // happen immediately. generatedImageUri is not cleared locally; it follows the stored null
        // once that value is emitted.
        setPreference {
            // Clear all URI/asset/generated preferences.
            homePreferenceManager.setBackgroundImageUri(null)
            homePreferenceManager.setGeneratedImageUri(null) // Also clear generated image URI here
            homePreferenceManager.setAssetImageName(null)
            // Explicitly clear gradient selection as well.
            homePreferenceManager.setSelectedGradientIndex(null)
        }
        _backgroundImageUri.value = null
        _assetImageName.value = null
        // Reflect explicit clearing of gradient index in its Flow
        _selectedGradientIndex.value = null
    }

    // Function to copy a picked image to internal storage and set the HomePreferenceManager's URI.
    // This method is triggered when the user picks a new image from their gallery.
    fun copyImageUriAndSet(originalImageUri: Uri) {
        // The asset name is cleared synchronously, before the copy starts and whatever the copy
        // returns.
        _assetImageName.value = null // Ensure asset is cleared if a gallery image is picked.
        viewModelScope.launch {
            // The same destination name is passed for every picked image.
            val destinationFileName = "background_image.jpg"
            val internalUri = backgroundImageRepository.copyImageToInternalStorage(originalImageUri, destinationFileName)

            // On a null result nothing is written, and backgroundImageUri keeps its previous
            // value.
            if (internalUri != null) {
                setPreference {
                    // Set the new custom image URI.
                    homePreferenceManager.setBackgroundImageUri(internalUri)
                    // Clear the generated image URI as we're switching to a custom gallery image.
                    homePreferenceManager.setGeneratedImageUri(null)
                    // Clear the asset image name when a new custom image is set.
                    homePreferenceManager.setAssetImageName(null)
                    // Also clear the selected gradient index when a new custom image is set.
                    homePreferenceManager.setSelectedGradientIndex(null)
                }
                // Set locally right after the write is launched, without waiting for the stored
                // value to be emitted back.
                _backgroundImageUri.value = internalUri
            }
        }
    }

    fun setSelectedGradientIndex(index: Int?) {
        // The index updates locally at once. The cleared background URI and asset name reach their
        // state flows only after the stored values are emitted back.
        _selectedGradientIndex.value = index
        setPreference {
            homePreferenceManager.setSelectedGradientIndex(index)
            homePreferenceManager.setBackgroundImageUri(null)
            // Ensure asset image name is also cleared when a gradient is selected.
            homePreferenceManager.setAssetImageName(null)
            // Note: generatedImageUri is NOT cleared here.
        }
    }

    // Private helper to run suspend functions in viewModelScope
    private fun setPreference(action: suspend () -> Unit) {
        // Returns at once; the steps inside a single action run one after another in that
        // coroutine.
        viewModelScope.launch {
            action()
        }
    }

    fun openSupportScreen(navController: NavHostController) {
        // Navigation needs the caller's controller, because this ViewModel holds no navigation
        // reference of its own.
        navController.navigate(Screen.SupportMe.route)
    }

    /**
     * Example: first launch 6 hours ago with no dismissals (lastDismissed 0) gives true. One
     * dismissal (count 1) 8 hours ago needs 10 hours, so the result is false.
     */
    private fun shouldShowRateDialog(
        now: Long,
        firstLaunch: Long,
        lastDismissed: Long,
        dismissalCount: Long,
        ratedApp: Boolean
    ): Boolean {
        if (ratedApp) return false
        // A null first launch is mapped to 0 by the caller, so this check then always passes.
        if (now - firstLaunch < MIN_DURATION_BEFORE_FIRST_PROMPT) return false
        // Zero means no dismissal has ever been recorded, so only the first-prompt delay applies.
        if (lastDismissed > 0) {
            val timeSinceLastDismissal = now - lastDismissed
            val requiredTimeSinceDismiss = getRequiredTimeSinceDismiss(dismissalCount)
            return timeSinceLastDismissal >= requiredTimeSinceDismiss
        }
        return true
    }



    companion object {
        /**
         * 5 hours, which becomes 18,000,000 ms through UNIT.
         */
        private val TIME_BEFORE_FIRST_PROMPT: Long = 5
        private val UNIT: TimeUnit = TimeUnit.HOURS

        private val MIN_DURATION_BEFORE_FIRST_PROMPT = UNIT.toMillis(TIME_BEFORE_FIRST_PROMPT)

        // Waiting time after each dismissal, in UNIT
        private val DISMISSAL_TIMES = arrayOf(
            5L,
            10L,
            20L
        )
    }
}
