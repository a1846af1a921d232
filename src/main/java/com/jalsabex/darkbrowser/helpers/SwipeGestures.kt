package com.jalsabex.darkbrowser.helpers

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

@Composable
fun SwipeBackGestureArea(onSwipeBack: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(24.dp)
            .pointerInput(Unit) {
                // Consuming every change keeps this 24dp strip's drags from reaching the content
                // underneath.
                var fired = false
                detectHorizontalDragGestures(onDragStart = { fired = false }) { change, dragAmount ->
                    change.consume()
                    // dragAmount is the horizontal delta of this one pointer event, not the total
                    // drag, so a slow swipe whose steps each stay at or under 20 px never fires. A
                    // fast one fires once, on its first such event.
                    if (dragAmount > 20f && !fired) {
                        fired = true
                        onSwipeBack()
                    }
                }
            }
    )
}

@Composable
fun SwipeForwardGestureArea(onSwipeForward: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(24.dp)
            .pointerInput(Unit) {
                var fired = false
                detectHorizontalDragGestures(onDragStart = { fired = false }) { change, dragAmount ->
                    change.consume()
                    // Mirrors the back area: only a leftward step of more than 20 px fires, once.
                    if (dragAmount < -20f && !fired) {
                        fired = true
                        onSwipeForward()
                    }
                }
            }
    )
}
