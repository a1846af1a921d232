/*
 * Lists the states a download can take, serializable so DownloadItem can store it.
 */
package com.jalsabex.darkbrowser.download

import kotlinx.serialization.Serializable

@Serializable
enum class DownloadStatus { PENDING, DOWNLOADING, PAUSED, COMPLETED, FAILED, CANCELLED, UNKNOWN }
