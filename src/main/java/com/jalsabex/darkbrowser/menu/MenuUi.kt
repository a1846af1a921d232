/*
 * Compose pieces for a browser menu sheet. Most of the row composables pass their slots to the
 * private MenuItemRowBase; ToggleRow and MenuSectionToggle lay themselves out independently.
 * ScrollableMenuSection wraps content in a fixed-height surface with bounce overscroll and edge
 * fades. rememberUrgentFooterActions builds footer actions only for the "not default browser" and
 * "notifications off" cases. FooterActionsSection lays those actions out in equal-width cells and
 * always adds a close-app action last. The footer actions share the caller's showBottomSheet
 * state: each one sets it to false and then calls onDismissBottomSheet.
 */
package com.jalsabex.darkbrowser.menu

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.customs.CustomToggleCard
import com.jalsabex.darkbrowser.customs.CustomToggleSwitch
import com.jalsabex.darkbrowser.notification.NotificationHelper
import com.jalsabex.darkbrowser.notification.NotificationPermissionViewModel
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.utilities.StaggeredEnterAnimation
import com.jalsabex.darkbrowser.utilities.isDefaultBrowser
import com.jalsabex.darkbrowser.utilities.openDefaultAppsSettings
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * Shared row layout: an optional leading slot, a title column that takes the remaining width, and
 * an optional trailing slot, all on a square-cornered sectionBG1 surface. The public row variants
 * differ only in how they fill these slots.
 */
@Composable
private fun MenuItemRowBase(
    modifier: Modifier = Modifier,
    leadingContent: @Composable (() -> Unit)? = null,
    title: AnnotatedString,
    subtitle: AnnotatedString? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    // Click handling is added only when onClick is non-null, so rows without a handler get no
    // ripple or click semantics. Chaining it after fillMaxWidth makes the whole row width
    // tappable.
    val clickableModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(clickableModifier),
        shape = RoundedCornerShape(0.dp),
        color = MaterialTheme.extendedColors.sectionBG1
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 16dp gap is emitted only together with a leading item, so a row without an icon
            // starts its title right at the 16dp padding.
            if (leadingContent != null) {
                leadingContent()
                Spacer(Modifier.width(16.dp))
            }
            // weight(1f) makes the text column take whatever width the leading and trailing slots
            // leave, which pushes the trailing content to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // With no subtitle, only the title line is laid out and the row is shorter.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                    )
                }
            }
            // The 8dp gap comes before the trailing content and only when that content exists.
            if (trailingContent != null) {
                Spacer(Modifier.width(8.dp))
                trailingContent()
            }
        }
    }
}

/**
 * Always shows an icon and trailing content, and passes no onClick. The row itself is therefore
 * not clickable; interaction happens only through the trailing content, such as a toggle.
 */
