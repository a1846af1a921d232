/*
 * Holds two composable lambdas as fields of one object, so every caller reuses the same instances
 * instead of building new lambdas on each composition. Each draws an animated AnimatedCustomIcon
 * at 10.dp.
 */
package com.jalsabex.darkbrowser.menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.customs.AnimatedCustomIcon

@Suppress("detekt.UndocumentedPublicFunction")
internal object ComposableSingletonsMenuItemsKt {

    @Suppress("detekt.LambdaParameterEventTrailing")
    val notificationsAlertIcon: @Composable () -> Unit = {
        AnimatedCustomIcon(animated = true, iconSize = 10.dp)
    }


    /**
     * Draws the same selected 10.dp icon as notificationsAlertIcon.
     */
    @Suppress("detekt.LambdaParameterEventTrailing")
    val setAsDefaultAlertIcon: @Composable () -> Unit = {
        AnimatedCustomIcon(animated = true, iconSize = 10.dp)
    }
}
