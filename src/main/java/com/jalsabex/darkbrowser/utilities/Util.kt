/*
 * Holds top-level helpers for a browser app: copying files and loading favicons, intents for the
 * store page, settings, email and sharing, default-browser checks, Compose modifiers for section
 * backgrounds and gradients, and URL matching with page injection for extensions. On the injection
 * path, injectExtensions or injectExtensionsEarly keeps only enabled extensions whose patterns
 * pass urlMatches, then sends each one's CSS and JS into the page as self-guarding snippets. The
 * functions share no state. The suspend helpers move to Dispatchers.IO themselves, so a
 * main-thread coroutine can call them. The modifiers are composable because they read
 * MaterialTheme.extendedColors.
 */
package com.jalsabex.darkbrowser.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toUri
import coil.Coil
import coil.request.ImageRequest
import com.jalsabex.darkbrowser.extensions.BrowserExtension
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Copies the content behind uri into the app cache directory under fileName and returns a file Uri
 * for the copy. A null uri, a null stream or any exception gives null.
 */
suspend fun copyUriToInternalStorage(context: Context, uri: Uri?, fileName: String): Uri? {
    if (uri == null) return null
    return withContext(Dispatchers.IO) {
        try {
            // A null stream from the resolver gives null without creating the file. Both streams
            // are closed by use, whether the copy succeeds or fails.
            val inputStream = context.contentResolver.openInputStream(uri) ?: return@withContext null
            // An existing cache file with the same name is overwritten.
            val file = File(context.cacheDir, fileName)
            inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

suspend fun fetchFavicon(context: Context, url: String): ImageBitmap? {
    return withContext(Dispatchers.IO) {
        try {
            val faviconUrl = URL(URL(url), "/favicon.ico").toString()
            val request = ImageRequest.Builder(context)
                .data(faviconUrl)
                .size(64)
                .build()
            // execute suspends until Coil finishes. A failed load has no drawable, so the result
            // is null.
            val drawable = Coil.imageLoader(context).execute(request).drawable
            drawable?.toBitmap()?.asImageBitmap()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

/**
 * Tries the market scheme first. If no app handles it, startActivity throws
 * ActivityNotFoundException and the web store page is opened instead. A failure on that second
 * attempt is not caught.
 */
fun openAppInPlayStore(context: Context) {
    val packageName = context.packageName
    try {
        "market://details?id=$packageName".let { playStoreUrl ->
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    playStoreUrl.toUri()
                )
            )
        }
    } catch (_: ActivityNotFoundException) {
        "https://play.google.com/store/apps/details?id=$packageName".let { playStoreUrl ->
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    playStoreUrl.toUri()
                )
            )
        }
    }
}

fun checkIfDefaultBrowser(context: Context): Boolean {
    // A bare http view intent asks which app handles web links by default.
    val intent = Intent(Intent.ACTION_VIEW, "http://".toUri())
    val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
    val currentHandlerPackage = resolveInfo?.activityInfo?.packageName
    // Gives false when nothing resolves or when the resolved activity belongs to another package.
    return currentHandlerPackage == context.packageName
}

fun openDefaultAppsSettings(context: Context) {
    val intent = Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
    // startActivity is called without a guard, so an exception is not caught here.
    context.startActivity(intent)
}

fun sendReportEmail(context: Context, reportText: String, reportTypeName: String) {
    val recipient = "feedback@mail.example"

    // ACTION_SENDTO with "mailto:" data limits handlers to email apps. The recipient goes in as an
    // array because EXTRA_EMAIL expects one. The report type becomes the subject.
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = "mailto:".toUri()
        putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        putExtra(Intent.EXTRA_SUBJECT, reportTypeName)
        putExtra(Intent.EXTRA_TEXT, reportText)
    }

    // Checking for a handler first shows a toast instead of letting startActivity throw
    // ActivityNotFoundException.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    } else {
        Toast.makeText(context, "No email app found.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Clips to the radius and then paints a vertical gradient. Its four evenly spaced stops sit at 0,
 * 1/3, 2/3 and the full height. The layer stays transparent down to two thirds of the height and
 * ramps to progressBarColor1 at 40% alpha at the bottom.
 */
@Composable
fun Modifier.overlayBackground(radius: Dp = 0.dp): Modifier = this
    .clip(RoundedCornerShape(radius))
    .background(
        brush = Brush.verticalGradient(
            colors = listOf(
                MaterialTheme.extendedColors.default.copy(alpha = 0.0f),
                MaterialTheme.extendedColors.default.copy(alpha = 0.0f),
                MaterialTheme.extendedColors.default.copy(alpha = 0.0f),
                MaterialTheme.extendedColors.progressBarColor1.copy(alpha = 0.4f),
            )
        )
    )

/**
 * Only a selected item that is not first gets opaque homeSheetBg. Every other case, including a
 * selected first item, gets 20% alpha. The background carries its own shape, and the later clip
 * applies to the content drawn after it.
 */
@Composable
fun Modifier.homeSectionBG(isSelected: Boolean, isFirst: Boolean): Modifier = this
    .fillMaxWidth()
    .background(
        if (isSelected && !isFirst) MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 1.0f)
        else MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 0.2f),
        shape = RoundedCornerShape(16.dp))
    .clip(RoundedCornerShape(16.dp))

/**
 * Uses the same fill rule as homeSectionBG and adds a 1dp outline in inverseSimple at 12% alpha.
 * The fill, the border and the clip all use the same 16dp corners.
 */
@Composable
fun Modifier.homeSectionBorder(isSelected: Boolean, isFirst: Boolean): Modifier = this
    .fillMaxWidth()
    .background(
        if (isSelected && !isFirst) MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 1.0f)
        else MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 0.2f),
        shape = RoundedCornerShape(16.dp)
    )
    .border(
        BorderStroke(1.dp, MaterialTheme.extendedColors.inverseSimple.copy(0.12f)),
        shape = RoundedCornerShape(16.dp)
    )
    .clip(RoundedCornerShape(16.dp))

