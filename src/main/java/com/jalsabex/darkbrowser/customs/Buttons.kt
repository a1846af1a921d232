/*
 * Two public buttons, CustomButton at 36.dp tall and CustomButtonSmall at 30.dp, pass every
 * argument to one private CustomButtonContent, and the height is the only difference between them.
 * CustomButtonContent picks the background, text and border colors. A non-null override always
 * wins. Otherwise the color comes from the positive and enabled flags, using the theme's extended
 * colors, the Material color scheme and Constants. It then draws a rounded box with a minimum
 * width, makes it clickable only when enabled, and centers the label inside.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants

/**
 * Custom button components.
 * 
 * @param text The button text
 * @param onClick Callback for click events
 * @param modifier Optional modifier for customization
 * @param positive Whether this is a positive action button (affects styling)
 * @param enabled Whether the button is enabled
 * @param backgroundColor Optional background color override
 * @param textColor Optional text color override
 * @param borderColor Optional border color override
 */

@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    positive: Boolean = true,
    enabled: Boolean = true,
    backgroundColor: Color? = null,
    textColor: Color? = null,
    borderColor: Color? = null
) {
    // All other arguments pass through unchanged, so only the fixed 36.dp height sets this apart
    // from the small variant.
    CustomButtonContent(
        text = text,
        onClick = onClick,
        modifier = modifier,
        positive = positive,
        height = 36.dp,
        enabled = enabled,
        backgroundColor = backgroundColor,
        textColor = textColor,
        borderColor = borderColor
    )
}

/**
 * Small button variant for condensed layouts.
 */
@Composable
fun CustomButtonSmall(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    positive: Boolean = true,
    enabled: Boolean = true,
    backgroundColor: Color? = null,
    textColor: Color? = null,
    borderColor: Color? = null
) {
    // Same forwarding as CustomButton, but with a 30.dp height for condensed rows.
    CustomButtonContent(
        text = text,
        onClick = onClick,
        modifier = modifier,
        positive = positive,
        height = 30.dp,
        enabled = enabled,
        backgroundColor = backgroundColor,
        textColor = textColor,
        borderColor = borderColor
    )
}

/**
 * Internal implementation of button content.
 * Handles the common styling and interaction logic for all button variants.
 */
@Composable
private fun CustomButtonContent(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    positive: Boolean = true,
    height: Dp,
    enabled: Boolean = true,
    backgroundColor: Color? = null,
    textColor: Color? = null,
    borderColor: Color? = null
) {
    // The source is remembered so it stays the same across recompositions, and it is handed to
    // clickable below.
    val interactionSource = remember { MutableInteractionSource() }
    val extendedColors = MaterialTheme.extendedColors
    
    // Calculate colors based on state and parameters
    val resolvedBackgroundColor = backgroundColor ?: when {
        // A disabled button keeps the same base colors at a lower alpha. For example, a positive
        // button drops from 0.95 to 0.5, and a non-positive one drops from 0.4 to 0.2.
        !enabled -> {
            if (positive) extendedColors.negativeButtonBg.copy(alpha = 0.5f)
            else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f)
        }
        else -> {
            if (positive) extendedColors.negativeButtonBg.copy(alpha = 0.95f)
            else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        }
    }
    
    // Text color uses the same rule: a non-null textColor wins. Otherwise a disabled button gets a
    // fixed Constants color chosen by positive, and an enabled non-positive button gets onSurface
    // at 0.5 alpha.
    val resolvedTextColor = textColor ?: when {
        !enabled -> {
            if (positive) Constants.ButtonTextColorDisabledPositive
            else Constants.ButtonTextColorDisabledNegative
        }
        else -> {
            if (positive) Constants.ButtonTextColorDefault
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        }
    }
    
    // The border ignores enabled. Positive buttons get a transparent border and others get a
    // dullBG outline, so both kinds keep the same 1.dp border width.
    val resolvedBorderColor = borderColor ?: when {
        positive -> Color.Transparent
        else -> extendedColors.dullBG
    }
    
    val shape = RoundedCornerShape(Constants.ButtonCornerRadius)
    
    // widthIn only sets a lower bound, so longer text can still widen the button. Border and
    // background use the same shape, so the outline and fill line up. clickable is added last,
    // after clip.
    val containerModifier = modifier
        .widthIn(min = Constants.ButtonMinWidth)
        .height(height)
        .border(1.dp, resolvedBorderColor, shape)
        .background(resolvedBackgroundColor, shape)
        .clip(shape)
        .let { mod ->
            if (enabled) {
                // With indication set to null, pressing shows no ripple or pressed state. A
                // disabled button never gets clickable at all, so onClick cannot fire.
                mod.clickable(
                    interactionSource = interactionSource,
                    indication = null, // No ripple
                    onClick = onClick
                )
            } else mod
        }
    
    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.Center
    ) {
        // The padding keeps the label away from the rounded edges. The font size is forced to
        // 14.sp whatever tightTypography.bodyMedium defines.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = Constants.ButtonHorizontalPadding),
            color = resolvedTextColor,
            style = tightTypography.bodyMedium.copy(
                fontSize = 14.sp
            )
        )
    }
}
