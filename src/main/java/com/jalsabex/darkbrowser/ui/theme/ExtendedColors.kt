/*
 * Defines the set of colors the app theme exposes: a standard Material ColorScheme plus extra
 * named colors for app-specific parts of the UI such as toggles, checkboxes, sheets, gradient
 * backgrounds and the status bar. Every member is declared as a read-only val, so callers can only
 * read the colors.
 */
package com.jalsabex.darkbrowser.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

interface ExtendedColors {
    /**
     * Holds the standard Material slots, so a single object can feed MaterialTheme and also supply
     * the extra colors.
     */
    val colorScheme: ColorScheme
    val searchBgHome: Color
    val searchStrokeHome: Color
    val progressBarColor1: Color
    val progressBarColor2: Color
    val disabled: Color
    val negativeButtonBg: Color
    val positiveIconTint: Color
    val negativeIconTint: Color
    val gradScreenBg1: Color
    val gradScreenBg2: Color
    val sheetBG1: Color
    val sectionBG1: Color
    val toggleThumbOn: Color
    val toggleThumbOff: Color
    val toggleTrackOn: Color
    val toggleTrackOff: Color
    val borderSelected: Color
    val dullBG: Color
    val inverseSimple: Color
    val checkboxChecked: Color
    val checkboxUnchecked: Color
    val checkmark: Color
    val homeSheetBg: Color
    val sectionToggleBG: Color
    val sectionToggleSelected: Color
    val sectionToggleBorder: Color
    val alertIconTint: Color
    val default: Color
    val isSelected: Color
    val filterCard: Color
    val filterCardSelected: Color
    val mainBtnBg: Color
    val accent1: Color
    val bottomBarBg: Color
    val statusBarColor: Color
    val statusBarColorFallback: Color
    /**
     * These gradient background colors continue the gradScreenBg1 and gradScreenBg2 series
     * declared above.
     */
    val gradScreenBg3: Color
    val gradScreenBg4: Color
    val gradScreenBg5: Color
    val gradScreenBg6: Color
    val gradScreenBg7: Color
    val gradScreenBg8: Color
    val gradScreenBg9: Color
    val gradScreenBg10: Color
}
