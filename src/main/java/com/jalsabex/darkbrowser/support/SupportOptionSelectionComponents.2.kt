package com.jalsabex.darkbrowser.support

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.Constants

/**
 * Row of two toggles; exactly one is marked selected for the modes shown, and tapping either
 * reports its mode even if it is already selected.
 */
@Composable
fun SupportModeSelector(
    selectedMode: SupportMode,
    onModeChange: (SupportMode) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth(),
    ) {
        ModeToggle(
            label = "One-Time",
            selected = selectedMode == SupportMode.ONE_TIME,
            onClick = { onModeChange(SupportMode.ONE_TIME) },
        )
        ModeToggle(
            label = "Monthly Premium",
            selected = selectedMode == SupportMode.MONTHLY_SUBSCRIPTION,
            onClick = { onModeChange(SupportMode.MONTHLY_SUBSCRIPTION) },
        )
    }
}

/**
 * Pill-shaped toggle at least Constants.ButtonMinWidth wide and 36.dp tall; longer labels widen
 * it, with 12.dp horizontal padding.
 */
@Composable
fun ModeToggle(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val selectedBackground = MaterialTheme.extendedColors.sectionToggleSelected
    // The unselected fill and both strokes are used at 30% alpha, so only the fill colour and text
    // colour give a strong selected cue.
    val unselectedBackground = MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.3f)
    val selectedStroke = MaterialTheme.extendedColors.searchStrokeHome
    val deselectedStroke = MaterialTheme.extendedColors.sheetBG1
    val selectedText = MaterialTheme.colorScheme.primary

    // The border is drawn after clip with the same 20.dp shape so the stroke follows the rounded
    // outline; background comes after border so the fill is clipped to that shape too, and
    // clickable is last so the ripple stays inside the rounded bounds.
    Box(
        modifier = Modifier
            .widthIn(min = Constants.ButtonMinWidth)
            .height(36.dp)
            .clip(RoundedCornerShape(20.dp))
            .border(
                width = 1.dp,
                color = if (selected) selectedStroke.copy(alpha = 0.3f) else deselectedStroke.copy(alpha = 0.3f),
                shape = RoundedCornerShape(20.dp)
            )
            .background(if (selected) selectedBackground else unselectedBackground)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (selected) selectedText else Color.Gray,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }
}
