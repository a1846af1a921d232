package com.jalsabex.darkbrowser.download

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider

import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.time.LocalDateTime
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageDownloader(
    private val context: Context,
    private val downloadHandler: DownloadHandler,
    private val downloadPreferencesRepository: DownloadPreferencesRepository
) {
    /** The latest PENDING save, which a status update waits for before writing its own. */
    private var pendingSave: Job? = null

    /**
     * Downloads an image from a given URL.
     * Handles base64-encoded data URIs, as well as standard URLs.
     *
     * @param imageUrl The URL of the image to download.
     */
    fun downloadImage(imageUrl: String) {
        // The whole dispatch, including the unsupported-format toast, runs on the main thread
        // 2,000 ms after the call, not right away.
        Handler(Looper.getMainLooper()).postDelayed({
            when {
                imageUrl.startsWith("data:image/") -> {
                    // The data URI is passed as its own original URL, so the stored download item
                    // keeps the full base64 string.
                    downloadBase64Image(imageUrl, imageUrl)
                }

                imageUrl.startsWith("http://") || imageUrl.startsWith("https://") -> {
                    // HTTP(S) images skip the MediaStore path and the repository here.
                    // downloadHandler receives only the URL, with the other arguments left null.
                    downloadUrlImage(imageUrl)
                }

                else -> {
                    Toast.makeText(context, "Unsupported image URL format", Toast.LENGTH_SHORT).show()
                }
            }
        }, 2000) // 2-second delay
    }


    /**
     * Copies an image to the clipboard.
     * It first loads the image bitmap from the provided URL and then copies it.
     *
     * @param imageUrl The URL of the image to copy.
     */
    fun copyImageToClipboard(imageUrl: String?) {
        if (imageUrl == null) {
            Toast.makeText(context, "Image URL is missing.", Toast.LENGTH_SHORT).show()
            return
        }

        // Loading is done off the main thread, and the clipboard write happens back on Main. Each
        // call creates a new, unscoped coroutine scope, so the work is not cancelled with any
        // screen.
        CoroutineScope(Dispatchers.IO).launch {
            val imageBitmap = loadImageBitmap(imageUrl)
            withContext(Dispatchers.Main) {
                if (imageBitmap != null) {
                    copyBitmap(imageBitmap)
                } else {
                    Toast.makeText(context, "Failed to load image for copying.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Copies a Bitmap to the system clipboard.
     *
     * @param bitmap The Bitmap to be copied.
     */
    private fun copyBitmap(bitmap: Bitmap) {
        // The clipboard, URL-share and base64-share files all go into this cache subfolder. The
        // FileProvider authority used below must be able to serve this path for getUriForFile to
        // succeed.
        val sharedDir = File(context.cacheDir, "shared_images")
        sharedDir.mkdirs()
        // The timestamp keeps each copy in a separate file, so a URI already on the clipboard
        // keeps pointing at its own image. Files in this folder are not deleted here.
        val imageFile = File(sharedDir, "clipboard_image_${System.currentTimeMillis()}.png")

        try {
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            val contentUri = FileProvider.getUriForFile(
                context,
                "com.jalsabex.darkbrowser.fileprovider",
                imageFile
            )
            // The clipboard holds a content URI, not the bitmap itself, so a paste reads the file
            // written above.
            val clip = ClipData.newUri(context.contentResolver, "Image", contentUri)
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(clip)
        } catch (e: IOException) {
            Toast.makeText(context, "Error copying image: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads an image from a URL (or a data URI) and returns it as a Bitmap.
     * This operation should be performed on a background thread.
     *
     * @param imageUrl The URL of the image to load.
     * @return The loaded Bitmap, or null if the image couldn't be loaded.
     */
    internal suspend fun loadImageBitmap(imageUrl: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            if (imageUrl.startsWith("data:image/")) {
                // Everything after the first comma is treated as base64, without checking for a
                // ";base64" marker; a payload that is not valid base64 gives null like a failed read.
                val base64String = imageUrl.substringAfter(",")
                val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            } else {
                // A null result from decoding, for example with non-image content, is returned
                // as null just like an IOException.
                URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Shares an image from a given URL using the system's share sheet.
     * Handles both base64-encoded data URIs and standard URLs.
     *
     * @param imageUrl The URL of the image to share.
     */
    fun shareImage(imageUrl: String?) {
        if (imageUrl == null) {
            Toast.makeText(context, "Invalid image URL for sharing.", Toast.LENGTH_SHORT).show()
            return
        }

        when {
            imageUrl.startsWith("data:image/") -> {
                shareBase64Image(imageUrl)
            }
            imageUrl.startsWith("http://") || imageUrl.startsWith("https://") -> {
                shareUrlImage(imageUrl)
            }
            else -> {
                Toast.makeText(context, "Unsupported image URL format for sharing.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Downloads an image from a regular HTTP/HTTPS URL, saves it to a cache directory,
     * and then creates a share intent.
     *
     * @param imageUrl The URL of the image to be shared.
     */
    private fun shareUrlImage(imageUrl: String) {

        // Starting on Main.immediate lets the final toast and startActivity share one coroutine.
        // loadImageBitmap moves the network read to IO on its own; the file is written on IO, and
        // the toasts and startActivity go back to Main.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val bitmap = loadImageBitmap(imageUrl)
            if (bitmap != null) {
                withContext(Dispatchers.IO) {
                    try {
                        val sharedDir = File(context.cacheDir, "shared_images")
                        sharedDir.mkdirs()
                        val imageFile = File(sharedDir, "shared_image_${System.currentTimeMillis()}.jpg")

                        val fileOutputStream = FileOutputStream(imageFile)
                        // Shared images are always re-encoded as JPEG at quality 100, whatever the
                        // source format, which matches the "image/jpeg" type set on the intent.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                        fileOutputStream.close()

                        val contentUri = FileProvider.getUriForFile(
                            context,
                            "com.jalsabex.darkbrowser.fileprovider",
                            imageFile
                        )

                        if (contentUri != null) {
                            val shareIntent = ShareCompat.IntentBuilder(context)
                                .setChooserTitle("Share Image")
                                .setType("image/jpeg")
                                .setStream(contentUri)
                                .createChooserIntent()

                            withContext(Dispatchers.Main) { context.startActivity(shareIntent) }
                        } else {
                            // Show a specific Toast for content URI failure
                            withContext(Dispatchers.Main) {
                                Toast.makeText(context, "Error sharing image: Failed to create content URI.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Show a specific Toast for file saving or any other issue
                        withContext(Dispatchers.Main) {
                            Toast.makeText(context, "Error sharing image: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                // Show a specific Toast for image loading failure
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Failed to load image for sharing.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Decodes a base64-encoded image data URI and prepares it for sharing.
     * This function needs to save the image to a file before it can be shared.
     *
     * @param base64DataUri The base64 data URI of the image.
     */
    private fun shareBase64Image(base64DataUri: String) {
        try {
            // With no comma, indexOf returns -1, so the substring starts at 0 and the whole URI is
            // decoded as base64.
            val startIndex = base64DataUri.indexOf(",") + 1
            val base64Data = base64DataUri.substring(startIndex)
            val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

            // Check if bitmap decoding was successful
            if (bitmap != null) {
                val sharedDir = File(context.cacheDir, "shared_images")
                sharedDir.mkdirs()
                val imageFile = File(sharedDir, "shared_image_base64_${System.currentTimeMillis()}.jpg")
                val fileOutputStream = FileOutputStream(imageFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.close()

                val contentUri = FileProvider.getUriForFile(
                    context,
                    "com.jalsabex.darkbrowser.fileprovider",
                    imageFile
                )

                if (contentUri != null) {
                    val shareIntent = ShareCompat.IntentBuilder(context)
                        .setChooserTitle("Share Image")
                        .setType("image/jpeg")
                        .setStream(contentUri)
                        .createChooserIntent()

                    context.startActivity(shareIntent)
                } else {
                    Toast.makeText(context, "Error sharing image: Failed to create content URI.", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Error sharing image: Image decoding failed.", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Error sharing image: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Downloads an image from a base64-encoded data URI.
     * The decoded bitmap is then saved to the device's public Downloads directory.
     *
     * @param base64DataUri The data URI string of the image.
     * @param originalImageUrl The original URL of the image, stored with the download item.
     */
    private fun downloadBase64Image(base64DataUri: String, originalImageUrl: String) {
        val base64String = base64DataUri.substringAfter(",")
        // Without a ";base64" marker the payload is percent-encoded text, such as an inline SVG.
        val decodedBytes = if (base64DataUri.substringBefore(",").endsWith(";base64")) {
            Base64.decode(base64String, Base64.DEFAULT)
        } else {
            Uri.decode(base64String).toByteArray()
        }
        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

        // The triple is built from the data URI header and the raw decoded bytes, so the recorded
        // size is the size of the payload, not of the file written later. For 2,560 bytes this
        // gives "2.5 KB"; for 3,145,728 bytes it gives "3.0 MB".
        val (fileName, fileSize, mimeType) = generateFileNameAndSize(base64DataUri, decodedBytes)

        val downloadItem = DownloadItem(
            fileName,
            0,
            DownloadStatus.PENDING,
            fileSize,
            originalImageUrl,
            LocalDateTime.now(),
            System.currentTimeMillis(),
            mimeType = mimeType
        )
        // The PENDING record is saved on a separate IO coroutine; the later COMPLETED or FAILED
        // save waits for it, so the final status is written last.
        pendingSave = CoroutineScope(Dispatchers.IO).launch {
            downloadPreferencesRepository.saveDownloadItem(downloadItem)
        }

        if (bitmap != null) {
            saveImageToDownloads(bitmap, fileName, downloadItem, mimeType)
        } else {
            updateDownloadItemStatus(downloadItem, DownloadStatus.FAILED, reason = DownloadManager.ERROR_UNKNOWN)
            Toast.makeText(context, "Download failed: Image decoding error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Generates a file name, size, and MIME type from either a data URI or a standard URL.
     *
     * @param imageUrl The URL or data URI string of the image.
     * @param imageBytes The byte array (if from a data URI) to calculate size from.
     * @return A Triple containing the file name, file size, and MIME type.
     */
    private fun generateFileNameAndSize(imageUrl: String, imageBytes: ByteArray): Triple<String, String?, String?> {
        var mimeType: String? = null
        val extension: String

        if (imageUrl.startsWith("data:image/")) {
            // For "data:image/png;base64,..." this yields "image/png", and for
            // "data:image/svg+xml,..." "image/svg+xml".
            mimeType = imageUrl.substringAfter("data:").substringBefore(",").substringBefore(";")
            extension = when (mimeType) {
                "image/jpeg", "image/jpg" -> "jpg"
                "image/png" -> "png"
                "image/gif" -> "gif"
                "image/webp" -> "webp"
                else -> "png"
            }
        } else {
            // Only the query string is stripped, so a fragment or a path segment after the last
            // dot becomes part of the extension. For example, "a/b.jpg?x=1" gives "jpg", and
            // "host.com/img" gives "com/img".
            val cleanUrl = imageUrl.substringBefore("?")
            extension = if (cleanUrl.contains(".")) {
                cleanUrl.substringAfterLast(".").ifEmpty { "png" }
            } else {
                "png"
            }
            // The extension keeps its original case in the file name. Only this lookup lowercases
            // it, so "PNG" maps to image/png but the file is still named ".PNG".
            mimeType = when (extension.lowercase(Locale.getDefault())) {
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                else -> "image/png"
            }
        }

        // The name has millisecond resolution, so two saves in the same millisecond produce the
        // same display name.
        val fileName = "Image_${System.currentTimeMillis()}.$extension"
        var fileSize: String? = null

        // An empty payload leaves the size null rather than "0.0 KB".
        if (imageBytes.isNotEmpty()) {
            val fileSizeKB = imageBytes.size / 1024.0
            // The KB/MB switch happens at 1,048,576 bytes.
            fileSize = if (fileSizeKB < 1024) {
                "%.1f KB".format(Locale.getDefault(), fileSizeKB)
            } else {
                "%.1f MB".format(Locale.getDefault(), fileSizeKB / 1024)
            }
        }

        return Triple(fileName, fileSize, mimeType)
    }

    /**
     * Saves a Bitmap to the public Downloads directory using MediaStore.
     *
     * @param bitmap The Bitmap to save.
     * @param fileName The desired file name.
     * @param downloadItem The DownloadItem to update with the status.
     * @param mimeType The MIME type of the image.
     */
    private fun saveImageToDownloads(bitmap: Bitmap, fileName: String, downloadItem: DownloadItem, mimeType: String?) {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            // The JPEG fallback matters only when no MIME type was derived. Every shown caller
            // passes the type from generateFileNameAndSize.
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType ?: "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

        try {
            if (uri != null) {
                // openOutputStream may return null even after a successful insert. The run block
                // handles that case the same way as a null URI.
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    val compressFormat = when (mimeType) {
                        "image/png" -> Bitmap.CompressFormat.PNG
                        // At quality 100 this is lossless WebP from Android 10 on.
                        "image/webp" -> Bitmap.CompressFormat.WEBP
                        else -> Bitmap.CompressFormat.JPEG
                    }
                    bitmap.compress(compressFormat, 100, outputStream)

                    // This status is written while the output stream is still open, before use
                    // closes it.
                    updateDownloadItemStatus(downloadItem, DownloadStatus.COMPLETED, localUri = uri.toString(), progress = 100, mimeType = mimeType)
                } ?: run {
                    updateDownloadItemStatus(downloadItem, DownloadStatus.FAILED, reason = DownloadManager.ERROR_UNKNOWN)
                    Toast.makeText(context, "Download failed: Error saving image", Toast.LENGTH_SHORT).show()
                }
            } else {
                updateDownloadItemStatus(downloadItem, DownloadStatus.FAILED, reason = DownloadManager.ERROR_UNKNOWN)
                Toast.makeText(context, "Download failed: Error saving image", Toast.LENGTH_SHORT).show()
            }
        } catch (e: IOException) {
            updateDownloadItemStatus(downloadItem, DownloadStatus.FAILED, reason = DownloadManager.ERROR_UNKNOWN)
            Toast.makeText(context, "Download failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Downloads an image from a regular HTTP/HTTPS URL.
     * This function delegates the download to the `downloadHandler`.
     *
     * @param imageUrl The URL of the image to download.
     */
    private fun downloadUrlImage(imageUrl: String) {
        downloadHandler.startDownload(imageUrl, null, null, null)
    }

    /**
     * Updates the download status in the repository.
     *
     * @param downloadItem The DownloadItem to update.
     * @param newStatus The new DownloadStatus.
     * @param reason An optional reason for the status change (e.g., an error code).
     * @param localUri An optional local URI of the downloaded file.
     * @param progress The updated download progress.
     * @param mimeType The updated MIME type.
     */
    private fun updateDownloadItemStatus(
        downloadItem: DownloadItem,
        newStatus: DownloadStatus,
        reason: Int? = null,
        localUri: String? = null,
        progress: Int? = null,
        mimeType: String? = null
    ) {
        // This copy keeps the previous progress and MIME type when no new value is passed. Reason
        // and localUri are always replaced, so a null argument clears them.
        val updatedItem = downloadItem.copy(
            progress = progress ?: downloadItem.progress,
            status = newStatus,
            reason = reason,
            localUri = localUri,
            mimeType = mimeType ?: downloadItem.mimeType
        )

        val previousSave = pendingSave
        CoroutineScope(Dispatchers.IO).launch {
            previousSave?.join()
            downloadPreferencesRepository.saveDownloadItem(updatedItem)
        }

        if (newStatus == DownloadStatus.FAILED) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
        } else if (newStatus == DownloadStatus.COMPLETED) {
            Toast.makeText(context, "Image downloaded", Toast.LENGTH_SHORT).show()
        }
    }
}
