/*
 * Offers two composable buttons that pass clicks to lambdas from the caller through CustomButton:
 * a positive one pushed to the end of a full-width row, and a non-positive one centred in a
 * column.
 */
package com.jalsabex.darkbrowser.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomButton

object SupportInput {

    /**
     * enabled goes straight to CustomButton, and only this button accepts it.
     */
    @Composable
    fun SupportButton(onSupportClicked: () -> Unit, enabled: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            CustomButton(
                stringResource(R.string.support_screen_support_button),
                onSupportClicked,
                positive = true,
                enabled = enabled
            )
        }
    }

    @Composable
    fun ExitSupportButton(modifier: Modifier = Modifier, onExitClicked: () -> Unit) {
        // The caller's modifier sets size and placement, and the column only centres the button
        // horizontally.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // No enabled argument is passed, so this button uses CustomButton's default.
            CustomButton(
                stringResource(R.string.goBack_text),
                onExitClicked,
                positive = false
            )
        }
    }
}