/**
 * Six stops spaced at fifths of the height fade sectionBG1 from opaque at the top to transparent
 * at the bottom. Most of the fall happens in the upper 40%.
 */
@Composable
fun Modifier.fadeOutGradientBackground(radius: Dp = 0.dp): Modifier = this
    .clip(RoundedCornerShape(radius))
    .background(
        brush = Brush.verticalGradient(
            colors = listOf(
                MaterialTheme.extendedColors.sectionBG1.copy(alpha = 1.0f),
                MaterialTheme.extendedColors.sectionBG1.copy(alpha = 0.8f),
                MaterialTheme.extendedColors.sectionBG1.copy(alpha = 0.4f),
                MaterialTheme.extendedColors.sectionBG1.copy(alpha = 0.2f),
                MaterialTheme.extendedColors.sectionBG1.copy(alpha = 0.03f),
                MaterialTheme.extendedColors.sectionBG1.copy(alpha = 0.0f)
            )
        )
    )

/**
 * Uses the same six-stop fade as fadeOutGradientBackground, but applies it to the border stroke in
 * accent1, so the outline disappears toward the bottom edge.
 */
@Composable
fun Modifier.fadeOutGradientBorder(strokeWidth: Dp =  1.dp,radius: Dp = 0.dp): Modifier = this
    .border(
        width = strokeWidth,
        brush = Brush.verticalGradient(
            colors = listOf(
                MaterialTheme.extendedColors.accent1.copy(alpha = 1.0f),
                MaterialTheme.extendedColors.accent1.copy(alpha = 0.8f),
                MaterialTheme.extendedColors.accent1.copy(alpha = 0.4f),
                MaterialTheme.extendedColors.accent1.copy(alpha = 0.2f),
                MaterialTheme.extendedColors.accent1.copy(alpha = 0.03f),
                MaterialTheme.extendedColors.accent1.copy(alpha = 0.0f)
            )
        ),
        shape = RoundedCornerShape(radius)
    )
    .clip(RoundedCornerShape(radius))

suspend fun getAppVersionName(context: Context): String {
    return withContext(Dispatchers.IO) {
        try {
            // versionName can be null, and orEmpty turns that into "". A failed lookup is also
            // caught and gives "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (_: Exception) {
            ""
        }
    }
}

