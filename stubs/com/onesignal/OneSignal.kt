// Stand-in for com.onesignal.OneSignal (the OneSignal SDK, which can't be assembled here: its
// notifications module needs firebase-messaging, which no registry serves). Only the call the app
// makes. OneSignal's push service and its permission prompt are not rebuilt: the request answers
// whether this app may post notifications.
package com.onesignal

import android.app.Application
import androidx.core.app.NotificationManagerCompat

object OneSignal {
    object Notifications {
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean {
            val application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as Application
            return NotificationManagerCompat.from(application).areNotificationsEnabled()
        }
    }
}
