/*
 * Applies one of three system bar policies from Compose: either color and show the bars, or hide
 * them so that a swipe reveals them briefly. It resolves the window from the current context after
 * each composition. For ShowWithCutout, it chooses between the two by whether the display reports
 * a cutout.
 */
package com.jalsabex.darkbrowser.utilities

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun ConfigureSystemBars(
    behavior: SystemBarBehavior,
    useDarkIcons: Boolean,
    statusBarColor: Color
) {
    val context = LocalContext.current
    val systemUiController = rememberSystemUiController()

    SideEffect {
        // If the composition's context is not itself an Activity, such as a wrapped context,
        // nothing is changed.
        val activity = (context as? Activity)
        if (activity == null) {
            return@SideEffect
        }
        val window = activity.window

        if (window == null) {
            return@SideEffect
        }

        WindowInsetsControllerCompat(window, window.decorView)

        when (behavior) {
            SystemBarBehavior.ShowWithCutout -> {
                // Root insets are null until the decor view is attached, and that case counts as
                // no cutout, so the bars are hidden.
                val windowInsets = ViewCompat.getRootWindowInsets(window.decorView)
                val hasDisplayCutout = windowInsets?.displayCutout != null

                if (hasDisplayCutout) {
                    systemUiController.setStatusBarColor(
                        color = statusBarColor,
                        darkIcons = useDarkIcons
                    )
                    systemUiController.isSystemBarsVisible = true
                } else {
                    // No display cutout, hide the system bars.
                    systemUiController.isSystemBarsVisible = false
                    systemUiController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }

            SystemBarBehavior.AlwaysShow -> {
                systemUiController.setStatusBarColor(
                    color = statusBarColor,
                    darkIcons = useDarkIcons
                )
                systemUiController.isSystemBarsVisible = true
            }

            // The status bar color is not applied here, only visibility and swipe behavior.
            SystemBarBehavior.AlwaysHide -> {
                systemUiController.isSystemBarsVisible = false
                systemUiController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
