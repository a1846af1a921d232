/*
 * Gives each navigation destination a route string. The Browse route carries a tabId argument
 * placeholder that is filled in when navigating.
 */
package com.jalsabex.darkbrowser.helpers

sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object Browse : Screen("browse/{tabId}")
    data object Tabs : Screen("tabs")
    data object Favorite : Screen("favorite")
    data object Report : Screen("report")
    data object SupportMe : Screen("support_me")
    data object Extensions : Screen("extensions")
    data object Download : Screen("download")
}
