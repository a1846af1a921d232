/*
 * Composes a browser toolbar whose height animates between 48, 60 and 104 dp depending on focus,
 * navigation visibility, URL text and home state, stacking a URL bar over a row of navigation
 * icons. An Animatable follows the computed target height, and `onTransitionFinished` runs after
 * each completed animation. Horizontal drags on the toolbar collect a signed distance, and when
 * the drag ends they switch to the neighbouring tab, wrapping at either end. A tap either expands
 * a collapsed toolbar and then calls `onRestoreIconsToolbar`, or clears focus.
 */
package com.jalsabex.darkbrowser.components.toolbars

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.jalsabex.darkbrowser.tab.TabData
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import kotlinx.coroutines.launch

/**
 * Stateless apart from the drag total and height animation, so every flag and callback comes from
 * the caller and is passed down to `UrlBarToolbar` and `IconsToolbar`.
 */
@Composable
fun BrowseToolbar(
    navController: NavHostController,
    url: TextFieldValue,
    isLoading: Boolean,
    isUrlBarFocused: Boolean,
    isSecure: Boolean,
    onUrlBarFocusChanged: (Boolean) -> Unit,
    onUrlChange: (TextFieldValue) -> Unit,
    onBack: () -> Unit,
    onForward: () -> Unit,
    onReload: () -> Unit,
    onStopLoading: () -> Unit,
    onSearch: (String) -> Unit,
    onMenuClick: () -> Unit,
    onCopyUrl: (String) -> Unit,
    onShareUrl: (String) -> Unit,
    onUrlTextSelected: (Boolean) -> Unit,
    isNavVisible: Boolean,
    onTransitionFinished: () -> Unit,
    canGoBack: Boolean,
    isHomeStateActive: Boolean,
    isIncognito: Boolean,
    progress: Int,
    onTabIconClick: () -> Unit,
    onLockIconClick: () -> Unit,
    onRestoreIconsToolbar: () -> Unit,
    backgroundColor: Brush,
    tabs: List<TabData>,
    selectedTabId: Int?,
    onSwipeTab: (Int) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // Swipe detection state
    var totalDragDistance by remember { mutableFloatStateOf(0f) }
    // The swipe distance is compared in pixels, so 100 dp is converted once per composition; at a
    // density of 2.75 the threshold is 275 px.
    val swipeThreshold = with(density) { 100.dp.toPx() }

    //Animation height
    val targetToolbarHeightDp = remember(isUrlBarFocused, isSecure, isNavVisible, url.text, isHomeStateActive) {
        // Focus is checked before navigation visibility, so a focused bar never collapses to 48
        // dp. For example, on the home state with the bar unfocused and navigation hidden the
        // target is 48 dp, while off the home state a focused bar holding "abc" gets 104 dp and an
        // empty focused bar gets 60 dp.
        if (isHomeStateActive) {
            when {
                isUrlBarFocused -> 60.dp
                !isNavVisible -> 48.dp
                else -> 104.dp
            }
        } else {
            when {
                isUrlBarFocused && url.text.isNotEmpty() -> 104.dp
                isUrlBarFocused && url.text.isEmpty() -> 60.dp
                !isNavVisible -> 48.dp
                else -> 104.dp
            }
        }
    }

    // Starting at the first target means the first composition shows the final height without
    // animating, and the unkeyed remember keeps one Animatable across target changes.
    val toolbarHeightAnimatable = remember { Animatable(targetToolbarHeightDp, Dp.VectorConverter) }
    LaunchedEffect(targetToolbarHeightDp) {
        // The animation runs in the composable's scope rather than the effect's own scope, so a
        // new target interrupts it through the Animatable's own cancellation of the running
        // animation.
        scope.launch {
            toolbarHeightAnimatable.animateTo(
                targetValue = targetToolbarHeightDp,
                animationSpec = tween(
                    durationMillis = 300,
                    easing = FastOutSlowInEasing
                )
            )
            // animateTo returns only once the target is reached (a cancelled run throws), so the
            // callback fires once per finished animation.
            onTransitionFinished()
        }
    }

    // Reading the Animatable's value inside derivedStateOf makes the height recompose the toolbar
    // on each animation frame.
    val animatedHeight by remember { derivedStateOf { toolbarHeightAnimatable.value } }

    // This is true only when the height sits exactly at 48 dp, which happens once the collapse
    // animation has settled, not while it is still shrinking.
    val isCollapsed = remember(animatedHeight, isHomeStateActive) {
        animatedHeight == 48.dp && !isHomeStateActive
    }

    // On the home state the divider is both fully transparent and zero wide, so no line shows
    // there.
    val dividerColor = if(isHomeStateActive){
        MaterialTheme.extendedColors.dullBG.copy(alpha = 0f)
    }else{
        MaterialTheme.extendedColors.dullBG.copy(alpha = 1f)
    }

    val dividerHeight = if(isHomeStateActive){
        0.dp
    }else{
        1.5.dp
    }

    // Main Toolbar
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .height(animatedHeight)
            .background(brush = backgroundColor)
            .pointerInput(tabs, selectedTabId, isUrlBarFocused, isHomeStateActive) {
                // The gesture block restarts whenever a value it reads changes, so the focus and
                // home flags inside it are always the current ones.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        // Only process swipe if not focused and there are multiple tabs
                        if (!isUrlBarFocused && !isHomeStateActive && tabs.size > 1) {
                            // This is -1 when `selectedTabId` is null or matches no tab, and the
                            // drag is then dropped.
                            val currentIndex = tabs.indexOfFirst { it.id == selectedTabId }
                            if (currentIndex == -1) {
                                // Reset drag for invalid current tab
                                totalDragDistance = 0f
                                return@detectHorizontalDragGestures
                            }
                            var targetIndex = currentIndex
                            // A positive total means the finger moved right. With three tabs,
                            // index 0 and a drag of +300 px against a 275 px threshold, the target
                            // becomes index 2. A drag of only ±200 px leaves the target unchanged,
                            // so no switch happens.
                            if (totalDragDistance > swipeThreshold) {
                                // Swipe Right (signifies swipe left from the perspective of icons)
                                // Go to previous tab
                                targetIndex = if (currentIndex > 0) {
                                    currentIndex - 1
                                } else {
                                    tabs.lastIndex // Wrap around to last tab
                                }
                            } else if (totalDragDistance < -swipeThreshold) {
                                // Swipe Left (signifies swipe right)
                                // Go to next tab
                                targetIndex = if (currentIndex < tabs.lastIndex) {
                                    currentIndex + 1
                                } else {
                                    0 // Wrap around to first tab
                                }
                            }
                            // If a valid target index different from current is found, switch tab
                            if (targetIndex != currentIndex) {
                                onSwipeTab(tabs[targetIndex].id)
                            }
                        }
                        // Reset drag distance whether focused or not
                        totalDragDistance = 0f
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        // Only track drag if not focused
                        if (!isUrlBarFocused && !isHomeStateActive && tabs.size > 1) {
                            // Consuming the change keeps the drag from also reaching other pointer
                            // handlers, and the signed amounts are summed so drags back and forth
                            // partly cancel out.
                            change.consume()
                            totalDragDistance += dragAmount
                        }
                    }
                )
            }
            .clickable(
                onClick = {
                    if (isCollapsed) {
                        // This expansion moves the Animatable directly to 104 dp without changing
                        // `targetToolbarHeightDp`. The height therefore stays at 104 dp until the
                        // target changes and the LaunchedEffect runs again.
                        // `onRestoreIconsToolbar` is only called once the expansion completes.
                        scope.launch {
                            toolbarHeightAnimatable.animateTo(
                                targetValue = 104.dp,
                                animationSpec = tween(
                                    durationMillis = 300,
                                    easing = FastOutSlowInEasing
                                )
                            )
                            onRestoreIconsToolbar()
                        }
                    } else {
                        // Tapping an expanded toolbar drops focus, which takes it out of URL
                        // editing.
                        focusManager.clearFocus()
                    }
                }
            )
            .drawBehind {
                // The line lies on the top edge at y = 0, and its stroke is centred on that edge,
                // so only part of its width falls inside the toolbar.
                val strokePx = dividerHeight.toPx()
                drawLine(
                    color = dividerColor,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = strokePx
                )
            }
    ) {
        // Url Bar at the top
        UrlBarToolbar(
            url = url,
            isLoading = isLoading,
            isUrlBarFocused = isUrlBarFocused,
            isExpanded = isNavVisible,
            progress = progress,
            onUrlBarFocusChanged = onUrlBarFocusChanged,
            onUrlChange = onUrlChange,
            onSearch = onSearch,
            onReload = onReload,
            onStopLoading = onStopLoading,
            onCopyUrl = onCopyUrl,
            onShareUrl = onShareUrl,
            onUrlTextSelected = onUrlTextSelected,
            isHomeStateActive = isHomeStateActive,
            onLockIconClick = onLockIconClick
        )
        // Navigation Icons at the bottom
        IconsToolbar(
            navController = navController,
            isUrlBarFocused = isUrlBarFocused,
            onBack = onBack,
            onForward = onForward,
            onMenuClick = onMenuClick,
            isNavVisible = isNavVisible,
            canGoBack = canGoBack,
            isHomeStateActive = isHomeStateActive,
            isIncognito = isIncognito,
            onTabIconClick = onTabIconClick
        )
    }
}
