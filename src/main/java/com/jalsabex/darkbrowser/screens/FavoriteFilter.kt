package com.jalsabex.darkbrowser.screens

/**
 * Filter choices for the favorites list: every site, only home favorites, or the rest.
 */
enum class FavoriteFilter {
    /**
     * HOME and OTHERS divide the sites that ALL covers; no site falls in both.
     */
    ALL,
    HOME,
    OTHERS
}
