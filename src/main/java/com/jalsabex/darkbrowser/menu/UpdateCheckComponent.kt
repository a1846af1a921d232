/*
 * Draws the Updates menu row, whose description, trailing control and icon each collect the view
 * model's updateCheckStatus as Compose state, so the row recomposes whenever the status changes.
 * The trailing control starts a check through checkAppVersion, shows progress, or opens the store
 * listing through openAppInPlayStore, and the icon animates while a check runs or an update is
 * pending.
 */
package com.jalsabex.darkbrowser.menu

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.customs.AnimatedCustomIcon
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.utilities.UpdateCheckStatus
import com.jalsabex.darkbrowser.utilities.openAppInPlayStore
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel

@Composable
fun UpdateCheckMenuItem(viewModel: BrowseScreenViewModel, context: Context, activity: Activity?) {
    // The label is always "Updates"; for some statuses a second line is appended after a newline
    // in 12sp dimmed text, e.g. UpdateAvailable gives "Updates\nNew version available!".
    val description = buildAnnotatedString {
        append("Updates")
        // Collecting state inside the builder lambda works because buildAnnotatedString is inline,
        // so the call runs in this composable's own scope.
        val updateCheckStatus by viewModel.updateCheckStatus.collectAsState()
        when (updateCheckStatus) {
            UpdateCheckStatus.UpdateAvailable -> {
                withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)) { append("\n"); append("New version available!") }
            }
            // UpToDate and ManualCheckUpToDate produce identical text, so the description alone
            // cannot tell them apart.
            UpdateCheckStatus.UpToDate, UpdateCheckStatus.ManualCheckUpToDate -> {
                withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)) { append("\n"); append("Your app is up to date") }
            }
            UpdateCheckStatus.Error -> {
                // Errors use the theme's error color at 80% alpha instead of the 60% onSurface
                // used for the other messages.
                withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.error.copy(alpha = 0.8f), fontSize = 12.sp)) { append("\n"); append("Check Failed") }
            }
            else -> { /* No description for Initial or Checking states */ }
        }
    }

    MenuItemRow(
        description,
        null,
        trailingContent = {
            val status by viewModel.updateCheckStatus.collectAsState()
            val currentActivity = activity ?: return@MenuItemRow
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Use a Surface to shape and color the background
                if (status == UpdateCheckStatus.UpdateAvailable) {
                    // An 8dp dot with an 8dp gap after it.
                    Surface(modifier = Modifier.padding(end = 8.dp).size(8.dp), shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.error) {}
                }
                when (status) {
                    // Initial and both up-to-date states offer a Check button, which, like Retry,
                    // calls checkAppVersion with the activity and true.
                    UpdateCheckStatus.Initial, UpdateCheckStatus.UpToDate, UpdateCheckStatus.ManualCheckUpToDate -> {
                        // Show the "Check" button while no update is pending
                        CustomButton(text = "Check", onClick = { viewModel.checkAppVersion(currentActivity, true) }, positive = false)
                    }
                    UpdateCheckStatus.Checking -> CircularProgressIndicator( // Show a spinner only for the "Checking" state
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        strokeWidth = 2.dp)
                    // The Update button opens the store listing with the context, not the
                    // activity.
                    UpdateCheckStatus.UpdateAvailable -> CustomButton(text = "Update", onClick = { openAppInPlayStore(context) })
                    UpdateCheckStatus.Error -> CustomButton(text = "Retry", onClick = { viewModel.checkAppVersion(currentActivity, true) }, positive = false)
                }
            }
        },
        content = { // Make the icon spin while checking
            val status by viewModel.updateCheckStatus.collectAsState()
            if (status == UpdateCheckStatus.Checking || status == UpdateCheckStatus.UpdateAvailable) {
                // The animated icon is used for both Checking and UpdateAvailable, so it keeps
                // moving after a check finds an update; every other status shows the static update
                // icon tinted onSurfaceVariant.
                AnimatedCustomIcon(animated = true, iconSize = 24.dp)
            } else {
                Icon(painter = CustomIcons.update(), contentDescription = "Updates", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    )
}
