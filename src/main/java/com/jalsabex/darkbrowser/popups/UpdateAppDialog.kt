package com.jalsabex.darkbrowser.popups

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.jalsabex.darkbrowser.customs.ConfirmationDialog
import com.jalsabex.darkbrowser.ui.theme.AppTheme

// 1. Defines the state and logic for when to show the dialog.
@Composable
fun UpdateAppPopup(
    show: Boolean,
    latestVersionName: String,
    onUpdateClick: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // The caller's flag is the only way to hide this dialog. The confirm handler calls
    // onDismissRequest so the caller can clear it. No dismiss button and no outside-tap or back
    // dismissal, so the user can't skip the update.
    if (show) { // Use a local state to control the dialog's visibility privately

        // The remembered true state lives only while show stays true. When show goes false the
        // state is dropped, so showing it again starts visible.
        ConfirmationDialog (
            isVisible = remember { mutableStateOf(true) },
            title = "\uD83D\uDE80 Update Required",
            message = "A new version ($latestVersionName) of Dark Browser is now available.\n\n" +
                    "To continue using the app, please update to the latest version. " +
                    "This update includes important improvements for performance, security, and stability.\n\n" +
                    "Thank you for your support!",
            confirmText = "Update Now",
            dismissText = null,
            onConfirm = {
                onUpdateClick() // Execute the update logic (e.g., open Play Store)
                onDismissRequest() // Then dismiss the dialog
            },
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    }
}

// 2. Wraps your dialog in the AppTheme for consistency and provides a preview.
@Composable
@Preview(showBackground = true)
fun UpdateAppPopupPreview() {
    // The preview passes show = true and prints from its callbacks, so confirming doesn't hide it
    // here.
    AppTheme {
        Surface {
            // Directly use the UpdateAppPopup composable, no need to control state separately
            // since the dialog's visibility is already controlled within the UpdateAppPopup function.
            UpdateAppPopup(
                show = true,
                latestVersionName = "1.2.0",
                onUpdateClick = {
                    println("Redirecting to Play Store...")
                },
                onDismissRequest = {
                    println("Dialog dismissed...")
                }
            )
        }
    }
}
