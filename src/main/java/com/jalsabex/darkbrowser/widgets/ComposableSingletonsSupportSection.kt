/*
 * Stores a composable lambda for a support row: a coffee icon, a 12dp gap and a semibold label,
 * with both tinted onSurfaceVariant from the caller's MaterialTheme. Its ColumnScope receiver
 * means it can only be invoked inside a Column-like scope, such as a Column's content block.
 */
package com.jalsabex.darkbrowser.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.ui.theme.tightTypography

object ComposableSingletonsSupportSection {
    /**
     * The receiver is not used in the body, but it still limits where this lambda can be called.
     */
    internal val buyMeCoffeeRow: @Composable ColumnScope.() -> Unit = @Composable {
        // fillMaxSize takes all the space the parent offers, and CenterVertically centres the icon
        // and text in that height.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The icon's contentDescription and the label read the same string resource, so
            // changing that string changes both.
            Icon(
                painter = painterResource(R.drawable.icon_coffee_fill_heart),
                contentDescription = stringResource(R.string.buy_me_coffee),
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.width(12.dp))
            // The 14.sp fontSize overrides the size in titleMedium, while the rest of that style
            // still applies.
            Text(
                text = stringResource(R.string.buy_me_coffee),
                style = tightTypography.titleMedium,
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
