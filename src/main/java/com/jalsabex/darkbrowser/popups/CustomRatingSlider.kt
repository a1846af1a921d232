package com.jalsabex.darkbrowser.popups

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A custom slider that looks like a filled, rounded track with tick marks,
 * designed for simple rating (1 to N).
 *
 * @param ratingCount The maximum rating value (e.g., 5 for a 1-5 scale).
 * @param rating The current selected rating.
 * @param onRatingChange The callback to be invoked when the rating changes.
 * @param modifier The modifier for this composable.
 * @param showTicks Whether to show the tick marks on the track.
 * @param tickSize The size of the tick marks if shown.
 * @param tickColor The base color of the tick marks if shown.
 * @param activeTrackStartColor The start color of the active track gradient.
 * @param activeTrackEndColor The end color of the active track gradient, also used for the thumb.
 * @param inactiveTrackColor The color of the inactive segment of the track.
 * @param trackHeight The height of the track itself.
 * @param sliderHeight The total height of the slider, also used as the thumb size.
 */
@Composable
fun CustomRatingSlider(
    ratingCount: Int,
    rating: Int,
    onRatingChange: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
    showTicks: Boolean = true,
    tickSize: Dp = 8.dp,
    tickColor: Color = MaterialTheme.colorScheme.onSurface,
    activeTrackStartColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
    activeTrackEndColor: Color = MaterialTheme.colorScheme.primary,
    inactiveTrackColor: Color = MaterialTheme.colorScheme.onSurface.copy(0.3f),
    trackHeight: Dp = 12.dp,
    sliderHeight: Dp = 24.dp
) {
    // One rating or fewer would make ratingCount - 1 zero, which divides by zero in the offset and
    // tick ratios.
    if (ratingCount <= 1) return

    val density = LocalDensity.current
    val thumbWidthPx = with(density) { sliderHeight.toPx() }
    val tickSizePx = with(density) { tickSize.toPx() }

    // Width comes from onSizeChanged after the first layout, so the first composition sees 0 and
    // draws only an empty box of the right size, which lets measuring happen.
    var containerWidth by remember { mutableFloatStateOf(0f) }
    val currentContainerWidth = containerWidth

    val baseModifier = modifier
        .fillMaxWidth()
        .height(sliderHeight)
        .onSizeChanged { containerWidth = it.width.toFloat() }

    if (currentContainerWidth <= 0f) {
        Box(modifier = baseModifier)
        return
    }

    val effectiveWidth = currentContainerWidth - thumbWidthPx
    // A container no wider than the thumb leaves no travel and would make the fraction in
    // positionToRating divide by zero or go negative.
    if (effectiveWidth <= 0f) {
        Box(modifier = baseModifier)
        return
    }

    // The thumb's left edge runs from 0 to effectiveWidth, so its centre runs from thumbWidthHalf
    // to containerWidth - thumbWidthHalf, the same span positionToRating maps back from. Example:
    // width 324px, thumb 24px, 5 ratings, rating 3 gives (3 - 1) / 4 * 300 = 150px. Out-of-range
    // ratings are clamped first.
    val target = (rating.coerceIn(1, ratingCount) - 1) / (ratingCount - 1f) * effectiveWidth
    // Thumb and active track animate to the same target separately, so with the same default spec
    // they stay in step.
    val animatedThumbOffsetPx by animateFloatAsState(
        targetValue = target,
        label = "thumb_offset_anim"
    )
    val animatedActiveWidthPx by animateFloatAsState(
        targetValue = target,
        label = "active_track_width_anim"
    )

    val thumbWidthHalf = thumbWidthPx / 2
    val trackVerticalOffset = with(density) { ((sliderHeight - trackHeight) / 2).toPx() }
    val tickVerticalOffset = with(density) { ((sliderHeight - tickSize) / 2).toPx() }

    // Inverse of the target formula: x is clamped to the span of thumb centres, then rounded to
    // the nearest step. With the example above, x = 100 gives fraction (100 - 12) / 300 ≈ 0.293,
    // which scales to 1.17, rounds to 1, and yields rating 2.
    fun positionToRating(x: Float): Int {
        val leftBound = thumbWidthHalf
        val rightBound = currentContainerWidth - thumbWidthHalf
        val clamped = x.coerceIn(leftBound, rightBound)
        val fraction = (clamped - leftBound) / (rightBound - leftBound)
        return (1 + (fraction * (ratingCount - 1)).roundToInt()).coerceIn(1, ratingCount)
    }

    // Tap and drag detectors never return on their own, so each runs in its own coroutine
    val sliderGesture = Modifier.pointerInput(ratingCount, currentContainerWidth) {
        coroutineScope {
            launch {
                detectTapGestures { offset -> onRatingChange(positionToRating(offset.x)) }
            }
            launch {
                detectDragGestures { change, _ ->
                    change.consume()
                    // This fires on every move event, even when the rating is unchanged, so
                    // callers may get repeated equal values.
                    onRatingChange(positionToRating(change.position.x))
                }
            }
        }
    }

    Box(
        modifier = baseModifier,
        contentAlignment = Alignment.CenterStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(sliderHeight)
                .then(sliderGesture),
            contentAlignment = Alignment.TopStart
        ) {
            // Track backdrop
            Box(
                modifier = Modifier
                    .offset {
                        // Tracks start at the centre of the thumb's leftmost position and span
                        // effectiveWidth, so the ends line up with the thumb centre at ratings 1
                        // and N.
                        IntOffset(
                            thumbWidthHalf.roundToInt(),
                            trackVerticalOffset.roundToInt()
                        )
                    }
                    .width(with(density) { effectiveWidth.toDp() })
                    .height(trackHeight)
                    .clip(RoundedCornerShape(trackHeight / 2))
                    .background(MaterialTheme.extendedColors.dullBG.copy(alpha = 0.3f))
            )

            // Inactive Track - Visible
            Box(
                modifier = Modifier
                    .offset {
                        IntOffset(
                            thumbWidthHalf.roundToInt(),
                            trackVerticalOffset.roundToInt()
                        )
                    }
                    .width(with(density) { effectiveWidth.toDp() })
                    .height(trackHeight)
                    .clip(RoundedCornerShape(trackHeight / 2))
                    .background(inactiveTrackColor)
            )

            // Active Track with gradient
            Box(
                modifier = Modifier
                    .offset {
                        IntOffset(
                            thumbWidthHalf.roundToInt(),
                            trackVerticalOffset.roundToInt()
                        )
                    }
                    .width(with(density) { animatedActiveWidthPx.toDp() })
                    .height(trackHeight)
                    .clip(RoundedCornerShape(trackHeight / 2))
                    .background(
                        Brush.horizontalGradient(
                            listOf(activeTrackStartColor, activeTrackEndColor),
                            0f,
                            animatedActiveWidthPx
                        )
                    )
            )

            // Tick marks
            if (showTicks) {
                repeat(ratingCount) { i ->
                    val ratio = i / (ratingCount - 1f)
                    // Each tick is centred on the thumb centre for rating i + 1. With the example
                    // numbers and an 8px tick, i = 2 sits at 12 + 150 - 4 = 158px.
                    val x = thumbWidthHalf + (ratio * effectiveWidth) - (tickSizePx / 2)
                    Box(
                        modifier = Modifier
                            .offset { IntOffset(x.roundToInt(), tickVerticalOffset.roundToInt()) }
                            .size(tickSize)
                            .clip(CircleShape)
                            .background(tickColor)
                    )
                }
            }

            // Thumb with border
            Box(
                modifier = Modifier
                    .offset { IntOffset(animatedThumbOffsetPx.roundToInt(), 0) }
                    .size(sliderHeight)
                    .align(Alignment.CenterStart)
                    .clip(CircleShape)
                    .background(activeTrackEndColor) // Using a solid color for the thumb
                    .border(2.dp, Color.Black.copy(0.5f), CircleShape) // Highlighting border
            )
        }
    }
}
