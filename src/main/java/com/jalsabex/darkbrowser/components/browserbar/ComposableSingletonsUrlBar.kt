/*
 * Holds one shared composable lambda that draws an 18.dp icon, painted by CustomIcons.fire, with
 * the content description "Secure".
 */
package com.jalsabex.darkbrowser.components.browserbar

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.customs.CustomIcons

internal val secureIconContent: @Composable () -> Unit =
    {
        Icon(
            painter = CustomIcons.fire(),
            contentDescription = "Secure",
            modifier = Modifier.size(18.dp),
            tint = Color.Unspecified,
        )
    }
