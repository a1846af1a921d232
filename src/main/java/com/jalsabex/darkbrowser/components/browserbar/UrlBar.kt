/*
 * Renders a browser address bar that shows either a masked, read-only form of the current URL or
 * an editable text field, depending on focus. UrlBar holds the focus and selection flags, chooses
 * the leading and trailing icons, and routes search submissions through a connectivity check.
 * CommonUrlBarContent draws the layout, reports focus changes back up, handles double-tap
 * selection and the IME search action, and shows a progress bar while loading. The text value
 * itself is owned by the caller: every edit, selection or clear goes out through onUrlChange and
 * comes back as the new url.
 */
package com.jalsabex.darkbrowser.components.browserbar

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.GradientLinearProgressIndicator
import com.jalsabex.darkbrowser.customs.AnimatedPressable
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

/**
 * Keeps no copy of the text, only whether the field is focused and whether a selection is active,
 * and mirrors those flags to the caller through onFocusChanged and onUrlTextSelected.
 */
@Composable
fun UrlBar(
    modifier: Modifier = Modifier,
    url: TextFieldValue,
    isLoading: Boolean,
    progress: Int,
    onUrlChange: (TextFieldValue) -> Unit,
    onSearch: (String) -> Unit,
    onReload: () -> Unit,
    onStopLoading: () -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onUrlTextSelected: (Boolean) -> Unit,
    isHomeStateActive: Boolean,
    context: Context,
    onLockIconClick: () -> Unit
) {
    // Drives which trailing and leading icons are chosen and whether the decoration box shows the
    // masked text or the live field.
    var isFocused by remember { mutableStateOf(false) }
    // Guards the select-all-on-focus step so it runs once per focus gain instead of on every focus
    // callback while a selection already exists.
    var isTextSelected by remember { mutableStateOf(false) }

    // Recomputed on every recomposition from the current text; only maskedText and isSearchQuery
    // are read here.
    val maskedResult = UrlUtils.maskUrl(url.text)

    // A selection counts as active whenever its start and end differ, so a plain cursor move
    // reports false.
    CommonUrlBarContent(
        modifier = modifier,
        value = url,
        isFocused = isFocused,
        isSearchQuery = maskedResult.isSearchQuery,
        displayUrl = maskedResult.maskedText,
        onUrlChange = { newValue ->
            onUrlChange(newValue)
            val selectionActive = !newValue.selection.collapsed
            isTextSelected = selectionActive
            onUrlTextSelected(selectionActive)
        },
        onSearch = { query ->
            val trimmedUrl = query.trim()
            if (!UrlUtils.isInternetAvailable(context)) {
                // Submission stops here when no connection is detected, so onSearch is not called
                // and the typed text stays in the field.
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
            } else {
                // The IME handler in CommonUrlBarContent already passes this query through
                // getSearchOrUrl, so the string is trimmed and passed through getSearchOrUrl a
                // second time here before reaching the caller.
                onSearch(UrlUtils.getSearchOrUrl(trimmedUrl))
            }
        },
        onFocusStateChanged = { isFocusedNow ->
            isFocused = isFocusedNow
            onFocusChanged(isFocusedNow)
            if (isFocusedNow) {
                // On the home state the field stays empty for typing, so select-all is applied
                // only when a page URL is shown and nothing is selected yet.
                if (!isHomeStateActive && !isTextSelected) {
                    // Copying keeps the text and only replaces the selection, e.g. "example.com"
                    // becomes selection 0..11 so typing replaces the whole URL.
                    onUrlChange(url.copy(selection = TextRange(0, url.text.length)))
                    isTextSelected = true
                    onUrlTextSelected(true)
                }
            } else {
                // Losing focus always drops the selection flag, so the next focus gain selects all
                // again.
                isTextSelected = false
                onUrlTextSelected(false)
            }
        },
        trailingIcon = {
            when {
                // Focus takes precedence over loading: while editing, the slot shows the clear
                // button even if a page is still loading.
                isFocused -> {
                    // Clearing sends an empty value with a collapsed selection and resets the
                    // selection flag to match.
                    if (url.text.length > 0) {
                        ActionIcon(
                            iconRes = R.drawable.icon_clearfill,
                            onClick = {
                                onUrlChange(TextFieldValue(""))
                                isTextSelected = false
                                onUrlTextSelected(false)
                            }
                        )
                    } else {
                        // Fills the 32dp slot so the text area keeps the same width whether or not
                        // the clear button is shown.
                        Spacer(modifier = Modifier.size(32.dp))
                    }
                }

                // Unfocused on a page, the slot switches between stop and reload according to
                // isLoading.
                !isHomeStateActive -> {
                    if (isLoading) {
                        // The clear-fill drawable is reused here as the stop-loading control.
                        ActionIcon(
                            iconRes = R.drawable.icon_clearfill,
                            onClick = { onStopLoading() }
                        )
                    } else {
                        ActionIcon(
                            iconRes = R.drawable.icon_refresh,
                            onClick = onReload
                        )
                    }
                }

                else -> {
                    // Unfocused on the home state there is nothing to reload or stop, so the slot
                    // stays blank.
                    Spacer(modifier = Modifier.size(32.dp))
                }
            }
        },
        leadingIcon = {
            if (!isFocused && !isHomeStateActive) {
                // The site-info lock appears only when the bar is unfocused and showing a page,
                // and its 8dp gap goes with it.
                AnimatedPressable(
                    onClick = onLockIconClick
                ) { modifier ->
                    Icon(
                        painter = painterResource(R.drawable.icon_lock),
                        contentDescription = "Site info",
                        modifier = modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
            } else {
                // A zero-width spacer leaves the row layout unchanged when there is no lock icon.
                Spacer(modifier = Modifier.width(0.dp))
            }
        },
        isHomeStateActive = isHomeStateActive,
        isLoading = isLoading,
        progress = progress
    )
}

/**
 * Stateless layout: the text value and focus flag come from the caller, and each edit, focus
 * change or search is reported back through the callbacks.
 */
@Composable
private fun CommonUrlBarContent(
    modifier: Modifier = Modifier,
    value: TextFieldValue,
    isFocused: Boolean,
    isSearchQuery: Boolean,
    displayUrl: String,
    onUrlChange: (TextFieldValue) -> Unit,
    onSearch: (String) -> Unit,
    onFocusStateChanged: (Boolean) -> Unit,
    trailingIcon: @Composable () -> Unit,
    leadingIcon: @Composable () -> Unit = {},
    isHomeStateActive: Boolean,
    isLoading: Boolean,
    progress: Int
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Converts a 0–100 percentage into the fraction the indicator takes, e.g. 45 becomes 0.45.
    val progressFraction = progress / 100f

    // Centered while showing the masked URL, start-aligned while editing so the cursor and typed
    // text read from the left.
    val textFieldTextStyle = tightTypography.labelSmall.copy(
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp,
        textAlign = if (isFocused) TextAlign.Start else TextAlign.Center
    )

    // Tapping the bar outside the text field clears focus, which in turn triggers the blur branch
    // in UrlBar. BottomCenter pins the progress bar to the bottom edge.
    Box(
        modifier = modifier
            .browserBarModifier()
            .clickable(
                onClick = {
                    focusManager.clearFocus()
                }
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .padding(start = 15.dp)
                    .padding(end = 7.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Either the lock icon with its spacer or a zero-width spacer, supplied by UrlBar.
                leadingIcon()

                // Takes all width left between the leading icon and the 32dp trailing slot. The
                // double-tap handler restarts whenever value changes, so it always selects the
                // current text length.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(IntrinsicSize.Min)
                        .pointerInput(value) {
                            // Double tap selects the whole URL; keyed on value so it selects the current text
                            detectTapGestures(
                                onDoubleTap = {
                                    onUrlChange(
                                        value.copy(
                                            selection = TextRange(0, value.text.length)
                                        )
                                    )
                                }
                            )
                        },
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The IME search action processes the current text, submits it, then clears
                    // focus and hides the keyboard. Clearing focus returns the bar to the masked
                    // view.
                    BasicTextField(
                        value = value,
                        onValueChange = onUrlChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged { focusState ->
                                onFocusStateChanged(focusState.isFocused)
                            },
                        textStyle = textFieldTextStyle,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            imeAction = ImeAction.Search
                        ),
                        keyboardActions = KeyboardActions(
                            onSearch = {
                                val processedUrl = UrlUtils.getSearchOrUrl(value.text)
                                onSearch(processedUrl)
                                focusManager.clearFocus()
                                keyboardController?.hide()
                            }
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        decorationBox = { innerTextField ->
                            if (!isFocused) {
                                // When unfocused, innerTextField is never called, so the editable
                                // text is not drawn and the masked display replaces it.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Empty text shows a placeholder, dimmer on the home state
                                    // (alpha 0.4) than on a page (alpha 0.7).
                                    if (value.text.isEmpty()) {
                                        Text(
                                            text = "search the web",
                                            style = tightTypography.labelSmall.copy(
                                                color = MaterialTheme.colorScheme.onSurface.copy(
                                                    alpha = if (isHomeStateActive) 0.4f else 0.7f
                                                ),
                                                fontSize = 12.sp,
                                                textAlign = TextAlign.Center
                                            )
                                        )
                                    } else {
                                        // The search glyph marks text that maskUrl classified as a
                                        // search query, and is hidden on the home state.
                                        if (!isHomeStateActive && isSearchQuery) {
                                            Icon(
                                                painter = painterResource(R.drawable.icon_search),
                                                contentDescription = "Search",
                                                modifier = Modifier.size(12.dp),
                                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))
                                        }
                                        
                                        // A non-filling weight lets the text take only the width
                                        // it needs, so short URLs stay centered and long ones are
                                        // cut to one line within the row.
                                        Text(
                                            text = displayUrl,
                                            modifier = Modifier.weight(1f, fill = false),
                                            maxLines = 1,
                                            style = tightTypography.labelSmall.copy(
                                                color = MaterialTheme.colorScheme.onSurface,
                                                fontSize = 12.sp,
                                                textAlign = TextAlign.Center
                                            )
                                        )
                                    }
                                }
                            } else {
                                // Focused: only the real field is drawn, with no placeholder or
                                // icons inside it.
                                innerTextField()
                            }
                        }
                    )
                }

                // Fixed-size slot, which is why each trailing branch either draws an icon or a
                // 32dp spacer.
                Box(
                    modifier = Modifier.size(32.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    trailingIcon()
                }
            }
        }
        // Declared after the Column, so it draws over the bottom of the row rather than adding
        // height; it disappears as soon as loading ends.
        if (isLoading) {
            GradientLinearProgressIndicator(
                progress = progressFraction,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.5.dp),
                color = MaterialTheme.extendedColors.progressBarColor1,
                endColor = MaterialTheme.extendedColors.progressBarColor2
            )
        }
    }
}
