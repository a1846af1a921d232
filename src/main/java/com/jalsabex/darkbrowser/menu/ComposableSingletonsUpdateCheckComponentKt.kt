/*
 * Keeps one shared composable lambda that draws nothing, for slot arguments that need content.
 */
package com.jalsabex.darkbrowser.menu

import androidx.compose.runtime.Composable

@Suppress("detekt.UndocumentedPublicFunction")
internal object ComposableSingletonsUpdateCheckComponentKt {

    @Suppress("detekt.LambdaParameterEventTrailing")
    val emptySlot: @Composable () -> Unit = {
    }
}
