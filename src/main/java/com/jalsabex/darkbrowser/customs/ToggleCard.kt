/*
 * Draws a two-option segmented toggle whose selection is owned by the caller: it shows
 * `selectedSection` and reports taps through `onSectionChange`. The outer card measures its own
 * pixel width on each layout. That width drives an animated offset that slides a half-width
 * elevated surface under the selected option. A row of two equal-weight tap targets is drawn over
 * that surface, so the text sits on top of the moving indicator.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

@Composable
fun CustomToggleCard(
    selectedSection: String,
    onSectionChange: (String) -> Unit
) {
    // Holds the measured card width in pixels. It stays 0 until the first layout pass, so a card
    // that starts on "App" first places the indicator at the left. Once the width is known, it
    // animates to the right half.
    var cardWidthPx by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current

    // Only the exact string "App" moves the indicator right, so "Page" or any other value leaves
    // it at the left. Example: a width of 1080 px at density 2.625 is about 411.4 dp, giving a
    // target of about 205.7 dp.
    val indicatorOffset by animateDpAsState(
        targetValue = if (selectedSection == "App") with(density) { (cardWidthPx.toDp() / 2f) } else 0.dp,
        label = "indicatorOffset"
    )
    val indicatorAlpha by animateFloatAsState(
        targetValue = 1f,
        label = "indicatorAlpha"
    )

    // The width measured here feeds `cardWidthPx`, so the indicator offset follows resizes such as
    // rotation.
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.extendedColors.sectionToggleSelected,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .onGloballyPositioned { coords ->
                cardWidthPx = coords.size.width
            }
    ) {
        // Children are drawn in order, so the indicator surface declared first ends up underneath
        // the Row of labels.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Elevated selection background
            Surface(
                color = MaterialTheme.extendedColors.sectionToggleBG,
                tonalElevation = 2.dp,
                shadowElevation = 2.dp,
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .fillMaxHeight()
                    .offset { IntOffset(indicatorOffset.roundToPx(), 0) }
                    .padding(horizontal = 5.dp, vertical = 4.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .alpha(indicatorAlpha)
            ) {}

            // No per-option surfaces; selected is only the floating card

            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The list order must match the indicator geometry. "Page" is first and takes the
                // left half (offset 0), and "App" is second and takes the right half (offset of
                // half the width). The first value of each pair is sent to the callback, and the
                // second is shown.
                val options = listOf("Page" to "Webpage", "App" to "Browser")
                options.forEach { (key, label) ->
                    val selected = key == selectedSection
                    // `weight(1f)` splits the row evenly, so each tap target is as wide as the
                    // indicator's `fillMaxWidth(0.5f)`.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clickable { onSectionChange(key) }
                    ) {
                        // Font weight and colour switch at once on selection, while the indicator
                        // behind the text animates into place.
                        Text(
                            text = label,
                            style = tightTypography.bodyMedium,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