@Composable
fun ThemeToggleMenuItemRowWithCustomToggle(
    title: String,
    icon: Painter,
    trailingContent: @Composable () -> Unit,
    iconSize: Dp = 18.dp,
    subtitle: AnnotatedString? = null
) {
    MenuItemRowBase(
        leadingContent = {
            Icon(
                painter = icon,
                contentDescription = title,
                modifier = Modifier.size(iconSize),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        title = AnnotatedString(title),
        subtitle = subtitle,
        trailingContent = trailingContent
    )
}

/**
 * The leading slot is null only when both painter and content are null. If both are given, painter
 * wins and content is ignored. Custom content is centred in a box of iconSize so it lines up with
 * painter icons.
 */
@Composable
fun MenuItemRow(
    title: AnnotatedString,
    painter: Painter? = null,
    onClick: (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    iconSize: Dp = 18.dp,
    subtitle: AnnotatedString? = null,
    content: (@Composable (() -> Unit))? = null
) {
    MenuItemRowBase(
        leadingContent = if (painter == null && content == null) null else { {
            if (painter != null) {
                Icon(
                    painter = painter,
                    contentDescription = title.toString(),
                    modifier = Modifier.size(iconSize),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else if (content != null) {
                Box(
                    modifier = Modifier.size(iconSize),
                    contentAlignment = Alignment.Center
                ) {
                    content()
                }
            }
        } },
        title = title,
        subtitle = subtitle,
        trailingContent = trailingContent,
        onClick = onClick
    )
}

/**
 * Same leading-slot rules as MenuItemRow, plus an optional trailingIcon that is merged into the
 * trailing slot.
 */
@Composable
fun MenuItemRowWithIcon(
    title: AnnotatedString,
    painter: Painter? = null,
    onClick: (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    iconSize: Dp = 18.dp,
    subtitle: AnnotatedString? = null,
    content: @Composable (() -> Unit)? = null,
    trailingIcon: Painter? = null
) {
    MenuItemRowBase(
        leadingContent = if (painter == null && content == null) null else { {
            if (painter != null) {
                Icon(
                    painter = painter,
                    contentDescription = title.toString(),
                    modifier = Modifier.size(iconSize),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else if (content != null) {
                Box(
                    modifier = Modifier.size(iconSize),
                    contentAlignment = Alignment.Center
                ) {
                    content()
                }
            }
        } },
        title = title,
        subtitle = subtitle,
        trailingContent = if (trailingContent == null && trailingIcon == null) null else { {
            if (trailingContent != null) trailingContent()
            if (trailingIcon != null) {
                // The trailing icon has no content description and reuses iconSize, so it matches
                // the leading icon's size.
                Icon(
                    painter = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } },
        onClick = onClick
    )
}

/**
 * Not built on MenuItemRowBase, so it has no surface, padding or click handling of its own; the
 * caller's modifier supplies them. The checked state is hoisted: the switch shows only what the
 * caller passes and reports changes through onCheckedChange.
 */
@Composable
fun ToggleRow(
    title: String,
    icon: Painter,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // SpaceBetween keeps the icon and title together at the start and pushes the switch to the
    // end.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(
                painter = icon,
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )
            Spacer(Modifier.width(15.dp))
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleMedium
            )
        }
        CustomToggleSwitch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Passes straight through to CustomToggleCard; the selected section is held by the caller.
 */
@Composable
fun MenuSectionToggle(selectedSection: String, onSectionChange: (String) -> Unit) {
    CustomToggleCard(selectedSection, onSectionChange)
}

/**
 * A vertical icon-over-label cell for the footer row. The label is limited to one ellipsized line
 * so long titles cannot grow the cell.
 */
@Composable
fun MenuFooterAction(
    modifier: Modifier = Modifier,
    title: String,
    icon: Painter,
    onClick: () -> Unit
) {
    // fillMaxHeight stretches the cell to the height of the footer row. clickable comes before the
    // padding, so the padded edges are part of the tap area.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(onClick = onClick)
            .padding(top = 6.dp)
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            painter = icon,
            contentDescription = title,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}


/**
 * Keyed on the coroutine scope, which rememberCoroutineScope keeps stable while this stays in
 * composition. The overscroll state is therefore created once and not on each recomposition.
 */
@Composable
private fun rememberBouncyOverscrollState(): BouncyOverscrollState {
    val scope = rememberCoroutineScope()
    return remember(scope) { BouncyOverscrollState(scope) }
}

/**
 * The height is fixed at menuSectionHeight, so content taller than that scrolls inside the surface
 * instead of growing it.
 */
@Composable
fun ScrollableMenuSection(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(menuSectionHeight),
        shape = RoundedCornerShape(Constants.SectionSurfaceCornerRadius),
        color = MaterialTheme.extendedColors.sectionBG1,
        border = BorderStroke(
            1.dp,
            MaterialTheme.extendedColors.disabled.copy(alpha = 0.4f)
        )
    ) {
        val overscrollState = rememberBouncyOverscrollState()
        val scrollState = rememberScrollState()
        // The nested-scroll connection sits on the parent Box. Scroll deltas from the inner
        // verticalScroll are dispatched through overscrollState.connection.
        Box(modifier = Modifier.fillMaxSize().nestedScroll(overscrollState.connection)) {
            // The offset is read inside the graphicsLayer block, so changes to it redraw the layer
            // without recomposing the content. Because the layer comes before verticalScroll, the
            // whole scroll viewport moves with the bounce.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    // Shift the content by the current overscroll offset for the bounce effect
                    .graphicsLayer { translationY = overscrollState.offset.value }
                    .verticalScroll(scrollState)
                    .padding(vertical = 15.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally,
                content = content
            )
            // Fade edges hint that more content can be scrolled into view
            if (scrollState.canScrollBackward) {
                // Drawn after the Column, so it sits on top of the content. It fades 40dp from the
                // section background to transparent and appears only once the content has been
                // scrolled down from the top.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    MaterialTheme.extendedColors.sectionBG1,
                                    Color.Transparent
                                )
                            )
                        )
                )
            }
            // Shown only while more content lies below. If all the content fits, neither fade
            // appears.
            if (scrollState.canScrollForward) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    MaterialTheme.extendedColors.sectionBG1
                                )
                            )
                        )
                )
            }
        }
    }
}

/**
 * An empty actionItems list gives a single CloseAppMenuItem row. Otherwise the actions share one
 * row of equal-width cells, with the close action always appended as the last cell.
 */
