/*
 * Builds the app's navigation host and maps each screen route to its composable, sharing one
 * activity-scoped TabViewModel obtained through Koin. Navigation starts at the splash route, which
 * is given the browse route with tab id 0 as its next destination. URLs emitted by the view
 * model's externalUrlToOpen flow are opened in a new tab and then consumed. The host and every
 * route use the same linear 200 ms fade in and fade out for both forward and back navigation.
 */
package com.jalsabex.darkbrowser.helpers

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.jalsabex.darkbrowser.screens.BrowseScreen
import com.jalsabex.darkbrowser.screens.DownloadScreen
import com.jalsabex.darkbrowser.screens.ExtensionsScreen
import com.jalsabex.darkbrowser.screens.FavoriteScreen
import com.jalsabex.darkbrowser.screens.ReportScreen
import com.jalsabex.darkbrowser.screens.SplashScreen
import com.jalsabex.darkbrowser.screens.SupportMeScreen
import com.jalsabex.darkbrowser.screens.TabScreen
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import org.koin.androidx.compose.koinViewModel

@Composable
fun NavGraph(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    isDarkTheme: Boolean,
    onToggleDarkMode: () -> Unit,
    activity: ComponentActivity,
) {
    // Scoping to the activity instead of the back stack entry gives every screen here the same
    // TabViewModel instance, so tab state survives moving between routes.
    val tabViewModel: TabViewModel = koinViewModel(viewModelStoreOwner = activity)
    val context = LocalContext.current
    val externalUrl by tabViewModel.externalUrlToOpen.collectAsState()

    // Keyed on the collected URL, so the block runs again for each new value; a null value does
    // nothing.
    LaunchedEffect(externalUrl) {
        externalUrl?.let { url ->
            tabViewModel.openUrlInNewTab(navController, activity, url)
            // Called only after the tab has been opened, so the URL is acted on before it is
            // consumed.
            tabViewModel.consumeExternalUrl()
        }
    }

    // These calls sit in the composable body, so they run on every recomposition of NavGraph, not
    // just once; the application context is passed rather than the activity.
    tabViewModel.apply {
        setApplicationContext(context.applicationContext)
        initialize(activity)
    }

    // Host-level transitions cover any destination without its own, though each destination below
    // sets the same fades through animatedComposable.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        modifier = modifier,
        enterTransition = { fadeInTransition() },
        exitTransition = { fadeOutTransition() },
        popEnterTransition = { fadeInTransition() },
        popExitTransition = { fadeOutTransition() }
    ) {
        animatedComposable(Screen.Splash.route) {
            // Replacing the placeholder turns the browse route template into a concrete route for
            // tab 0, which the splash screen receives as its target.
            SplashScreen(navController, Screen.Browse.route.replace("{tabId}", "0"))
        }
        animatedComposable(
            Screen.Browse.route,
            listOf(navArgument("tabId") { type = NavType.IntType })
        ) { backStackEntry ->
            backStackEntry.arguments?.getInt("tabId")?.let {
                // The tabId argument only decides whether anything is drawn; the content comes
                // from the selected tab's BrowseViewModel, and nothing is rendered when that is
                // null.
                tabViewModel.getSelectedTabBrowseViewModel()?.let { browseViewModel ->
                    BrowseScreen(
                        navController,
                        isDarkTheme,
                        onToggleDarkMode,
                        browseViewModel,
                        tabViewModel
                    )
                }
            }
        }

        animatedComposable(Screen.Tabs.route) {
            TabScreen(navController, isDarkTheme, tabViewModel)
        }

        animatedComposable(Screen.Download.route) {
            DownloadScreen(navController, isDarkTheme)
        }

        animatedComposable(Screen.Report.route) {
            ReportScreen(navController, isDarkTheme)
        }

        animatedComposable(Screen.Favorite.route) {
            FavoriteScreen(navController, tabViewModel, isDarkTheme)
        }
        animatedComposable(Screen.SupportMe.route) {
            SupportMeScreen(navController, isDarkTheme)
        }

        animatedComposable(Screen.Extensions.route) {
            ExtensionsScreen(navController, isDarkTheme)
        }
    }
}

/**
 * Wraps composable so each destination carries the fade transitions itself; arguments and deep
 * links default to empty lists for routes without parameters.
 */
fun NavGraphBuilder.animatedComposable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
) {
    composable(
        route = route,
        arguments = arguments,
        deepLinks = deepLinks,
        enterTransition = { fadeInTransition() },
        exitTransition = { fadeOutTransition() },
        popEnterTransition = { fadeInTransition() },
        popExitTransition = { fadeOutTransition() },
        content = content
    )
}

// Transition helper
fun fadeInTransition(duration: Int = 200) = fadeIn(
    animationSpec = tween(duration, easing = LinearEasing)
)

/**
 * Matches fadeInTransition with the same 200 ms default and linear easing, so the outgoing and
 * incoming screens fade over the same span.
 */
fun fadeOutTransition(duration: Int = 200) = fadeOut(
    animationSpec = tween(duration, easing = LinearEasing)
)
