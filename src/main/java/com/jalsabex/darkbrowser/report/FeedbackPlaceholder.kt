package com.jalsabex.darkbrowser.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.jalsabex.darkbrowser.ui.theme.tightTypography

/**
 * The feedback field's placeholder: the selected report type's hint, shown while the field is
 * empty and unfocused; null otherwise, so the field shows none.
 */
fun feedbackPlaceholder(
    isFocused: MutableState<Boolean>,
    feedbackTextState: State<String>,
    selectedReportType: ReportType
): (@Composable () -> Unit)? {
    // Reads both states when called, so when called during composition, focus or text changes
    // recompose the caller. Returning null lets the field leave out the placeholder slot.
    if (isFocused.value || feedbackTextState.value.isNotEmpty()) return null
    return {
        // Half alpha of onSurface sets the hint apart from typed text.
        Text(
            text = stringResource(selectedReportType.placeholderRes),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = tightTypography.bodyMedium
        )
    }
}
