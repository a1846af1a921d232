/*
 * Supplies checkbox colours by enabled state. customCheckboxColors takes explicit colours or falls
 * back to the theme's extended colours and white, and wraps them in an immutable implementation of
 * CustomCheckboxColors that dims each colour when disabled.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import com.jalsabex.darkbrowser.ui.theme.extendedColors

/**
 * Keeps the three given colours fixed; every getter chooses between the full colour and a dimmed
 * copy on each call.
 */
@Immutable
private class DefaultCustomCheckboxColors(
    private val checkedColor: Color,
    private val uncheckedColor: Color,
    private val checkmarkColor: Color,
) : CustomCheckboxColors {

    /**
     * copy sets alpha outright rather than scaling it, so a disabled checked colour is always at
     * alpha 0.5 even if the given colour was fainter; for example, an alpha of 0.2 becomes 0.5.
     */
    @Composable
    override fun checkedColor(enabled: Boolean): State<Color> = rememberUpdatedState(
        if (enabled) checkedColor else checkedColor.copy(alpha = 0.5f)
    )

    /**
     * The unchecked colour dims further than the other two, to alpha 0.3, when disabled.
     */
    @Composable
    override fun uncheckedColor(enabled: Boolean): State<Color> = rememberUpdatedState(
        if (enabled) uncheckedColor else uncheckedColor.copy(alpha = 0.3f)
    )

    @Composable
    override fun checkmarkColor(enabled: Boolean): State<Color> = rememberUpdatedState(
        if (enabled) checkmarkColor else checkmarkColor.copy(alpha = 0.5f)
    )
}

/** The colours a [CustomCheckbox] draws with, by enabled state. */
@Stable
interface CustomCheckboxColors {
    /**
     * Each getter returns State so callers can read the colour while drawing; the default
     * implementation refreshes that value on every recomposition through rememberUpdatedState.
     */
    @Composable
    fun checkedColor(enabled: Boolean): State<Color>

    @Composable
    fun uncheckedColor(enabled: Boolean): State<Color>

    @Composable
    fun checkmarkColor(enabled: Boolean): State<Color>
}

/** The theme's checkbox colours, unless given. */
@Composable
fun customCheckboxColors(
    checkedColor: Color = MaterialTheme.extendedColors.checkboxChecked,
    uncheckedColor: Color = MaterialTheme.extendedColors.checkboxUnchecked,
    checkmarkColor: Color = Color.White,
): CustomCheckboxColors = DefaultCustomCheckboxColors(checkedColor, uncheckedColor, checkmarkColor)
