package com.jalsabex.darkbrowser.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

/**
 * Filter chip showing a category title and its item count; the selected chip uses the
 * filterCardSelected colour and a semibold title.
 */
@Composable
fun FilterCard(
    title: String,
    count: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // The clip uses the same 14 dp shape as the Surface, so the click ripple stays inside the
    // rounded corners.
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = if (isSelected) MaterialTheme.extendedColors.filterCardSelected else MaterialTheme.extendedColors.filterCard,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable { onClick() }
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the weight changes with selection, so a semibold title may be slightly wider
            // than the normal one.
            Text(
                text = title,
                style = tightTypography.bodyMedium,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The count is shown as a plain number with no formatting, so 0 appears as "0".
            Text(
                text = count.toString(),
                style = tightTypography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )
        }
    }
}
