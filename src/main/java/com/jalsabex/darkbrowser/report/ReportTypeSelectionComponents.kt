/*
 * Shows a titled row of tappable cards, one for each ReportType entry, and keeps the chosen type
 * in a MutableState supplied by the caller. ReportTypeSelection lays out the row and hands the
 * same state to every ReportTypeCard. Each card reads that state to decide its highlight and
 * writes its own type into it when tapped. The change causes recomposition, after which only the
 * card whose type matches is drawn as selected.
 */
package com.jalsabex.darkbrowser.report

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

object ReportTypeSelectionComponents {
    @Composable
    fun ReportTypeSelection(selectedReportType: MutableState<ReportType>) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = stringResource(R.string.report_screen_type_title),
                color = MaterialTheme.colorScheme.onBackground,
                style = tightTypography.titleMedium,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                // Cards appear in the order of ReportType.entries, and weight(1f) gives each an
                // equal share of the row. With N entries, each card is (row width − 8 dp × (N −
                // 1)) / N wide.
                ReportType.entries.forEach { type ->
                    ReportTypeCard(
                        type = type,
                        selectedReportType = selectedReportType,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }

    @Composable
    fun ReportTypeCard(
        type: ReportType,
        selectedReportType: MutableState<ReportType>,
        modifier: Modifier = Modifier,
    ) {
        // The state holds a single value, so at most one card in the row is selected at a time.
        val isSelected = selectedReportType.value == type
        // Alpha is forced to 1, so the selected background is opaque whatever alpha the theme
        // colour carries.
        val selectedTint = MaterialTheme.extendedColors.sectionToggleSelected.copy(alpha = 1f)
        // The unselected card uses this colour for both fill and border, so its 1 dp border blends
        // into the fill.
        val unselectedColor = MaterialTheme.extendedColors.sheetBG1.copy(alpha = .3f)
        val selectedStroke = MaterialTheme.extendedColors.searchStrokeHome.copy(alpha = .3f)

        // Modifier order matters here: clip comes before background, so the fill is rounded.
        // Padding comes last, so it lies inside the border and the tap area. Surface is
        // transparent so the modifier background stays visible.
        Surface(
            modifier = modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(20.dp))
                .background(if (isSelected) selectedTint else unselectedColor)
                .border(1.dp, if (isSelected) selectedStroke else unselectedColor, RoundedCornerShape(20.dp))
                .pointerInput(Unit) { detectTapGestures { selectedReportType.value = type } }
                .padding(horizontal = 5.dp, vertical = 20.dp),
            color = Color.Transparent,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(
                    painter = painterResource(type.iconRes),
                    contentDescription = stringResource(type.iconDescriptionRes),
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.onBackground
                )

                Spacer(Modifier.height(12.dp))

                // The label is kept to one unwrapped, ellipsised line, so a long label in a narrow
                // card is cut short rather than pushing its card taller than the others.
                Text(
                    text = stringResource(type.labelRes),
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = tightTypography.bodyMedium
                )
            }
        }
    }
}
