package com.jalsabex.darkbrowser.notification

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Whether this app may post notifications, and the way to its notification settings when it may
 * not.
 */
object NotificationHelper {

    fun areNotificationsEnabled(context: Context): Boolean {
        // Checks the app-wide switch only; an app with some channels turned off still counts as
        // enabled.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun openSystemNotificationSettings(context: Context) {
        // Opens this app's own page of the system notification settings.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            // EXTRA_APP_PACKAGE selects which app's page opens; without it the system has no app
            // to show.
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
        context.startActivity(intent)
    }
}
