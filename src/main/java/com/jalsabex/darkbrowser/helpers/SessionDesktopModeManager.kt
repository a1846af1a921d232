package com.jalsabex.darkbrowser.helpers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SessionDesktopModeManager {
    // Map to store whether desktop mode is enabled for a specific domain for the current session.
    // Key: domain name, Value: true if desktop mode, false for mobile mode.
    private val perSiteSettings = mutableMapOf<String, Boolean>()

    // Global default, used for sites without an explicit setting
    private var isGlobalDesktopDefault: Boolean = false

    // StateFlow to observe changes in the settings
    private val _settingsState = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val settingsState: StateFlow<Map<String, Boolean>> = _settingsState.asStateFlow()

    fun isDesktopModeEnabledForDomain(domain: String): Boolean {
        // A domain with no entry follows the global default; an empty string is treated like any
        // other key.
        return perSiteSettings[domain] ?: isGlobalDesktopDefault
    }

    fun toggleDesktopModeForDomain(domain: String) {
        // If a specific setting exists for the domain, toggle it.
        // Otherwise, toggle the global default for this domain (meaning we add an override).
        val currentMode = perSiteSettings[domain] ?: isGlobalDesktopDefault
        // The first toggle stores an explicit override, so that domain then ignores later changes
        // to the global default.
        perSiteSettings[domain] = !currentMode
        updateSettingsState()
    }

    fun setGlobalDesktopDefault(isDesktop: Boolean) {
        // The published map only holds per-site entries, so this emits an equal map and collectors
        // of settingsState may see no change.
        isGlobalDesktopDefault = isDesktop
        updateSettingsState()
    }

    private fun updateSettingsState() {
        // Publishes a copy so collectors never share the mutable map; this class has no locking,
        // so calls should come from one thread.
        _settingsState.update { perSiteSettings.toMap() } // Create a copy for the StateFlow
    }
}
