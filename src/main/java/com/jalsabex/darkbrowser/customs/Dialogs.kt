/*
 * Shows modal dialogs whose visibility is a caller-owned MutableState<Boolean>: nothing is drawn
 * while it is false, and the dialog hides itself by setting it to false. ConfirmationDialog builds
 * a Material 3 AlertDialog with every button in the confirmButton slot, and a title containing
 * "Thank You" switches it to larger text styles. ThankYouDialog reuses it with fixed text and,
 * when showDialog is true, also hides it after a delay.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import kotlinx.coroutines.delay

/**
 * Setting dismissText to null removes the dismiss button, and a null title removes the title slot.
 * When showDontAskAgainCheckbox is true and onDontAskAgainConfirm is given, dismissal reports the
 * checkbox value instead of calling handleDismiss.
 */
@Composable
fun ConfirmationDialog(
    isVisible: MutableState<Boolean>,
    title: String? = null,
    message: String,
    confirmText: String,
    dismissText: String? = null,
    extraButtons: List<Pair<String, () -> Unit>> = emptyList(),
    onConfirm: () -> Unit,
    handleDismiss: (() -> Unit)? = null,
    showDontAskAgainCheckbox: Boolean = false,
    onDontAskAgainConfirm: ((Boolean) -> Unit)? = null,
    dismissOnClickOutside: Boolean = true,
    dismissOnBackPress: Boolean = true
) {
    if (isVisible.value) {
        // The match ignores case and a null title yields false; for example "🎉  Thank You!" from
        // ThankYouDialog matches.
        val isThankYou = title?.contains("Thank You", ignoreCase = true) == true

        // A thank-you title is ExtraBold at 20sp, and any other title is Bold at 18sp.
        val titleStyle = if (isThankYou) {
            tightTypography.bodyLarge.copy(
                fontWeight = FontWeight.ExtraBold,
                fontSize = 20.sp
            )
        } else {
            tightTypography.bodyLarge.copy(
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp
            )
        }

        // A thank-you message uses 0.9 alpha at 16sp, and any other message uses 0.85 alpha at the
        // bodyMedium size.
        val messageStyle = if (isThankYou) {
            tightTypography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.9f),
                fontSize = 16.sp
            )
        } else {
            tightTypography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f)
            )
        }

        // This state is remembered inside the isVisible branch, so it is forgotten when the dialog
        // closes and every new showing starts unchecked.
        val dontAskAgainChecked = remember { mutableStateOf(false) }

        // Every exit path sets isVisible to false before running its callback, so a callback that
        // reopens the dialog is not overwritten. An outside tap or a back press reaches
        // onDismissRequest only when its DialogProperties flag allows it.
        AlertDialog(
            onDismissRequest = {
                if (dismissOnClickOutside || dismissOnBackPress) {
                    isVisible.value = false
                    // In checkbox mode handleDismiss is skipped entirely, and an untouched
                    // checkbox reports false.
                    if (showDontAskAgainCheckbox && onDontAskAgainConfirm != null) {
                        onDontAskAgainConfirm(dontAskAgainChecked.value)
                    } else {
                        handleDismiss?.invoke()
                    }
                }
            },

            confirmButton = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 0.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Extra buttons come first in list order, left of dismiss and confirm, and
                    // each hides the dialog before running its action.
                    extraButtons.forEach { (text, action) ->
                        CustomButton(
                            text = text,
                            onClick = {
                                isVisible.value = false
                                action()
                            },
                            modifier = Modifier.padding(end = 8.dp)
                        )
                        // The 4dp spacer plus the button's 8dp end padding gives 12dp between
                        // buttons.
                        Spacer(modifier = Modifier.width(4.dp))
                    }

                    // This button follows the same branching as onDismissRequest but runs whatever
                    // the DialogProperties flags say. The gap after it is 8dp of padding plus 6dp
                    // of spacer, 14dp in all.
                    dismissText?.let {
                        CustomButton(
                            text = it,
                            onClick = {
                                isVisible.value = false
                                if (showDontAskAgainCheckbox && onDontAskAgainConfirm != null) {
                                    onDontAskAgainConfirm(dontAskAgainChecked.value)
                                } else {
                                    handleDismiss?.invoke()
                                }
                            },
                            modifier = Modifier.padding(end = 8.dp),
                            positive = false
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                    }

                    // The confirm button is always shown, at the far end, and never reads the
                    // checkbox.
                    CustomButton(
                        text = confirmText,
                        onClick = {
                            isVisible.value = false
                            onConfirm()
                        },
                        positive = true
                    )
                }
            },

            dismissButton = {},

            title = title?.let {
                {
                    // A null title passes a null slot, so AlertDialog draws no title area.
                    Text(
                        text = it,
                        style = titleStyle
                    )
                }
            },

            text = {
                Column(modifier = Modifier.padding(horizontal = 0.dp)) {
                    // The 12dp bottom padding here adds to the checkbox row's 16dp top padding,
                    // giving 28dp between message and checkbox.
                    Text(
                        text = message,
                        modifier = Modifier.padding(bottom = 12.dp),
                        style = messageStyle
                    )

                    if (showDontAskAgainCheckbox) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The ticked value is read only on the dismiss paths, meaning the
                            // dismiss button or an outside tap or back press. Confirm and extra
                            // buttons ignore it.
                            CustomCheckbox(
                                checked = dontAskAgainChecked.value,
                                onCheckedChange = { dontAskAgainChecked.value = it },
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                text = "Don't remind me again",
                                style = tightTypography.bodySmall.copy(
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            )
                        }
                    }
                }
            },

            shape = RoundedCornerShape(20.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,

            properties = DialogProperties(
                dismissOnBackPress = dismissOnBackPress,
                dismissOnClickOutside = dismissOnClickOutside
            )
        )
    }
}

/**
 * With showDialog false nothing closes the dialog automatically, so it stays open until the user
 * confirms or dismisses it.
 */
@Composable
fun ThankYouDialog(
    isVisible: MutableState<Boolean>,
    showDialog: Boolean = false,
    dismissDelayMillis: Long = 3000L
) {
    if (showDialog && isVisible.value) {
        // Keyed on Unit, the timer starts once when the branch enters composition. If the dialog
        // closes early the branch leaves composition and the coroutine is cancelled, and reopening
        // it restarts the full delay, 3000ms by default.
        LaunchedEffect(Unit) {
            delay(dismissDelayMillis)
            isVisible.value = false
        }
    }

    // This is called on every recomposition but draws only while isVisible is true. An outside tap
    // or back press just hides it, because handleDismiss is not supplied.
    ConfirmationDialog(
        isVisible = isVisible,
        title = "🎉  Thank You!",
        message = "Your support means a lot and helps keep Dark Browser alive, fast, and private.\n\nI am incredibly grateful!",
        confirmText = "You're welcome ️",
        onConfirm = { isVisible.value = false }
    )
}
