/*
 * Shows a rounded card with a privacy icon, the tracker count in large bold type, and a localized
 * sentence that also receives the count. The card fill comes from the theme's homeSheetBg colour.
 * It is fully opaque only when the light flag is set and the dark flag is not; otherwise it is
 * kept at 20 percent alpha. The composable holds no state, so each composition uses the count and
 * flags the caller passes.
 */
package com.jalsabex.darkbrowser.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

@Composable
fun PrivacyReportSection(
    trackerCount: Int,
    isDark: Boolean,
    isLight: Boolean
) {
    // Both flags are checked, so isLight=true with isDark=true still gets the translucent fill;
    // only isLight=true with isDark=false gets alpha 1.
    val sectionBGColor = if (isLight && !isDark) {
        MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 1f)
    } else {
        MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 0.2f)
    }
    // The two paddings stack to give a 16dp inset plus 32dp more below, for a 48dp bottom gap. The
    // clip follows them, so the rounded corners belong to the inset area where the colour is
    // drawn.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .padding(bottom = 32.dp)
            .clip(
                RoundedCornerShape(16.dp)
            ),
        color = sectionBGColor,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = CustomIcons.privacy(),
                    contentDescription = stringResource(R.string.privacy_report_icon_description),
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Padding on a Spacer with no size makes it 8dp wide, since 4dp is added on each
                // side.
                Spacer(modifier = Modifier.padding(4.dp))
                // The count is shown with plain toString and no grouping, so 1200 appears as
                // "1200". The explicit fontSize and letterSpacing override the titleLarge values.
                Text(
                    text = trackerCount.toString(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                    style = tightTypography.titleLarge
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // trackerCount is passed as a format argument, so the string resource decides where
            // and how the number appears.
            Text(
                text = stringResource(R.string.privacy_report_description, trackerCount),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                style = tightTypography.bodyMedium
            )
        }
    }
}
