/*
 * Stores one composable lambda that draws a 16dp-padded column: a fixed "Hello," label, a 5dp gap,
 * then a larger bold line whose text comes from getGreetingMessage() on each composition. Both
 * lines take onSurfaceVariant from the caller's MaterialTheme.
 */
package com.jalsabex.darkbrowser.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.ui.theme.tightTypography

object ComposableSingletonsGreetingSection {
    /**
     * Keeping the lambda in an object val means every caller shares the same instance rather than
     * building a new one.
     */
    internal val greetingBlock: @Composable () -> Unit = @Composable {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Hello,",
                style = tightTypography.bodyMedium,
                fontSize = 16.sp,
                letterSpacing = 1.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.height(5.dp))
            // The explicit fontSize, letterSpacing and weight override the bodyLarge values;
            // FontWeight(700) is the same weight as FontWeight.Bold.
            Text(
                text = getGreetingMessage(),
                style = tightTypography.bodyLarge,
                fontSize = 20.sp,
                letterSpacing = 0.5.sp,
                fontWeight = FontWeight(700),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
