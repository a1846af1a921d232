/*
 * Shows a splash screen that grows and fades in the app icon, then navigates to nextRoute after
 * one second. A single currentVersion state links the parts: it starts empty, is filled by
 * getAppVersionName, and that change both starts the icon animations and fills in the version
 * label at the bottom. Navigation removes the splash route from the back stack.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.getAppVersionName
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(navController: NavController, nextRoute: String) {
    // The empty string doubles as "not loaded yet" for both animations, so if getAppVersionName
    // returns an empty string the icon stays at half size and half opacity.
    var currentVersion by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Each recomposition sets the target, and the value tweens over 800 ms from 0.5 toward 1 once
    // currentVersion becomes non-empty.
    val iconScale by animateFloatAsState(
        targetValue = if (currentVersion.isEmpty()) 0.5f else 1f,
        animationSpec = tween(
            durationMillis = 800,
            easing = FastOutSlowInEasing
        )
    )
    val iconAlpha by animateFloatAsState(
        targetValue = if (currentVersion.isEmpty()) 0.5f else 1f,
        animationSpec = tween(
            durationMillis = 800,
            easing = FastOutSlowInEasing
        )
    )
    // Keyed on Unit, so it runs once when the screen enters composition and is not restarted by
    // recompositions from the animations.
    LaunchedEffect(Unit) {
        delay(1000)
        navController.navigate(nextRoute) {
            // Inclusive popUpTo drops the splash entry, so pressing back from nextRoute does not
            // return here, and launchSingleTop avoids stacking a second copy of nextRoute.
            popUpTo(Screen.Splash.route) { inclusive = true }
            launchSingleTop = true
        }
    }
    // This runs as its own effect, so loading the version does not wait behind the 1000 ms delay
    // above.
    LaunchedEffect(Unit) {
        currentVersion = getAppVersionName(context)
    }

    Box(
        modifier = Modifier
            .background(MaterialTheme.extendedColors.default)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = CustomIcons.appIconOnly(),
                contentDescription = "App Icon",
                modifier = Modifier
                    .size(140.dp)
                    .graphicsLayer(
                        scaleX = iconScale,
                        scaleY = iconScale,
                        alpha = iconAlpha
                    ),
                tint = Color.Unspecified
            )
        }
        // This column is aligned to the bottom of the Box on its own, independent of the centred
        // icon column.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Until the version loads, this reads as the label followed by " - " with nothing
            // after it.
            Text(
                text = "${stringResource(R.string.app_version_current)} - $currentVersion",
                modifier = Modifier.padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                letterSpacing = 0.2.sp,
                fontSize = 10.sp,
                style = tightTypography.bodyMedium
            )
        }
    }
}
