package com.jalsabex.darkbrowser.download

import android.app.DownloadManager
import android.content.Context
import android.util.Log
import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class DownloadStatusUpdater(private val context: Context) : KoinComponent {

    private val downloadPreferencesRepository: DownloadPreferencesRepository by inject()
    private val downloadManager: DownloadManager by inject()
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    @Volatile
    internal var isUpdating = false

    /** Counts the loops started, so a loop still mid-pass when a newer one starts ends there. */
    @Volatile
    private var generation = 0

    @Synchronized
    fun startUpdating() {
        // A second call while a loop is running returns here, so only one polling coroutine runs
        // at a time.
        if (isUpdating) {
            return
        }
        isUpdating = true
        val loop = ++generation
        coroutineScope.launch {
            var keepUpdating = true
            // The loop ends either when stopUpdating clears the flag from outside, when a later
            // start replaces it, or when a pass reports nothing active, so a paused download keeps
            // polling every 500 ms.
            while (isUpdating && keepUpdating && loop == generation) {
                keepUpdating = updateDownloadStatuses()
                if (keepUpdating) {
                    delay(500) // Poll every 500ms
                }
            }

            // Clearing the flag after the loop lets a later startUpdating call launch a new
            // polling coroutine.
            if (!keepUpdating) {
                stopUpdating()
            }
        }
    }

    @Synchronized
    fun stopUpdating() {
        isUpdating = false
    }

    /**
     * Returns true only while the download manager still reports at least one active download
     * among the stored items; an empty history, no matching rows or a failed query all yield
     * false.
     */
    private suspend fun updateDownloadStatuses(): Boolean {
        val allDownloadItems = downloadPreferencesRepository.getAllDownloadItems().first()

        if (allDownloadItems.isEmpty()) {
            // Nothing in history, no need to update
            return false
        }

        val query = DownloadManager.Query()
        // Only query downloads that are in our list
        val ids = allDownloadItems.map { it.downloadId }.toLongArray()
        if (ids.isEmpty()) {
            return false
        }
        query.setFilterById(*ids)

        var updatesMade = false
        var activeDownloadCount = 0

        try {
            downloadManager.query(query).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val downloadId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
                        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        val bytesDownloadedSoFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val totalSizeBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))

                        val localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        val localUri = if (localUriIndex != -1) cursor.getString(localUriIndex) else null

                        val mediaTypeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)
                        val mimeType = if (mediaTypeIndex != -1) cursor.getString(mediaTypeIndex) else null

                        var percentage = 0
                        var size: String? = null
                        if (totalSizeBytes > 0) {
                            // Integer division truncates: 512 of 1024 bytes gives 50; while the
                            // total is unknown (zero or below), percentage stays 0 and size stays
                            // null.
                            percentage = ((bytesDownloadedSoFar * 100) / totalSizeBytes).toInt()
                            // Binary megabytes: 3,145,728 bytes formats as "3.00 MB", with the
                            // decimal separator of the default locale.
                            val sizeInMegabytes = totalSizeBytes.toDouble() / (1024 * 1024)
                            size = String.format(Locale.getDefault(), "%.2f MB", sizeInMegabytes)
                        }

                        val downloadStatus = when (status) {
                            DownloadManager.STATUS_PENDING -> DownloadStatus.PENDING
                            DownloadManager.STATUS_RUNNING -> DownloadStatus.DOWNLOADING
                            DownloadManager.STATUS_PAUSED -> DownloadStatus.PAUSED
                            DownloadManager.STATUS_SUCCESSFUL -> DownloadStatus.COMPLETED
                            DownloadManager.STATUS_FAILED -> DownloadStatus.FAILED
                            else -> DownloadStatus.UNKNOWN
                        }

                        // PENDING, DOWNLOADING and PAUSED count as active; any of them keeps the
                        // loop polling, while COMPLETED, FAILED or UNKNOWN rows alone let it stop.
                        if (downloadStatus in listOf(
                                DownloadStatus.DOWNLOADING,
                                DownloadStatus.PENDING,
                                DownloadStatus.PAUSED
                            )
                        ) {
                            updatesMade = true
                            activeDownloadCount++
                        }

                        // Rows are saved only when the repository still holds an item with this
                        // id, checked in the same edit; the download manager's rows never create
                        // new items, and an item deleted meanwhile stays deleted.
                        downloadPreferencesRepository.updateDownloadItem(downloadId) { existingItem ->
                            // localUri is cleared for every status except COMPLETED, and the
                            // stored mimeType is replaced only by a non-null type from a completed
                            // row.
                            existingItem.copy(
                                progress = percentage,
                                status = downloadStatus,
                                fileSize = size,
                                localUri = if (downloadStatus == DownloadStatus.COMPLETED) localUri else null,
                                reason = reason,
                                mimeType = if (downloadStatus == DownloadStatus.COMPLETED && mimeType != null) mimeType else existingItem.mimeType
                            )
                        }
                    } while (cursor.moveToNext())
                }
            }

            // If there are no active downloads left in the list returned from the query, stop the updater.
            if (activeDownloadCount == 0 && isUpdating) {
                stopUpdating()
                return false
            }
        } catch (e: Exception) {
            // A failed query or update keeps the result gathered so far
            Log.e("DownloadStatusUpdater", "Download status update failed", e)
        }

        return updatesMade
    }
}
