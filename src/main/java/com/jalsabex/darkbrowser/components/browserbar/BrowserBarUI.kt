/*
 * Supplies shared browser-bar styling and a small icon button: a modifier chain that gives the bar
 * its size, pill shape, faint outline and tint, and a pressable icon that runs a click callback.
 */
package com.jalsabex.darkbrowser.components.browserbar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.customs.AnimatedPressable

@Composable
fun Modifier.browserBarModifier(wide: Boolean = true): Modifier {
    // Wide bars span the full width and narrow ones 87%. The 25.dp radius is half the 50.dp
    // height, so the ends are fully round, and clipping before the background keeps the fill
    // inside that shape.
    return this.fillMaxWidth(if (wide) 1f else 0.87f).height(50.dp).clip(RoundedCornerShape(25.dp))
        .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(0.1f), RoundedCornerShape(25.dp))
        .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(0.05f))
}

@Composable
fun ActionIcon(@DrawableRes iconRes: Int, onClick: () -> Unit) {
    // The 16.dp icon sits centered in a 32.dp pressable area and has no content description.
    AnimatedPressable(onClick, Modifier.size(32.dp), Alignment.Center) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(0.7f),
        )
    }
}
