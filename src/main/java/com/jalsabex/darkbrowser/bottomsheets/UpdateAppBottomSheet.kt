/*
 * Shows a modal bottom sheet that asks the user to update the app, and only while show is true.
 * When show turns true, an effect reads the installed version name into remembered state. A
 * derived flag then reveals the pair of version pills once that name is non-empty. The latest
 * version is also always shown in a bordered box above an update button. Pressing the button runs
 * onUpdateClick and then onDismiss in that order. Dismissing by drag or scrim calls onDismiss
 * alone.
 */
package com.jalsabex.darkbrowser.bottomsheets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.utilities.fadeOutGradientBorder
import com.jalsabex.darkbrowser.utilities.getAppVersionName
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpdateAppBottomSheet(
    show: Boolean,
    latestVersionName: String,
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // This scope belongs to this composable's place in the composition, so a coroutine launched
    // from the button is cancelled if the composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // The value starts empty, so the first frames render without pills. The remember is outside
    // the show check, so a name read earlier survives while show is false and is visible right
    // away when the sheet reopens.
    val currentVersionName = remember { mutableStateOf("") }
    // The version pills are only shown once the installed version is known
    val versionRowVisible = remember {
        // Wrapping the check in derivedStateOf means readers recompose only when the flag flips
        // between false and true, not on every change to the name itself.
        derivedStateOf { currentVersionName.value.isNotEmpty() }
    }

    // This is keyed on show, so it restarts on every change of show. When show turns false it does
    // nothing and leaves the previous name in place.
    LaunchedEffect(show) {
        if (show) {
            // If this returns an empty string, the pill row stays hidden, and the rest of the
            // sheet still renders.
            currentVersionName.value = getAppVersionName(context)
        }
    }

    if (show) {
        // The sheet exists only while show is true, so closing it for good relies on the caller
        // setting show to false in onDismiss.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            shape = RoundedCornerShape(
                topStart = Constants.BottomSheetCornerRadius,
                topEnd = Constants.BottomSheetCornerRadius
            ),
            containerColor = MaterialTheme.extendedColors.sheetBG1,
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(5.dp))
                Text(
                    text = "Update Required",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    style = tightTypography.bodyLarge
                )
                Spacer(Modifier.height(16.dp))
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(0.7f),
                    thickness = 1.dp,
                    color = MaterialTheme.extendedColors.accent1.copy(alpha = 0.09f)
                )
                Spacer(Modifier.height(16.dp))
                if (versionRowVisible.value) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The first pill shows the installed version with a faint onSurface
                        // outline and no fill. The second pill shows the latest version with an
                        // accent outline and a filled section background.
                        Surface(
                            modifier = Modifier.border(
                                0.5.dp,
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                                RoundedCornerShape(Constants.VersionPillCornerRadius)
                            ),
                            shape = RoundedCornerShape(Constants.VersionPillCornerRadius),
                            color = Color.Transparent
                        ) {
                            Text(text = currentVersionName.value)
                        }
                        Surface(
                            modifier = Modifier.border(
                                Constants.VersionPillBorderWidth,
                                MaterialTheme.extendedColors.accent1,
                                RoundedCornerShape(Constants.VersionPillCornerRadius)
                            ),
                            shape = RoundedCornerShape(Constants.VersionPillCornerRadius),
                            color = MaterialTheme.extendedColors.sectionBG1
                        ) {
                            Text(text = latestVersionName)
                        }
                    }
                    // This spacer sits inside the condition, so no extra gap appears when the
                    // pills are hidden.
                    Spacer(Modifier.height(16.dp))
                }
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fadeOutGradientBorder(1.dp, Constants.SectionSurfaceCornerRadius),
                    shape = RoundedCornerShape(Constants.SectionSurfaceCornerRadius),
                    color = Color.Transparent
                ) {
                    // This box shows latestVersionName even when the pill row is hidden, so the
                    // latest version is always visible.
                    Text(text = latestVersionName)
                }
                Spacer(Modifier.height(32.dp))
                // This is built fresh on each recomposition and passed to the button below as a
                // 2.dp shadow with 16.dp rounded corners.
                val shadowModifier = Modifier.shadow(
                    elevation = 2.dp,
                    shape = RoundedCornerShape(16.dp)
                )
                CustomButton(
                    text = "Update Now",
                    onClick = {
                        coroutineScope.launch {
                            // Both callbacks are plain functions, so the launch only schedules
                            // them on the scope; nothing suspends between the update call and the
                            // dismissal that follows.
                            onUpdateClick()
                            onDismiss()
                        }
                    },
                    modifier = shadowModifier,
                    positive = true
                )
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}
