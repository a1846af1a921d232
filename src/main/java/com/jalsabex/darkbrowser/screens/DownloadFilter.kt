/*
 * Choices for which downloads a list shows: in progress, completed, failed or all.
 */
package com.jalsabex.darkbrowser.screens

enum class DownloadFilter {
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    ALL
}
