/*
 * Renders one small greeting line on a transparent surface, with the wording chosen from the
 * device's local clock hour. GreetingSection supplies the padding and the home-section background
 * through homeSectionBG using the image and blur flags, and getGreetingMessage maps the hour to
 * text.
 */
package com.jalsabex.darkbrowser.widgets

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.utilities.homeSectionBG
import java.time.LocalTime

@Composable
fun GreetingSection(isBackgroundBlurEnabled: Boolean, isBackgroundImageEnabled: Boolean) {
    Surface(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .homeSectionBG(isBackgroundImageEnabled, isBackgroundBlurEnabled),
        color = Color.Transparent
    ) {
        Text(
            modifier = Modifier,
            text = getGreetingMessage(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontFamily = FontFamily.SansSerif,
            fontSize = 12.sp,
            letterSpacing = 0.sp,
        )
    }
}

@Composable
internal fun getGreetingMessage(): String {
    // The clock is read only while composing and is not observable state, so the greeting stays
    // the same until something else recomposes this section.
    val currentTime = LocalTime.now()
    val hour = currentTime.hour

    // Hours 6–11 give morning and 12–16 give afternoon. Every other hour, including 0–5, falls to
    // evening, so 3:00 reads "Good Evening".
    return when (hour) {
        in 6..11 -> "Good Morning"
        in 12..16 -> "Good Afternoon"
        else -> "Good Evening"
    }
}
