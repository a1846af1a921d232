/*
 * Shows a modal bottom sheet that asks for a rating from 1 to 5 and then sends the user to one of
 * two callbacks. A single selectedRating integer drives the whole sheet, with 0 meaning nothing
 * has been picked yet. Three derived values turn it into the emoji on the chosen tile, the tagline
 * under the row and the action button's label, and one updateTransition animates every tile's
 * border and background toward it. The caller owns visibility through showBottomSheet, and this
 * code only reads that flag. Dismissing the sheet calls onDismiss and resets the rating; the
 * button calls onFeedbackButtonClicked for 1 to 3 and onRateStoreClicked for 4 or 5.
 */
package com.jalsabex.darkbrowser.bottomsheets

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Never writes showBottomSheet, so the sheet only goes away when the caller clears the flag, for
 * example inside onDismiss.
 */
@Composable
fun RateAppBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onFeedbackButtonClicked: () -> Unit,
    onRateStoreClicked: () -> Unit
) {
    // Valid picks are 1 to 5. The value is remembered outside the visibility check, so it lasts as
    // long as this composable stays composed. It returns to 0 only through the dismiss handler,
    // not when the caller hides the sheet some other way.
    var selectedRating by remember { mutableIntStateOf(0) }
    // Only used to clear a tile's pressed flag after a delay. Its coroutines are tied to this
    // composable's lifetime.
    val scope = rememberCoroutineScope()
    // derivedStateOf recomputes only when selectedRating changes. For 0 it gives null, so every
    // tile shows its digit instead of an emoji.
    val emoji by remember {
        derivedStateOf {
            when (selectedRating) {
                1 -> "\uD83D\uDE21"
                2 -> "\uD83D\uDE1E"
                3 -> "\uD83D\uDE10"
                4 -> "\uD83D\uDE0A"
                5 -> "\uD83E\uDD29"
                else -> null
            }
        }
    }

    // Each text is the target of the AnimatedContent below, so any change of string triggers a
    // crossfade. The rated lines break into two with \n, which fits the maxLines = 2 limit there.
    val tagline by remember {
        derivedStateOf {
            when (selectedRating) {
                1 -> "Sorry to hear that.\nPlease give us feedback."
                2 -> "It wasn\u2019t great.\nPlease let us know how to improve."
                3 -> "Thanks for your feedback!\nTell us what we can do better."
                4 -> "Great!\nPlease review us on the Play Store."
                5 -> "Awesome!\nWould you mind rating us on the Play Store?"
                else -> "How would you rate your experience?"
            }
        }
    }

    // These ranges must stay in step with the when in the button's click handler at 248. For
    // example, 3 gives "Open Feedback Hub" here and onFeedbackButtonClicked there.
    val buttonText by remember {
        derivedStateOf {
            when (selectedRating) {
                in 1..3 -> "Open Feedback Hub"
                in 4..5 -> "Open Play Store"
                else -> "Select a Rating"
            }
        }
    }

    if (showBottomSheet.value) {
        // The parent's onDismiss runs first, and then the rating is cleared so the next opening
        // starts with no selection.
        ModalBottomSheet(
            onDismissRequest = {
                onDismiss()
                selectedRating = 0
            },
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            // This block is only composed while showBottomSheet.value is true, so the visible flag
            // it reads is true whenever it is evaluated here.
            AnimatedVisibility(
                visible = showBottomSheet.value,
                enter = slideInVertically { it } + fadeIn(),
                exit = fadeOut(),
            ) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 25.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A rounded card that holds the prompt, the row of five tiles and the tagline.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.extendedColors.sectionBG1)
                            .padding(horizontal = 5.dp, vertical = 25.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "We'd love to hear your thoughts.",
                                Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                                fontWeight = tightTypography.titleMedium.fontWeight,
                                fontSize = 18.sp,
                                textAlign = TextAlign.Center,
                                style = tightTypography.bodyMedium
                            )
                            Spacer(Modifier.height(16.dp))
                            // One transition is shared by all five tiles, and each tile computes
                            // its own target by checking whether the state equals its rating.
                            // Going from 2 to 4 animates tile 2 back to a 1 dp border and tile 4
                            // up to 2 dp at the same time, both over 300 ms.
                            val transition =
                                updateTransition(targetState = selectedRating, label = "ratingTransition")
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The loop always runs 1 to 5 in the same order. That keeps each
                                // tile's animation and remembered state attached to the same tile
                                // across recompositions.
                                for (rating in 1..5) {
                                    // Read from the current rating rather than the transition, so
                                    // the emoji swaps in at once while the border and background
                                    // are still animating.
                                    val isSelected = selectedRating == rating
                                    val borderWidth by transition.animateDp(
                                        transitionSpec = { tween(durationMillis = 300) },
                                        label = "borderWidth"
                                    ) { state ->
                                        if (state == rating) 2.dp else 1.dp
                                    }
                                    // The selected tile gets a progressBarColor1 border; the
                                    // others get dullBG at alpha 0.3.
                                    val borderColor by transition.animateColor(
                                        transitionSpec = { tween(durationMillis = 300) },
                                        label = "borderColor"
                                    ) { state ->
                                        if (state == rating) MaterialTheme.extendedColors.progressBarColor1 else MaterialTheme.extendedColors.dullBG.copy(
                                            alpha = 0.3f
                                        )
                                    }
                                    // Selected tiles use dullBG at alpha 0.5 and the rest at 0.3,
                                    // so the chosen tile is slightly more opaque.
                                    val bgColor by transition.animateColor(
                                        transitionSpec = { tween(durationMillis = 300) },
                                        label = "bgColor"
                                    ) { state ->
                                        if (state == rating) MaterialTheme.extendedColors.dullBG.copy(
                                            alpha = 0.5f
                                        ) else MaterialTheme.extendedColors.dullBG.copy(alpha = 0.3f)
                                    }

                                    // Short press feedback: shrink while pressed, restored after 100 ms
                                    var pressed by remember { mutableStateOf(false) }
                                    // Targets 0.9 while pressed and 1.0 otherwise, moving in 100
                                    // ms either way.
                                    val scale by animateFloatAsState(
                                        targetValue = if (pressed) 0.9f else 1.0f,
                                        animationSpec = tween(100)
                                    )

                                    // Scale comes before clip and background, so the whole drawn
                                    // tile shrinks. Clickable comes before padding(8.dp), so the
                                    // tap area is the full 55 dp tile. The border uses the same 16
                                    // dp shape as the clip so its edge follows the rounded
                                    // corners.
                                    Box(
                                        modifier = Modifier
                                            .size(55.dp)
                                            .scale(scale)
                                            .clip(RoundedCornerShape(16.dp))
                                            .background(bgColor)
                                            .border(
                                                borderWidth,
                                                borderColor,
                                                RoundedCornerShape(16.dp)
                                            )
                                            .semantics { contentDescription = "Rating $rating" }
                                            .clickable(onClickLabel = "Select rating $rating") {
                                                // Shrinks the tile, commits the rating and then
                                                // restores the size after 100 ms, the same length as
                                                // the scale tween. Rapid taps each launch their own
                                                // coroutine, and the first one to finish clears the
                                                // flag.
                                                pressed = true
                                                selectedRating = rating
                                                scope.launch {
                                                    delay(100)
                                                    pressed = false
                                                }
                                            }
                                            .padding(8.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // A selected tile always holds a rating from 1 to 5, so
                                        // emoji is non-null there. The null check guards the !!
                                        // read of the delegated value.
                                        Text(
                                            text = if (isSelected && emoji != null) emoji!! else "$rating",
                                            fontSize = 30.sp,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                            // The minimum height of 60 dp limits how far the layout jumps when the
                            // tagline switches between the one-line prompt and the two-line
                            // messages.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 60.dp)
                                    .padding(horizontal = 20.dp, vertical = 10.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Keyed on the tagline string, so only a real change of text fades
                                // the old line out and the new one in over 250 ms.
                                AnimatedContent(
                                    targetState = tagline,
                                    transitionSpec = {
                                        fadeIn(animationSpec = tween(250)) togetherWith
                                                fadeOut(animationSpec = tween(250))
                                    },
                                    label = "Tagline Change"
                                ) { text ->
                                    Text(
                                        text,
                                        textAlign = TextAlign.Center,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                        style = tightTypography.bodyLarge,
                                        modifier = Modifier
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(20.dp))
                    CustomButton(
                        buttonText,
                        {
                            // There is no else branch: rating 0 does nothing, and the button is
                            // disabled in that case anyway. Neither branch closes the sheet or
                            // resets the rating, so that is left to the callbacks.
                            when (selectedRating) {
                                in 1..3 -> onFeedbackButtonClicked()
                                in 4..5 -> onRateStoreClicked()
                            }
                        },
                        Modifier
                            .padding(horizontal = 20.dp)
                            .semantics { contentDescription = "Submit rating button" },
                        enabled = selectedRating > 0,
                        backgroundColor = MaterialTheme.extendedColors.progressBarColor1,
                        textColor = MaterialTheme.colorScheme.onPrimary
                    )
                    // Bottom spacing below the button inside the sheet.
                    Spacer(Modifier.height(30.dp))
                }
            }
        }
    }
}
