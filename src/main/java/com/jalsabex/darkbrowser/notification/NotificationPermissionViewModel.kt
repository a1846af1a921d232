/*
 * Decides whether to prompt for notification permission and records that it did: init mirrors the
 * repository's persisted flag into a StateFlow, shouldAskPermission reads that cached value, and
 * markPermissionRequested writes the flag so later checks return false.
 */
package com.jalsabex.darkbrowser.notification

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.onesignal.OneSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationPermissionViewModel(
    private val repository: NotificationPrefsRepository
) : ViewModel() {

    private val _hasAskedBefore = MutableStateFlow(false)
    val hasAskedBefore: StateFlow<Boolean> = _hasAskedBefore.asStateFlow()

    init {
        viewModelScope.launch {
            repository.hasAskedBefore.collect { hasAsked ->
                _hasAskedBefore.value = hasAsked
            }
        }
    }

    fun shouldAskPermission(context: Context): Boolean {
        // Uses the cached value, which stays false until the init collector's first emission
        // arrives, so an early call may return true.
        return !NotificationHelper.areNotificationsEnabled(context) && !_hasAskedBefore.value
    }

    fun markPermissionRequested() {
        viewModelScope.launch {
            repository.setHasAskedBefore(true)
        }
    }

    fun requestNotificationPermission() {
        // A standalone scope is used, so the request is not cancelled when the ViewModel is
        // cleared.
        CoroutineScope(Dispatchers.IO).launch {
            OneSignal.Notifications.requestPermission(true)
        }
    }
}
