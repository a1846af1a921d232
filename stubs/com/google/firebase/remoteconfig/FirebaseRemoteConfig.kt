// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config,
// which no registry here serves, and whose server can't be reached). Only the members the app
// calls. It works like the real one, on a local source instead of the Firebase server:
// - defaults come from an XML resource in the <defaultsMap><entry><key/><value/></entry> form;
// - a fetch reads the published values from the file named by the system property
//   "remoteconfig.file", a JSON object {"entries": {"key": "value", ...}} (the shape of the
//   server's fetch answer); it fails when the property is unset or the file is missing or
//   unreadable, and within the minimum fetch interval of the last good fetch it reuses that one;
// - activate makes the fetched values win over the defaults.
// The Task type is the real one, from com.google.android.gms:play-services-tasks.
package com.google.firebase.remoteconfig

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val context: Context) {
    // One thread, so each call's work runs after the work of the calls made before it.
    private val executor = Executors.newSingleThreadExecutor()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var defaults: Map<String, String> = emptyMap()
    private var fetched: Map<String, String>? = null
    private var lastFetchTimeMillis = 0L
    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> =
        Tasks.call(executor) {
            this.settings = settings
            null
        }

    fun setDefaultsAsync(resourceId: Int): Task<Void> =
        Tasks.call(executor) {
            defaults = parseDefaults(resourceId)
            null
        }

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> =
        Tasks.call(executor) {
            val now = System.currentTimeMillis()
            if (fetched == null || now - lastFetchTimeMillis >= minimumFetchIntervalInSeconds * 1000) {
                fetched = readSource()
                lastFetchTimeMillis = now
            }
            null
        }

    fun fetchAndActivate(): Task<Boolean> =
        fetch(settings.minimumFetchIntervalInSeconds).onSuccessTask(executor) { activate() }

    /** True when fetched values were made active; false when there were none or they already were. */
    fun activate(): Task<Boolean> =
        Tasks.call(executor) {
            val values = fetched
            if (values == null || values === active) {
                false
            } else {
                active = values
                true
            }
        }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long =
        active[key]?.toLongOrNull() ?: defaults[key]?.toLongOrNull() ?: 0L

    private fun readSource(): Map<String, String> {
        val path = System.getProperty(SOURCE_PROPERTY)
            ?: throw IOException("No Remote Config source: system property $SOURCE_PROPERTY is not set")
        val entries = JSONObject(File(path).readText()).getJSONObject("entries")
        return entries.keys().asSequence().associateWith { entries.getString(it) }
    }

    private fun parseDefaults(resourceId: Int): Map<String, String> {
        val values = mutableMapOf<String, String>()
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text.trim()
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null && value != null) values[key] = value
                    tag = null
                }
            }
        }
        parser.close()
        return values
    }

    companion object {
        const val SOURCE_PROPERTY = "remoteconfig.file"

        private var instance: FirebaseRemoteConfig? = null

        /**
         * The instance of the running application, as the real one belongs to the default
         * FirebaseApp, which is set up with the application when the process starts.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val application = currentApplication()
            return instance?.takeIf { it.context === application }
                ?: FirebaseRemoteConfig(application).also { instance = it }
        }

        private fun currentApplication(): Application =
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as Application
    }
}
