/*
 * Compose UI for picking a support option and a support mode. SupportOptionSelection lays out one
 * card per SupportOption entry in a single row, and every card reads and writes the same
 * MutableState, so a tap on one card makes it the selection and all cards recompose with their new
 * scale and colors. SupportModeSelector holds no state: it draws two ModeToggle pills and reports
 * the tapped mode through onModeChange. The caller must store that mode and pass it back as
 * selectedMode.
 */
package com.jalsabex.darkbrowser.support

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants

/**
 * Groups the option-card composables; internal keeps them inside this module.
 */
internal object SupportOptionSelectionComponents {

    /**
     * The caller owns the MutableState and passes the state itself, not its value, so each card
     * can write the new selection directly.
     */
    @Composable
    fun SupportOptionSelection(selectedSupportOption: MutableState<SupportOption>) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "The Menu",
                color = MaterialTheme.colorScheme.onBackground,
                style = tightTypography.titleMedium
            )

            // Each card gets weight(1f), so the row splits its width equally among entries after
            // the 8.dp gaps; with three entries, that is two 8.dp gaps and three equal cards.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top
            ) {
                // Cards follow the enum's declaration order, so a new entry adds a card and makes
                // every card narrower.
                SupportOption.entries.forEach { option ->
                    SupportOptionCard(
                        option = option,
                        selectedSupportOption = selectedSupportOption,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }

    @Composable
    fun SupportOptionCard(
        option: SupportOption,
        selectedSupportOption: MutableState<SupportOption>,
        modifier: Modifier = Modifier
    ) {
        // Selection is plain equality on the enum value, so when the state holds an entry, exactly
        // one card matches.
        val isSelected = selectedSupportOption.value == option

        // Switching the selection animates the new card up to 1.05 and the old one down to 0.95;
        // scale is applied at draw time, so the measured card size and row layout stay the same.
        val scaleFactor by animateFloatAsState(
            targetValue = if (isSelected) 1.05f else 0.95f,
            label = "scaleAnimation"
        )

        // A selected card uses its theme color at full opacity, while an unselected card uses the
        // sheet color faded to 30% alpha.
        val backgroundColor = if (isSelected)
            MaterialTheme.extendedColors.sectionToggleSelected.copy(alpha = 1f)
        else
            MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.3f)

        // Both border colors are faded to 30% alpha, so the border stays subtle in either state.
        val borderColor = if (isSelected)
            MaterialTheme.extendedColors.searchStrokeHome.copy(alpha = 0.3f)
        else
            MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.3f)

        // Modifier order matters: scale comes before clip, background and border so the whole
        // drawn shape scales. Padding comes last, so it sits inside the border and the tap area.
        // The Surface color is transparent so the background modifier shows through.
        Surface(
            modifier = modifier
                .fillMaxHeight()
                .scale(scaleFactor)
                .clip(RoundedCornerShape(20.dp))
                .background(backgroundColor)
                .border(
                    width = 1.dp,
                    color = borderColor,
                    shape = RoundedCornerShape(20.dp),
                )
                .pointerInput(Unit) {
                    // Keyed on Unit, this gesture handler is set up once and keeps the option and
                    // state it captured then.
                    detectTapGestures(
                        onTap = { selectedSupportOption.value = option }
                    )
                }
                .padding(horizontal = 5.dp, vertical = 20.dp),
            color = Color.Transparent
        ) {
            // fillMaxSize plus centered arrangement keeps the icon and label in the middle of the
            // full card height.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    painter = painterResource(option.iconRes),
                    contentDescription = stringResource(option.iconDescriptionRes),
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.onBackground
                )

                Spacer(Modifier.height(12.dp))

                // With softWrap off and one line, a long label is cut off with an ellipsis instead
                // of wrapping, so narrow cards keep one label height.
                Text(
                    text = stringResource(option.labelRes),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = tightTypography.bodyMedium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Nothing changes on screen until the caller updates selectedMode inside onModeChange.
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
        // Labels are fixed strings, unlike the card labels, which come from string resources.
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
    val unselectedBackground = MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.3f)
    val selectedStroke = MaterialTheme.extendedColors.searchStrokeHome
    val deselectedStroke = MaterialTheme.extendedColors.sheetBG1
    val selectedText = MaterialTheme.colorScheme.primary

    // The Box is clipped before clickable, so the press feedback stays inside the rounded pill.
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
        // The 12.dp padding keeps text off the edges once the label makes the pill wider than its
        // minimum width.
        Text(
            text = label,
            color = if (selected) selectedText else Color.Gray,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }
}
