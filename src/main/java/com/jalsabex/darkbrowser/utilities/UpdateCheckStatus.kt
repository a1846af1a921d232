/*
 * Enumerates the progress and outcome states of an update check.
 */
package com.jalsabex.darkbrowser.utilities

enum class UpdateCheckStatus {
    Initial,
    Checking,
    UpdateAvailable,
    UpToDate,
    Error,
    ManualCheckUpToDate
}
