package com.jalsabex.darkbrowser.customs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/** A rounded checkbox: a filled box with a check mark when checked. */
@Composable
fun CustomCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: CustomCheckboxColors = customCheckboxColors(),
) {
    // The box colour depends on both checked and enabled, so a disabled box uses the colours
    // returned for enabled = false.
    val boxColor = if (checked) colors.checkedColor(enabled).value else colors.uncheckedColor(enabled).value
    // toggleable sits on the 22 dp box, so the whole box is the touch area; it calls
    // onCheckedChange with the negated value and does nothing when disabled.
    Box(
        modifier = modifier
            .size(22.dp)
            .background(boxColor, RoundedCornerShape(6.dp))
            .toggleable(value = checked, enabled = enabled, role = Role.Checkbox, onValueChange = onCheckedChange),
        contentAlignment = Alignment.Center
    ) {
        if (checked) {
            // No content description, because toggleable with Role.Checkbox already reports the
            // checked state to accessibility services.
            Icon(Icons.Rounded.Check, contentDescription = null, tint = colors.checkmarkColor(enabled).value, modifier = Modifier.size(16.dp))
        }
    }
}
