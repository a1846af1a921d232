/*
 * Builds the Compose input controls for the report screen: a multi-line feedback field with a
 * character counter and a too-short warning, a submit button, and an exit button. The feedback
 * field never stores its text; the caller passes the current text as State and receives each
 * accepted edit through onFeedbackTextChanged, so the caller owns the value. Edits longer than
 * ReportUtils.MAX_FEEDBACK_LENGTH are dropped before the callback runs. Focus changes are kept
 * locally for the placeholder and also forwarded to the caller.
 */
package com.jalsabex.darkbrowser.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

object ReportInput {

    @Composable
    fun FeedbackTextField(
        focusRequester: FocusRequester,
        selectedReportType: ReportType,
        feedbackTextState: State<String>,
        onFeedbackTextChanged: (String) -> Unit,
        isTooShort: Boolean,
        onFocusChange: (Boolean) -> Unit
    ) {
        // Remembered across recompositions so the focus flag survives redraws; it is passed to
        // feedbackPlaceholder together with the current text and report type.
        val isFocused = remember { mutableStateOf(false) }

        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The warning depends only on the caller's isTooShort flag; this composable does
                // not check a minimum length itself.
                if (isTooShort)
                    Text(
                        text = stringResource(R.string.report_feedback_too_short_error),
                        modifier = Modifier.align(Alignment.CenterVertically),
                        style = tightTypography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.error
                        )
                    )

                // The weighted spacer takes all leftover width, so the counter stays at the right
                // edge whether or not the warning is shown.
                Spacer(modifier = Modifier.weight(1f))

                // Counts String.length, which is UTF-16 code units, so a character outside the
                // basic plane such as many emoji adds 2 to the shown count.
                Text(
                    text = "${feedbackTextState.value.length} / ${ReportUtils.MAX_FEEDBACK_LENGTH}",
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                    style = tightTypography.bodyMedium
                )
            }

            Spacer(Modifier.height(4.dp))

            // The field shows feedbackTextState.value, so what is typed only appears once the
            // caller updates that state from the callback.
            TextField(
                value = feedbackTextState.value,
                onValueChange = {
                    if (it.length <= ReportUtils.MAX_FEEDBACK_LENGTH) {
                        // An over-limit edit is ignored rather than cut down: pasting text that
                        // would pass the limit leaves the previous value unchanged, while an edit
                        // that reaches exactly the limit is accepted.
                        onFeedbackTextChanged(it)
                    }
                                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .focusRequester(focusRequester).onFocusChanged { focusState ->
                        isFocused.value = focusState.isFocused
                        // The local flag is set before the caller is told, and the caller receives
                        // both gaining and losing focus.
                        onFocusChange(focusState.isFocused)
                    },

                    textStyle = tightTypography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface
                    ),
                placeholder = feedbackPlaceholder(isFocused, feedbackTextState, selectedReportType),
                isError = false, // Will handle errors with the red text error message above text input field

                singleLine = false,
                maxLines = 10,
                shape = RoundedCornerShape(20.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.3f),
                    unfocusedContainerColor = MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.5f),
                    disabledContainerColor = MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.3f),
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent
                )
            )
        }
    }

    /**
     * Places the submit button at the right edge of the row. On each click onSubmit runs first and
     * then onSubmitClicked. The enabled flag is handed to CustomButton unchanged.
     */
    @Composable
    fun SubmitButton(onSubmitClicked: () -> Unit, onSubmit: () -> Unit, enabled: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            CustomButton(
                text = stringResource(R.string.report_screen_submit_button),
                onClick = {
                    onSubmit()
                    onSubmitClicked()
                },
                positive = true,
                enabled = enabled,
            )
        }
    }

    /**
     * The caller's modifier applies to the surrounding Column, which centres the button
     * horizontally within the space that modifier gives it.
     */
    @Composable
    fun ExitFeedbackButton(modifier: Modifier = Modifier, onExitClicked: () -> Unit) {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The exit button uses the plain style (positive false), unlike the highlighted
            // submit button.
            CustomButton(
                text = stringResource(R.string.report_screen_exit_text),
                onClick = onExitClicked,
                positive = false,
            )
        }
    }


}
