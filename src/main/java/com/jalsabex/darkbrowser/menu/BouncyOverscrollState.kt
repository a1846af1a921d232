package com.jalsabex.darkbrowser.menu

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds a vertical offset, kept within plus or minus maxOverscroll, that drags with the user and
 * springs back to zero on release.
 */
internal class BouncyOverscrollState(
    private val scope: CoroutineScope,
    private val maxOverscroll: Float = 180f
) {
    val offset = Animatable(0f)
    private var animateBackJob: Job? = null

    val connection = object : NestedScrollConnection {
        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            // Only consume Drag (UserInput) scrolling to allow Fling to exist
            if (source == NestedScrollSource.UserInput) {
                // Apply resistance: only half of the scroll delta is accumulated
                val delta = available.y * 0.5f
                // With maxOverscroll 180, a 400-pixel drag past the edge adds 200 and stops at
                // 180.
                val newValue = (offset.value + delta).coerceIn(-maxOverscroll, maxOverscroll)

                // Use scope.launch for snapTo to avoid blocking the scroll event; it starts
                // undispatched so the offset is set before the next event reads it.
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    offset.snapTo(newValue)
                }
                // All leftover vertical delta is reported as consumed, so parent containers never
                // receive it during a drag.
                return Offset(0f, available.y) // Consume the scroll
            }
            return Offset.Zero
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            // If we are overscrolled and user lets go, bounce back
            if (offset.value != 0f) {
                // User letting go (fling detected)
                // Cancel drag-release animation if running
                animateBackJob?.cancel()
                animateBackJob = scope.launch {
                    offset.animateTo(
                        0f,
                        spring(dampingRatio = 0.5f, stiffness = 1500f)
                    )
                }
                // Returning all velocity stops child scrollables from flinging while the offset
                // animates back.
                return available // we consumed the fling to animate it
            }
            return Velocity.Zero
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
             // Covers the case where onPreFling found no offset but scrolling afterwards left one
             // non-zero.
             if (offset.value != 0f) {
                animateBackJob?.cancel()
                animateBackJob = scope.launch {
                    offset.animateTo(
                        0f,
                        spring(dampingRatio = 0.5f, stiffness = 1500f)
                    )
                }
             }
             return super.onPostFling(consumed, available)
        }
    }
}
