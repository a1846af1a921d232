/*
 * Holds one download's serializable record: name, URL, date and id stay fixed, while progress,
 * status and file details change in place.
 */
package com.jalsabex.darkbrowser.download

import java.time.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * downloadDate names its own serializer because kotlinx.serialization has no built-in one for
 * java.time.LocalDateTime.
 */
@Serializable
data class DownloadItem(
    val fileName: String,
    var progress: Int,
    var status: DownloadStatus,
    var fileSize: String? = null,
    val downloadUrl: String,
    @Serializable(with = LocalDateTimeSerializer::class)
    val downloadDate: LocalDateTime,
    val downloadId: Long,
    var localUri: String? = null,
    var reason: Int? = null,
    var filePath: String? = null, // Local file path if available
    var mimeType: String? = null
)
