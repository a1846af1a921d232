/*
 * Builds a header from two string resource ids. It stacks them as a large title over a dimmer
 * body-sized subtitle, so any screen can reuse it by passing its own pair of ids.
 */
package com.jalsabex.darkbrowser.report

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.ui.theme.tightTypography

/**
 * Centered title and subtitle for the report screen (and, with its own strings, the support
 * screen), filling the full width and stacked from the top.
 */
object ReportHeaderComponents {
    /**
     * Both ids default to the report screen's strings, so a call with no arguments gives the
     * report header.
     */
    @Composable
    fun ReportHeader(
        @StringRes titleRes: Int = R.string.report_screen_title,
        @StringRes subtitleRes: Int = R.string.report_screen_subtitle
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both spacers are 8 dp, so the title sits 8 dp below the column top and 8 dp above
            // the subtitle.
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(titleRes),
                style = tightTypography.headlineMedium,
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            // The subtitle uses onBackground at 70% alpha so it reads as secondary to the title.
            Text(
                text = stringResource(subtitleRes),
                style = tightTypography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                textAlign = TextAlign.Center
            )
        }
    }
}
