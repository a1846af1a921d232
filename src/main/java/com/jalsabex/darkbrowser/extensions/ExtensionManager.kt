/*
 * Loads browser extension definitions from JSON files in the app's assets "extensions" folder,
 * applies each one's saved enabled flag from preferences, and publishes the list through a
 * read-only StateFlow. Once the local list is set, each extension with a remote details URL starts
 * a background fetch. The fetched version, description and author replace the resolved fields of
 * the entry with the same name. Toggling an extension saves the preference first and then updates
 * the published list, so toggles only change entries after initialize has loaded them.
 */
package com.jalsabex.darkbrowser.extensions

import android.content.Context
import android.util.Log
import com.jalsabex.darkbrowser.pref.ExtensionPreferencesManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object ExtensionManager : KoinComponent {

    private const val TAG = "ExtensionManager"

    private val preferences: ExtensionPreferencesManager by inject()

    private val _extensions = MutableStateFlow<List<BrowserExtension>>(emptyList())
    val extensions = _extensions.asStateFlow()

    private val managerScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun initialize(context: Context) {
        // This guard stops a second load, but only when something loaded; if no extension was
        // found, a later call scans the assets again.
        if (_extensions.value.isNotEmpty()) return

        val localExtensions = mutableListOf<BrowserExtension>()
        val assetManager = context.assets

        try {
            // Files without a .json suffix are skipped, and a file that fails to read or parse is
            // logged and skipped without stopping the others.
            assetManager.list("extensions")?.forEach { filename ->
                if (!filename.endsWith(".json")) return@forEach
                try {
                    val path = "extensions/$filename"
                    val json = assetManager.open(path).bufferedReader().use { it.readText() }
                    val extension = parseExtensionJson(json)
                    if (extension != null) {
                        // The stored preference replaces the enabled value of true that parsing
                        // always sets.
                        val state = preferences.isExtensionEnabled(extension.name)
                        localExtensions.add(extension.copy(enabled = state))
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to load or parse extension: $filename", e)
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Could not list extensions in assets. Directory 'extensions' might be missing.", e)
        }

        // The list is published in one assignment, so collectors see all local extensions before
        // any remote update arrives.
        _extensions.value = localExtensions
        fetchRemoteExtensionDetails()
    }

    private fun fetchRemoteExtensionDetails() {
        // This iterates the list just published, and each URL gets its own coroutine under the
        // supervisor job, so one failing fetch does not cancel the others.
        _extensions.value.forEach { extension ->
            val url = extension.remoteDetailsUrl
            if (url != null) {
                managerScope.launch {
                    // A null result from any fetch or parse error leaves the list as it is; update
                    // applies the change atomically, so concurrent fetches and toggles do not
                    // overwrite each other.
                    fetchDetailsFromUrl(url)?.let { details ->
                        _extensions.update { currentList ->
                            currentList.map { originalExtension ->
                                if (originalExtension.name == extension.name) {
                                    // Only non-null remote fields replace current values, so a
                                    // response with only "version" keeps the existing description
                                    // and author.
                                    originalExtension.copy(
                                        resolvedVersion = details.version ?: originalExtension.resolvedVersion,
                                        resolvedDescription = details.description ?: originalExtension.resolvedDescription,
                                        authorName = details.author ?: originalExtension.authorName
                                    )
                                } else {
                                    originalExtension
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private suspend fun fetchDetailsFromUrl(urlString: String): RemoteDetails? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(urlString).openConnection() as HttpURLConnection
            // Connect and read each time out after 5000 ms, and a timeout lands in the catch
            // below.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            val response = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(response)

            // The author may be a plain value, which is turned into its string, or an object, from
            // which its "name" field is taken.
            RemoteDetails(
                version = json.optString("version", null),
                description = json.optString("description", null),
                author = json.opt("author").let { authorValue ->
                    when (authorValue) {
                        is JSONObject -> authorValue.optString("name")
                        else -> authorValue?.toString()
                    }
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch remote details from $urlString", e)
            null
        }
    }

    /**
     * An unknown name still saves the preference but changes no list entry.
     */
    fun toggleExtensionEnabled(extensionName: String, isEnabled: Boolean) {
        preferences.setExtensionEnabled(extensionName, isEnabled)
        _extensions.update { currentList ->
            currentList.map {
                if (it.name == extensionName) {
                    it.copy(enabled = isEnabled)
                } else {
                    it
                }
            }
        }
    }

    private fun parseExtensionJson(json: String): BrowserExtension? {
        try {
            val jsonObj = JSONObject(json)
            // name, version and matchUrls are required, because their getters throw when a key is
            // missing and the catch turns that into null; optional fields that are missing or
            // empty become null.
            return BrowserExtension(
                name = jsonObj.getString("name"),
                version = jsonObj.getString("version"),
                matchUrls = jsonObj.getJSONArray("matchUrls").let { array ->
                    List(array.length()) { i -> array.getString(i) }
                },
                description = jsonObj.optString("description").ifEmpty { null },
                iconPath = jsonObj.optString("iconPath").ifEmpty { null },
                js = jsonObj.optString("js").ifEmpty { null },
                css = jsonObj.optString("css").ifEmpty { null },
                enabled = true,
                remoteDetailsUrl = jsonObj.optString("remoteDetailsUrl").ifEmpty { null }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing extension JSON", e)
            return null
        }
    }
}
