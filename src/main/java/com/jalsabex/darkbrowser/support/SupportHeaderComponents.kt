package com.jalsabex.darkbrowser.support

import androidx.compose.runtime.Composable
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.report.ReportHeaderComponents

/**
 * Centered title and subtitle for the support screen: the report screen's header with the support
 * strings.
 */
object SupportHeaderComponents {
    /**
     * The layout is shared with the report screen; only the two string resources differ.
     */
    @Composable
    fun SupportHeader() {
        ReportHeaderComponents.ReportHeader(R.string.support_screen_title, R.string.support_screen_subtitle)
    }
}