@Composable
fun FooterActionsSection(
    actionItems: List<@Composable (Modifier) -> Unit>,
    activity: ComponentActivity,
    viewModel: BrowseScreenViewModel,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = menuItemHeight),
        shape = RoundedCornerShape(Constants.SectionSurfaceCornerRadius),
        color = MaterialTheme.extendedColors.sectionBG1,
        border = BorderStroke(
            1.dp,
            MaterialTheme.extendedColors.disabled.copy(alpha = 0.4f)
        )
    ) {
        if (actionItems.isEmpty()) {
            CloseAppMenuItem(
                activity = activity,
                viewModel = viewModel,
                showBottomSheet = showBottomSheet,
                onDismissBottomSheet = onDismissBottomSheet
            )
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(menuItemHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Example: two urgent actions give three cells, each a third of the width, with
                // close on the right. CloseAppItem(...) returns a Modifier-taking composable,
                // which is invoked here with the cell's modifier.
                val footerActionsWithClose =
                    actionItems + listOf<@Composable (Modifier) -> Unit>(
                        { modifier ->
                            CloseAppItem(
                                showBottomSheet = showBottomSheet,
                                onDismissBottomSheet = onDismissBottomSheet,
                                viewModel = viewModel,
                                activity = activity
                            )(modifier)
                        }
                    )
                // Each cell's width comes from the Box weight. The action itself receives a plain
                // Modifier, and idx drives the staggered entry order.
                footerActionsWithClose.forEachIndexed { idx, actionContent ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        StaggeredEnterAnimation(index = idx) {
                            actionContent(Modifier)
                        }
                    }
                    // Dividers go only between cells, so n cells get n - 1 dividers.
                    if (idx != footerActionsWithClose.lastIndex) {
                        VerticalDivider()
                    }
                }
            }
        }
    }
}

/**
 * The background is applied after the vertical padding, so with the defaults the visible bar is
 * 24dp tall inside a 36dp box. A corner radius of width/2 gives it rounded ends.
 */
@Composable
fun VerticalDivider(
    color: Color = MaterialTheme.extendedColors.disabled.copy(alpha = 0.4f),
    width: Dp = 2.dp,
    height: Dp = 36.dp
) {
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .padding(vertical = 6.dp)
            .background(color, RoundedCornerShape(width/2))
    )
}

/**
 * Returns footer actions only for conditions that still need the user's attention. An empty list
 * means the footer shows only the close action.
 */
@Composable
fun rememberUrgentFooterActions(
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    onDismissBottomSheet: () -> Unit
): List<@Composable (Modifier) -> Unit> {
    // Remembered per context, so the default-browser and notification checks are not re-run on
    // recomposition. They are re-evaluated only when context changes or this leaves and re-enters
    // composition.
    val isDefault = remember(context) { isDefaultBrowser(context) }
    val notificationsEnabled = remember(context) { NotificationHelper.areNotificationsEnabled(context) }

    val viewModel: NotificationPermissionViewModel = koinViewModel()
    val hasAskedBefore by viewModel.hasAskedBefore.collectAsState()
    // The list is rebuilt whenever any of the three checks changes. Keying on hasAskedBefore keeps
    // the click lambdas from capturing a stale value.
    return remember(isDefault, notificationsEnabled, hasAskedBefore) {
        buildList<@Composable (Modifier) -> Unit> {
            // Opens the system default-apps settings, then closes the sheet through both the
            // shared state and the dismiss callback.
            if (!isDefault) {
                add { modifier ->
                    MenuFooterAction(
                        modifier = modifier,
                        title = "Set Default",
                        icon = CustomIcons.default(),
                        onClick = {
                            openDefaultAppsSettings(context)
                            showBottomSheet.value = false
                            onDismissBottomSheet()
                        }
                    )
                }
            }
            // This entry is built only while notifications were off when they were last checked.
            if (!notificationsEnabled) {
                add { modifier ->
                    MenuFooterAction(
                        modifier = modifier,
                        title = "Notify Me",
                        icon = CustomIcons.notificationBell(),
                        onClick = {
                            if (!NotificationHelper.areNotificationsEnabled(context) && !hasAskedBefore) {
                                // The first tap, when the permission was never requested, shows
                                // the permission request and records that it was asked. Later taps
                                // go to the system notification settings instead. Both branches
                                // re-check notifications at click time, so if they are already on,
                                // the tap only closes the sheet.
                                viewModel.requestNotificationPermission()
                                viewModel.markPermissionRequested()
                            } else if (!NotificationHelper.areNotificationsEnabled(context)) {
                                NotificationHelper.openSystemNotificationSettings(context)
                            }
                            showBottomSheet.value = false
                            onDismissBottomSheet()
                        }
                    )
                }
            }
        }
    }
}