fun shareApp(context: Context, message: String = "Check out this amazing browser app!\n\nDownload Now: \uD83D\uDE0D\nhttps://play.google.com/store/apps/details?id=com.jalsabex.darkbrowser") {
    // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target. Any failure to
    // start it shows a toast.
    val intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, message)
        type = "text/plain"
    }
    try {
        context.startActivity(Intent.createChooser(intent, "Share via"))
    } catch (_: Exception) {
        Toast.makeText(context, "Could not share", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Removes a fraction only when it is made entirely of zeros. For example, "2.00" gives "2" and
 * "3." gives "3", while "2.50" is left unchanged because the regex must reach the end right after
 * the zeros.
 */
fun String.removeTrailingZerosAfterDecimal(): String {
    return if (this.contains(".")) {
        this.replace(Regex("\\.0*$"), "")
    } else {
        this
    }
}

fun shouldOpenExternally(url: String): Boolean {
    return try {
        val uri = url.toUri()
        // A URL with no scheme, such as a relative "page.html", stays in the WebView.
        val scheme = uri.scheme ?: return false

        // Only http and https stay in the WebView, in any case. Schemes such as file or javascript
        // count as external.
        scheme.lowercase() !in listOf("http", "https")
    } catch (_: Exception) {
        true // fallback: treat invalid URLs as external intents
    }
}

// Utility to match URLs using a set of wildcard patterns
fun urlMatches(url: String?, matchUrls: List<String>): Boolean {
    // A null url or an empty pattern list never matches.
    if (url == null) return false

    if (matchUrls.isEmpty()) return false

    // Match at least one pattern
    return matchUrls.any { pattern ->
        val regex = Regex(
            pattern
                .split("*")
                .joinToString(".*") { Regex.escape(it) }
        )
        regex.matches(url)
    }
}

/**
 * Meant to be called after a page loads, since it returns early on a null url.
 */
fun injectExtensions(
    webView: WebView,
    extensions: List<BrowserExtension>,
    url: String?
) {
    if (url == null) return
    extensions
        .filter { extension -> extension.enabled && urlMatches(url, extension.matchUrls) }
        .forEach { extension ->
            // Inject CSS if available
            extension.css?.let { css ->
                val styleId = "injected-style-${extension.name.hashCode()}"
                // The CSS goes in as a quoted JS string literal, so the page gets it unchanged.
                val style = """
                (function() {
                    if (document.getElementById('$styleId')) return;
                    var style = document.createElement('style');
                    style.id = '$styleId';
                    style.innerHTML = ${JSONObject.quote(css)};
                    (document.head || document.documentElement).appendChild(style);
                })();
            """.trimIndent()
                webView.evaluateJavascript(style, null)
            }
            // Inject JS if available
            extension.js?.let { js ->
                val scriptId = "injected-script-${extension.name.hashCode()}"
                // The JS goes in as a quoted JS string literal, so the page gets it unchanged.
                val script = """
                (function() {
                    if (document.getElementById('$scriptId')) return;
                    var script = document.createElement('script');
                    script.id = '$scriptId';
                    script.type = 'text/javascript';
                    script.innerHTML = ${JSONObject.quote(js)};
                    (document.head || document.documentElement).appendChild(script);
                })();
            """.trimIndent()
                webView.evaluateJavascript(script, null)
            }
        }
}

/**
 * Does the same work as injectExtensions, but the url is required and ids use the "early-" prefix.
 * A page that gets both calls can therefore hold one early copy and one late copy of the same
 * extension.
 */
fun injectExtensionsEarly(
    webView: WebView,
    extensions: List<BrowserExtension>,
    url: String
) {
    extensions
        .filter { it.enabled && urlMatches(url, it.matchUrls) }
        .forEach { extension ->
            // Inject CSS as early as possible
            extension.css?.let { css ->
                val styleId = "early-style-${extension.name.hashCode()}"
                // Unlike the late path, this sets type "text/css" on the style element. The CSS is
                // quoted with JSONObject.quote, so it arrives as a JS string literal.
                val style = """
                (function() {
                    if (document.getElementById('$styleId')) return;
                    var style = document.createElement('style');
                    style.id = '$styleId';
                    style.type = 'text/css';
                    style.innerHTML = ${JSONObject.quote(css)};
                    (document.head || document.documentElement).appendChild(style);
                })();
            """.trimIndent()
                webView.evaluateJavascript(style, null)
            }
            // Inject JS early
            extension.js?.let { js ->
                val scriptId = "early-script-${extension.name.hashCode()}"
                val script = """
                (function() {
                    if (document.getElementById('$scriptId')) return;
                    var script = document.createElement('script');
                    script.id = '$scriptId';
                    script.type = 'text/javascript';
                    script.innerHTML = ${JSONObject.quote(js)};
                    (document.head || document.documentElement).appendChild(script);
                })();
            """.trimIndent()
                webView.evaluateJavascript(script, null)
            }
        }
}

// Check if this app is the default browser
fun isDefaultBrowser(context: Context): Boolean {
    // Does the same resolution as checkIfDefaultBrowser and gives the same result for the same
    // system state.
    val intent = Intent(Intent.ACTION_VIEW, "http://".toUri())
    val resolveInfo: ResolveInfo? = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
    val currentHandlerPackage = resolveInfo?.activityInfo?.packageName
    return currentHandlerPackage == context.packageName
}
