/*
 * Keeps the download list for a screen as a StateFlow fed by the preferences repository. It also
 * passes user actions to the repository or the download handler on the IO dispatcher. Two
 * collectors start at construction, and each writes every emitted list into _downloads. Deletions
 * then restart the collector held in loadJob. Every action runs in viewModelScope, so its pending
 * work is cancelled when the view model is cleared.
 */
package com.jalsabex.darkbrowser.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadViewModel : ViewModel(), KoinComponent {
    private val downloadPreferencesRepository: DownloadPreferencesRepository by inject()
    private val downloadHandler: DownloadHandler by inject()

    /**
     * Starts empty until the repository's first emission and is written only from IO coroutines.
     */
    private val _downloads = MutableStateFlow<List<DownloadItem>>(emptyList())
    val downloads: StateFlow<List<DownloadItem>> = _downloads.asStateFlow()
    /**
     * Tracks only the collector from loadDownloads; the one from observeDownloadUpdates is not
     * held and runs for the scope's lifetime.
     */
    private var loadJob: Job? = null

    init {
        loadDownloads()
        observeDownloadUpdates()
    }

    private fun loadDownloads() {
        // Each call replaces the previous collector, so refreshing never adds another one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            // The handler only assigns, so each emission overwrites the value.
            downloadPreferencesRepository.getAllDownloadItems().collectLatest { items ->
                _downloads.value = items
            }
        }
    }

    private fun observeDownloadUpdates() {
        // Re-publishes the whole list whenever the stored download items change.
        viewModelScope.launch(Dispatchers.IO) {
            downloadPreferencesRepository.getAllDownloadItems().collectLatest { items ->
                _downloads.value = items
            }
        }
    }

    /**
     * Returns before the handler runs; any status change reaches the list only through the
     * repository flow.
     */
    fun cancelDownload(downloadId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            downloadHandler.cancelDownload(downloadId)
        }
    }

    fun retryDownload(downloadId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            downloadHandler.retryDownload(downloadId)
        }
    }

    fun deleteDownload(downloadId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            downloadPreferencesRepository.deleteDownloadItem(downloadId)
            loadDownloads() // Refresh the list after deletion
        }
    }

    fun clearAllCompletedDownloads(): Boolean {
        return clearDownloads(listOf(DownloadStatus.COMPLETED))
    }

    fun clearFailedDownloads(): Boolean {
        // For example, a list with one FAILED, one CANCELLED and one COMPLETED item loses two
        // entries.
        return clearDownloads(listOf(DownloadStatus.FAILED, DownloadStatus.CANCELLED))
    }

    fun clearAllDownloads(): Boolean {
        return clearDownloads(listOf(DownloadStatus.COMPLETED, DownloadStatus.FAILED, DownloadStatus.CANCELLED))
    }

    private fun clearDownloads(statuses: List<DownloadStatus>): Boolean {
        viewModelScope.launch(Dispatchers.IO) {
            // Filters the list held at that moment, so items not yet emitted by the repository
            // stay stored.
            val downloadsToDelete = _downloads.value.filter { it.status in statuses }
            downloadsToDelete.forEach {
                downloadPreferencesRepository.deleteDownloadItem(it.downloadId)
            }
            loadDownloads() // Refresh list
        }
        return true // Always returns true once the clearing is launched
    }

    fun clearAllDownloadsAndReset() {
        viewModelScope.launch(Dispatchers.IO) {
            downloadPreferencesRepository.clearAllDownloadItems()
            // Emptied directly rather than waiting for the repository flow to emit.
            _downloads.value = emptyList()
        }
    }
}
