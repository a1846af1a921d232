package com.jalsabex.darkbrowser.home

import android.content.Context
import android.net.Uri
import com.jalsabex.darkbrowser.utilities.copyUriToInternalStorage

/**
 * Wraps the shared copy utility with a stored Context so callers only pass the source URI and
 * target file name.
 */
class BackgroundImageRepository(private val context: Context) {
    /**
     * Copies the content from a given image URI to the app's private internal storage.
     *
     * @param sourceUri The URI of the image to copy.
     * @param targetFileName The desired name for the file in internal storage.
     * @return The URI of the copied file.
     */
    suspend fun copyImageToInternalStorage(sourceUri: Uri, targetFileName: String): Uri? {
        // This function delegates the actual I/O work to the shared utility.
        return copyUriToInternalStorage(context, sourceUri, targetFileName)
    }
}
