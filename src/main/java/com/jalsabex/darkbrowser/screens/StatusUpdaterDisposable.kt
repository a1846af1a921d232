/*
 * Cleanup handle for a Compose effect: when that effect is disposed, dispose() stops the given
 * DownloadStatusUpdater from updating.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.runtime.DisposableEffectResult
import com.jalsabex.darkbrowser.download.DownloadStatusUpdater

internal class StatusUpdaterDisposable(
    private val downloadStatusUpdater: DownloadStatusUpdater
) : DisposableEffectResult {
    override fun dispose() {
        downloadStatusUpdater.stopUpdating()
    }
}
