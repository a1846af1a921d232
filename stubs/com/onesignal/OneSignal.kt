// Stand-in for com.onesignal.OneSignal (the OneSignal SDK, which can't be assembled here: its
// notifications module needs firebase-messaging, which no registry serves). Only the call the app
// makes. OneSignal's push service and its permission prompt are not rebuilt: when notifications are
// off and fallbackToSettings is true, the request opens this app's notification settings instead of
// the prompt; it answers whether this app may post notifications.
package com.onesignal

import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object OneSignal {
    object Notifications {
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean {
            val application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as Application
            val enabled = NotificationManagerCompat.from(application).areNotificationsEnabled()
            if (!enabled && fallbackToSettings) {
                application.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, application.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            return enabled
        }
    }
}
