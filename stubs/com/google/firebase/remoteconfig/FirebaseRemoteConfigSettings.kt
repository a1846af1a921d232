// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
// Config, which no registry here serves). Only the members the app calls. See FirebaseRemoteConfig.kt.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        // The real library's default: fetched values are reused for 12 hours.
        private var minimumFetchIntervalInSeconds = 12 * 60 * 60L

        /**
         * A negative duration is kept here, unlike the real Builder, which throws
         * IllegalArgumentException.
         */
        fun setMinimumFetchIntervalInSeconds(duration: Long): Builder {
            minimumFetchIntervalInSeconds = duration
            return this
        }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
