/*
 * Draws a pill-shaped toggle switch whose thumb slides and resizes with a spring animation. The
 * caller's checked flag sets the thumb's target size, its offset and its theme colors. Tapping the
 * track reports the inverted value through onCheckedChange, so the switch only moves once the
 * caller passes the new checked state back in.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.ui.theme.extendedColors

/**
 * The thumb is centred vertically by the track's CenterStart alignment, so a thumb size larger
 * than trackHeight is cut off by the track's clip.
 */
@Composable
fun CustomToggleSwitch(
	modifier: Modifier = Modifier,
	checked: Boolean = true,
	onCheckedChange: (Boolean) -> Unit,
	checkedThumbSize: Dp = 16.dp,
	uncheckedThumbSize: Dp = 12.dp,
	trackHeight: Dp = 24.dp,
	trackWidth: Dp = 36.dp,
) {
	// Animate thumb size change
	val thumbSize by animateDpAsState(
		targetValue = if (checked) checkedThumbSize else uncheckedThumbSize,
		animationSpec = spring(dampingRatio = 0.75f, stiffness = 250f),
		label = "thumbSizeAnimation"
		)
	
	// Calculate offset for animation
	val thumbOffset by animateDpAsState(
		targetValue = if (checked)  {
			// The target uses the animated thumbSize, so it shifts while the size springs. With
			// the defaults it settles at 36 - 16 - 6 = 14dp, which leaves the same 6dp gap on the
			// right.
			trackWidth - thumbSize - 6.dp // Right position when checked
		} else {
			6.dp // Left position when unchecked (padding from edge)
		},
		animationSpec = spring(dampingRatio = 0.75f, stiffness = 250f),
		label = "thumbOffsetAnimation"
	)
	
	// Extended theme colors
	val extendedColors = MaterialTheme.extendedColors
	// Colors switch at once rather than animating, so they jump while the size and offset are
	// still springing.
	val thumbColor = if (checked) extendedColors.toggleThumbOn else extendedColors.toggleThumbOff
	val trackColor = if (checked) extendedColors.toggleTrackOn else extendedColors.toggleTrackOff
	
	
	// RoundedCornerShape(50) is a percentage, so the corners are half the height and the track is
	// a full pill. The caller's modifier comes before the fixed width and height.
	Box(modifier = modifier
		.width(trackWidth)
		.height(trackHeight)
		.clip(RoundedCornerShape(50))
		.background(trackColor)
		.clickable { onCheckedChange(!checked) },
		contentAlignment = Alignment.CenterStart
	) {
		// Thumb; the offset is read in the layout phase to avoid recomposing on every animation frame
		Box(modifier = Modifier
			.offset { IntOffset(thumbOffset.roundToPx(), 0) }
		.shadow(elevation = 2.dp, RoundedCornerShape(50))
		.size(thumbSize)
		.clip(RoundedCornerShape(50))
		.background(thumbColor)
		)
	}
	
}
