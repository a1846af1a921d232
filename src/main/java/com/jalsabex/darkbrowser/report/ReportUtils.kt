/*
 * Holds the report screen's state and helpers: that state feeds submitReport, and countWords
 * counts words.
 */
package com.jalsabex.darkbrowser.report

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.jalsabex.darkbrowser.utilities.sendReportEmail

object ReportUtils {
    data class ReportScreenState(
        val selectedReportType: MutableState<ReportType> = mutableStateOf(ReportType.Feedback),
        val feedbackText: MutableState<String> = mutableStateOf("")
    )
    const val MIN_WORD_COUNT = 5
    const val MAX_FEEDBACK_LENGTH = 600
    fun submitReport(state:ReportScreenState,context: Context){
        // Sends the enum entry's name, such as BugReport, rather than its localized label.
        sendReportEmail(context, state.feedbackText.value, state.selectedReportType.value.name)
    }
    fun countWords(text: String): Int {
        val trimmedText = text.trim()
        // Empty or blank text gives 0, because the filter drops the single empty piece that split
        // returns; "  a  b " trims to "a  b" and counts 2.
        return trimmedText.split(Regex("\\s+")).filter { it.isNotEmpty() }.size
    }

}
