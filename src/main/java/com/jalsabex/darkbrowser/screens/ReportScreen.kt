/*
 * Shows a screen where the user picks a report type, writes feedback and submits it. A remembered
 * state holder from ReportUtils keeps the selected type and the text, and the input components
 * read and write it. Submitting checks the word count and either shows an error or passes the
 * state to ReportUtils.submitReport. The error clears itself after a delay. A tap on the
 * background hides the keyboard, and the exit button pops the back stack.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.report.ReportHeaderComponents
import com.jalsabex.darkbrowser.report.ReportInput
import com.jalsabex.darkbrowser.report.ReportTypeSelectionComponents
import com.jalsabex.darkbrowser.report.ReportUtils
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.utilities.gradientBackground
import kotlinx.coroutines.delay

@Composable
fun ReportScreen(navController: NavHostController, isDarkTheme: Boolean) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    // remember keeps this holder across recompositions only, so the selected type and text are
    // rebuilt when the composable leaves and re-enters composition.
    val state = remember { ReportUtils.ReportScreenState() }
    val showError = remember { mutableStateOf(false) }
    val isTextFieldFocused = remember { mutableStateOf(false) }

    // Hide the error again after three seconds
    if (showError.value) {
        // The effect is keyed on Unit and lives only while the error is shown. A second failed
        // submit during those three seconds does not restart the timer. A new timer starts only
        // after showError has gone false and then true again.
        LaunchedEffect(Unit) {
            delay(3000)
            showError.value = false
        }
    }

    // Adding the status bar height to the top padding places the card 10dp below the status bar
    // instead of under it.
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Passes the opposite of the theme flag.
    SetStatusBarColor(isDark = !isDarkTheme)

    Surface(
        modifier = Modifier
            .gradientBackground()
            .fillMaxSize()
            .padding(
                start = 10.dp,
                top = statusBarHeight + 10.dp,
                end = 10.dp,
                bottom = 10.dp
            )
            .pointerInput(Unit) {
                // Taps that no child consumes hide the keyboard and clear focus, so the text field
                // can report that it lost focus.
                detectTapGestures(onTap = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                })
            },
        color = Color.Transparent
    ) {
        // The Box lets the exit button sit over the bottom center of the same area as the
        // scrolling card.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(20.dp))
                    .background(MaterialTheme.extendedColors.sectionBG1)
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // While the text field is focused, the header and type selector are left out, so
                // only the field and the buttons are composed.
                if (!isTextFieldFocused.value) {
                    ReportHeaderComponents.ReportHeader()
                    ReportTypeSelectionComponents.ReportTypeSelection(state.selectedReportType)
                }
                ReportInput.FeedbackTextField(
                    focusRequester = focusRequester,
                    selectedReportType = state.selectedReportType.value,
                    feedbackTextState = state.feedbackText,
                    onFeedbackTextChanged = { state.feedbackText.value = it },
                    isTooShort = showError.value,
                    onFocusChange = { isFocused -> isTextFieldFocused.value = isFocused })
                // The button is enabled only for non-empty text. onSubmit still checks emptiness
                // itself before counting words.
                ReportInput.SubmitButton(enabled = state.feedbackText.value.isNotEmpty(),
                    onSubmitClicked = {},
                    onSubmit = {
                        // A report needs at least five words
                        when {
                            state.feedbackText.value.isEmpty() -> {
                                showError.value = true
                            }
                            // Example: if the text has fewer words than
                            // ReportUtils.MIN_WORD_COUNT, the error shows and nothing is
                            // submitted.
                            ReportUtils.countWords(state.feedbackText.value) < ReportUtils.MIN_WORD_COUNT -> {
                                showError.value = true
                            }
                            else -> {
                                // The error is cleared before submitting, so a report that passes
                                // does not keep an earlier warning.
                                showError.value = false
                                ReportUtils.submitReport(state, context)
                            }
                        }
                    })
            }
            // Back Navigation
            ReportInput.ExitFeedbackButton(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 24.dp),
                onExitClicked = {
                    navController.popBackStack()
                })
        }
    }
}
