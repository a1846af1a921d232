package com.jalsabex.darkbrowser.utilities

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Fades and slides [content] in once, when it first enters the composition; each [index] step
 * delays the start a little more, so items of a list appear one after another.
 */
@Composable
fun StaggeredEnterAnimation(index: Int, content: @Composable () -> Unit) {
    // Starts hidden and targets visible at once, so the enter animation runs on first composition.
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
    // Each item waits 40 ms per index: index 9 starts after 360 ms, then animates for 250 ms. The
    // delay has no cap and grows with the index.
    val delay = index * 40
    // A positive offset of a third of its height means each item rises into place from slightly
    // below.
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn(tween(durationMillis = 250, delayMillis = delay)) +
            slideInVertically(tween(durationMillis = 250, delayMillis = delay)) { fullHeight -> fullHeight / 3 }
    ) {
        content()
    }
}
