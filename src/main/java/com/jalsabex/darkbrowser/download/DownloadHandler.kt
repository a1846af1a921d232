/*
 * Starts downloads through the Android DownloadManager, records each enqueued one as a
 * DownloadItem in the preferences repository, and later opens, shares, cancels or retries them.
 * startDownload builds the request with a file name taken from Content-Disposition or the URL,
 * then enqueues it and saves a PENDING item on an IO coroutine. cancelDownload and retryDownload
 * find that item by the DownloadManager id. The status updater is started once a request is built.
 * Work runs on background coroutines, so results and errors are shown as toasts posted to the main
 * thread.
 */
package com.jalsabex.darkbrowser.download

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.net.toUri

import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository

import java.io.File
import java.time.LocalDateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadHandler(
    private val context: Context,
    private val downloadStatusUpdater: DownloadStatusUpdater
) : KoinComponent {
    /**
     * Resolved lazily through Koin on first use, which here is always inside an IO coroutine.
     */
    private val downloadPreferencesRepository: DownloadPreferencesRepository by inject()

    private val downloadManager: DownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Builds the request on the caller's thread and returns before the enqueue and save have run,
     * so the new item is not yet stored when this returns.
     */
    fun startDownload(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?) {
        val fileName = getFileNameFromContentDisposition(contentDisposition, url)
        // A bad URI makes this return early, so the status updater is not started and nothing is
        // saved.
        val request = try {
            DownloadManager.Request(url.toUri())
        } catch (e: IllegalArgumentException) {
            // DownloadManager takes only http(s) links, not a page's blob: or data: ones.
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(context, "Download failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
            return
        }.apply {
            if(userAgent != null)
                addRequestHeader("User-Agent", userAgent)
            // The name comes from baseFileName, so it carries no path separators that could point
            // outside Downloads.
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setMimeType(mimetype)
        }
        // Started here on the calling thread, before the IO coroutine below has enqueued or saved
        // anything.
        downloadStatusUpdater.startUpdating()
        request.setTitle(fileName)
        request.setDescription("Downloading file")

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The returned id is the key that cancelDownload and retryDownload later use to
                // find this item.
                val downloadId = downloadManager.enqueue(request)
                // Stores the URL and MIME type so retryDownload can rebuild the request from this
                // record alone.
                val downloadItem = DownloadItem(
                    fileName,
                    0,
                    DownloadStatus.PENDING,
                    null,
                    url,
                    LocalDateTime.now(),
                    downloadId,
                    mimeType = mimetype
                )
                downloadPreferencesRepository.saveDownloadItem(downloadItem)
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show()
                }
            } catch (e: SecurityException) {
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(
                        context,
                        "Download failed: Storage permission required",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, "Download failed: ${e.message}", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    /**
     * A file: URI is turned into a content URI through this app's FileProvider. Any other scheme
     * is shared as it is. The read grant lets the chosen app open it.
     */
    fun shareDownloadedFile(localUri: String, mimeType: String) {
        try {
            val uri = localUri.toUri()
            val fileUri = if (uri.scheme == "file") {
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    File(uri.path!!)
                )
            } else {
                uri
            }
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, fileUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooserIntent = Intent.createChooser(shareIntent, "Share File via")
            // Needed to start an activity from a Context that is not an Activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooserIntent)
        } catch (e: IllegalArgumentException) {
            Toast.makeText(context, "Error sharing file", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Resolves the URI the same way as shareDownloadedFile, but asks for an app that can view the
     * data with the given MIME type.
     */
    fun openDownloadedFile(localUri: String, mimeType: String) {
        try {
            val uri = localUri.toUri()
            val fileUri = if (uri.scheme == "file") {
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    File(uri.path!!)
                )
            } else {
                uri
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, "Open with")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: IllegalArgumentException) {
            Toast.makeText(context, "Error opening file", Toast.LENGTH_LONG).show()
        }
    }

    fun cancelDownload(downloadId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The system download is removed before the stored item changes, so a failure here
                // leaves the record untouched.
                downloadManager.remove(downloadId)
                // first() reads the current stored value once. If no item has this id, nothing is
                // saved and no toast is shown.
                downloadPreferencesRepository.getDownloadItem(downloadId).first().let {
                    it?.let {
                        val updatedItem =
                            it.copy(status = DownloadStatus.CANCELLED)
                        downloadPreferencesRepository.saveDownloadItem(updatedItem)
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(context, "Cancelled", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, "Error cancelling download", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Acts only on CANCELLED or FAILED items. The old record is deleted and a new download gets a
     * new id. No user agent or Content-Disposition is passed, so the file name comes from the
     * URL's last path segment.
     */
    fun retryDownload(downloadId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            downloadPreferencesRepository.getDownloadItem(downloadId).first().let {
                it?.let {
                    if (it.status == DownloadStatus.CANCELLED || it.status == DownloadStatus.FAILED) {
                        downloadPreferencesRepository.deleteDownloadItem(downloadId)
                        startDownload(it.downloadUrl, null, null, it.mimeType)
                        CoroutineScope(Dispatchers.IO).launch {
                            // startDownload has already started the updater. This starts it again
                            // one second later.
                            delay(1000)  // 1 second delay
                            downloadStatusUpdater.startUpdating()
                        }
                    }
                }
            }
        }
    }

    private fun getFileNameFromContentDisposition(
        contentDisposition: String?,
        url: String
    ): String {
        val name = contentDisposition?.let {
            // The value may be quoted (filename="a b.pdf") or a bare token (filename=report.pdf).
            val regex = """filename\s*=\s*(?:"([^"]*)"|([^;]+))""".toRegex()
            regex.find(it)?.groupValues?.let { groups ->
                if (groups.size > 2) groups[1].ifEmpty { groups[2].trim() } else null
            }
        } ?: url.toUri().lastPathSegment.orEmpty()
        return baseFileName(name)
    }

    /**
     * Keeps only the part after the last '/' or '\', so "../../x.txt" becomes "x.txt". "." becomes
     * "_" and ".." becomes "__". An empty name stays empty.
     */
    private fun baseFileName(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") base.replace('.', '_') else base
    }
}
