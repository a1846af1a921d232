/*
 * Checks Firebase Remote Config for a newer app version code and reports the result through a
 * callback. The constructor sets a 30-second minimum fetch interval and local defaults.
 * checkForUpdates then fetches, activates, and compares the remote code with the installed one.
 */
package com.jalsabex.darkbrowser.utilities

import android.app.Activity
import com.jalsabex.darkbrowser.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class CheckAppUpdate {
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(30)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default)
    }

    fun checkForUpdates(
        activity: Activity,
        isManualCheck: Boolean,
        onUpdateCheckComplete: (isUpdateAvailable: Boolean, remoteVersionName: String) -> Unit
    ) {
        // A manual check calls fetch(0), so cached values are not reused, while an automatic check
        // may be served from values fetched within the last 30 seconds.
        val fetchTask = if (isManualCheck) {
            remoteConfig.fetch(0)
        } else {
            remoteConfig.fetchAndActivate()
        }

        // Listeners registered with an activity are removed when it stops, so the callback may not
        // run if the user leaves before the task completes.
        fetchTask.addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                remoteConfig.activate().addOnCompleteListener(activity) {
                    val remoteVersionName = getRemoteVersionName()
                    val remoteVersionCode = getRemoteVersionCode()
                    val installedVersionCode = getVersionCode(activity)

                    // Both codes must be positive. Installed 12 with remote 13 reports an update,
                    // while a missing remote key read as 0 or a failed local lookup returning 0
                    // reports none.
                    val isUpdateAvailable =
                        installedVersionCode > 0 && remoteVersionCode > 0 && installedVersionCode < remoteVersionCode

                    onUpdateCheckComplete(isUpdateAvailable, remoteVersionName)
                }
            } else {
                onUpdateCheckComplete(false, "")
            }
        }
    }

    private fun getRemoteVersionName(): String = remoteConfig.getString("app_update_version")

    private fun getRemoteVersionCode(): Long = remoteConfig.getLong("app_version_code")

    private fun getVersionCode(activity: Activity): Int {
        return try {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            packageInfo.longVersionCode.toInt()
        } catch (e: Exception) {
            0
        }
    }
}
