/*
 * Bundles a Material 3 ColorScheme with a set of extra named colors into one immutable value that
 * fulfils the ExtendedColors contract. Each constructor parameter overrides a property declared by
 * ExtendedColors, so code that holds only the interface reads these same values.
 */
package com.jalsabex.darkbrowser.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * No parameter has a default, so each construction must pass every color, including the nested
 * colorScheme. Because this is a data class, equality and copy cover all properties, so copy can
 * derive a variant by replacing a few colors while the rest carry over.
 */
data class ExtendedColorScheme(
    override val colorScheme: ColorScheme,

    override val searchBgHome: Color,
    override val searchStrokeHome: Color,

    override val progressBarColor1: Color,
    override val progressBarColor2: Color,


    override val disabled: Color,
    override val negativeButtonBg: Color,

    override val positiveIconTint: Color,
    override val negativeIconTint: Color,

    override val gradScreenBg1: Color,
    override val gradScreenBg2: Color,

    override val sheetBG1: Color,

    override val sectionBG1: Color,

    override val toggleThumbOn: Color,
    override val toggleThumbOff: Color,
    override val toggleTrackOn: Color,
    override val toggleTrackOff: Color,

    override val borderSelected: Color,

    override val dullBG: Color,

    override val inverseSimple: Color,

    override val checkboxChecked: Color,
    override val checkboxUnchecked: Color,
    override val checkmark: Color,


    override val homeSheetBg: Color,

    override val sectionToggleBG: Color,
    override val sectionToggleSelected: Color,
    override val sectionToggleBorder: Color,

    override val alertIconTint: Color,
    override val default: Color,

    override val isSelected: Color,

    override val filterCard: Color,
    override val filterCardSelected: Color,
    override val mainBtnBg: Color,
    override val accent1: Color,
    override val bottomBarBg: Color,
    override val gradScreenBg3: Color,
    override val gradScreenBg4: Color,
    override val gradScreenBg5: Color,
    override val gradScreenBg6: Color,
    override val gradScreenBg7: Color,
    override val gradScreenBg8: Color,
    override val gradScreenBg9: Color,
    override val gradScreenBg10: Color,
    override val statusBarColor: Color,
    override val statusBarColorFallback: Color,
) : ExtendedColors
