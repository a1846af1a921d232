/*
 * Declares top-level Compose Color constants for a light and a dark palette, each written as a
 * 32-bit ARGB literal 0xAARRGGBB. Every light_ name has a dark_ twin with the same suffix, in the
 * same order, so one set can stand in for the other as a whole. Many values repeat under different
 * names as separate literals, so editing one leaves its look-alikes unchanged.
 */
package com.jalsabex.darkbrowser.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The leading byte is alpha: 0xFF means fully opaque, so 0xFF00677D is opaque red 0x00, green
 * 0x67, blue 0x7D. This value is also light_surfaceTint and dark_inversePrimary.
 */
val light_primaryBtn = Color(0xFF00677D)
val light_onPrimaryBtn = Color(0xFFFFFFFF)
/**
 * Several light background values reappear as dark "on" colors. B9EBFF here is dark_onPrimaryBg,
 * and D0E6F6, E0DFF5 and FFDAD6 map the same way for the secondary, tertiary and error pairs.
 */
val light_primaryBg = Color(0xFFB9EBFF)
val light_onPrimaryBg = Color(0xFF001F27)
val light_secondaryBtn = Color(0xFF4D616E)
val light_onSecondaryBtn = Color(0xFFFFFFFF)
val light_secondaryBg = Color(0xFFD0E6F6)
val light_onSecondaryBg = Color(0xFF071D28)
val light_tertiaryIcon = Color(0xFF585B7D)
val light_onTertiaryIcon = Color(0xFFFFFFFF)
val light_tertiaryBg = Color(0xFFE0DFF5)
val light_onTertiaryBg = Color(0xFF151836)
val light_errorText = Color(0xFFBA1A1A)
val light_errorBg = Color(0xFFFFDAD6)
val light_onErrorText = Color(0xFFFFFFFF)
val light_onErrorBg = Color(0xFF410002)
/**
 * Shared with light_statusBarColor, so changing the background alone leaves the status bar at
 * F0F0F0.
 */
val light_background = Color(0xFFF0F0F0)
val light_onBackground = Color(0xFF191C1D)
val light_surface = Color(0xFFFAFDFD)
val light_onSurface = Color(0xFF191C1D)
/**
 * The same DAE3E8 value is repeated in light_toggleTrackOff, light_dullBG and light_filterCard.
 */
val light_surfaceVariant = Color(0xFFDAE3E8)
val light_onSurfaceVariant = Color(0xFF40484C)
val light_outline = Color(0xFF70787C)
val light_inverseOnSurface = Color(0xFFEFF1F1)
val light_inverseSurface = Color(0xFF212F30)
val light_inversePrimary = Color(0xFF52D8F5)
val light_surfaceTint = Color(0xFF00677D)
val light_outlineVariant = Color(0xFFC0C7CB)
val light_scrim = Color(0xFF000000)
val light_searchBgHome = Color(0xFFFFFFFF)
val light_searchStrokeHome = Color(0xFF1C1C1C)
val light_progressBarColor1 = Color(0xFFB3ADE6)
val light_progressBarColor2 = Color(0xFF0303F8)
val light_disabled = Color(0xFFABA7A7)
val light_negativeButtonBg = Color(0xFFFF5151)
val light_positiveIconTint = Color(0xFF93B958)
val light_negativeIconTint = Color(0xFF191C1D)
val light_sheetBG1 = Color(0xFFF2F1F6)
val light_sectionBG1 = Color(0xFFFFFFFF)
val light_toggleThumbOn = Color(0xFFFDFEFE)
val light_toggleThumbOff = Color(0xFF40484C)
val light_toggleTrackOn = Color(0xFF34C759)
val light_toggleTrackOff = Color(0xFFDAE3E8)
/**
 * 7986FF is repeated in light_isSelected and light_accent1. The dark set uses 90EE90 for all
 * three, as well as for dark_progressBarColor1.
 */
val light_borderSelected = Color(0xFF7986FF)
val light_dullBG = Color(0xFFDAE3E8)
/**
 * light_default is white and light_inverseSimple is black, and the dark set swaps them.
 */
val light_default = Color(0xFFFFFFFF)
val light_inverseSimple = Color(0xFF000000)
val light_checkboxChecked = Color(0xFF34C759)
val light_checkboxUnchecked = Color(0xFFC3CCD2)
val light_checkmark = Color(0xFFFFFFFF)
/**
 * The only entry below full alpha: 0xB9 is 185 of 255, about 73% opacity white. dark_homeSheetBg
 * is opaque.
 */
val light_homeSheetBg = Color(0xB9FFFFFF)
val light_sectionToggleBG = Color(0xFFFFFFFF)
val light_sectionToggleSelected = Color(0xFFECEAEA)
val light_sectionToggleBorder = Color(0xFFECEAEA)
val light_alertIconTint = Color(0xFFFF5151)
val light_isSelected = Color(0xFF7986FF)
val light_filterCard = Color(0xFFDAE3E8)
val light_filterCardSelected = Color(0xFFFFFFFF)
val light_mainBtnBg = Color(0xFFFFB4AB)
val light_bottomBarBg = Color(0xFFFFFFFF)
val light_accent1 = Color(0xFF7986FF)
val light_gradScreenBg1 = Color(0xFFDADCF6)
val light_gradScreenBg2 = Color(0xFFF2F1F6)
val light_gradScreenBg3 = Color(0xFFB2DFDB)
val light_gradScreenBg4 = Color(0xFF80CBC4)
val light_gradScreenBg5 = Color(0xFFF8BBD0)
val light_gradScreenBg6 = Color(0xFFF48FB1)
val light_gradScreenBg7 = Color(0xFFE3F2FD)
val light_gradScreenBg8 = Color(0xFF90CAF9)
val light_gradScreenBg9 = Color(0xFFFFCCBC)
val light_gradScreenBg10 = Color(0xFFEF9A9A)
val light_statusBarColorFallback = Color(0xFFFFFFFF)
val light_statusBarColor = Color(0xFFF0F0F0)
/**
 * Mirrors the light pair: 52D8F5 is light_inversePrimary, and 00677D becomes dark_inversePrimary.
 */
val dark_primaryBtn = Color(0xFF52D8F5)
val dark_onPrimaryBtn = Color(0xFF003644)
val dark_primaryBg = Color(0xFF004E60)
val dark_onPrimaryBg = Color(0xFFB9EBFF)
val dark_secondaryBtn = Color(0xFFB4C9D8)
val dark_onSecondaryBtn = Color(0xFF1F333F)
val dark_secondaryBg = Color(0xFF364956)
val dark_onSecondaryBg = Color(0xFFD0E6F6)
val dark_tertiaryIcon = Color(0xFFC6C4E8)
val dark_onTertiaryIcon = Color(0xFF292D4D)
val dark_tertiaryBg = Color(0xFF414465)
val dark_onTertiaryBg = Color(0xFFE0DFF5)
val dark_errorText = Color(0xFFFFB4AB)
val dark_errorBg = Color(0xFF93000A)
val dark_onErrorText = Color(0xFF690005)
val dark_onErrorBg = Color(0xFFFFDAD6)
/**
 * 191C1D is also dark_surface, dark_inverseOnSurface and dark_statusBarColor. In the light set,
 * the same value is the "on" text color for background and surface.
 */
val dark_background = Color(0xFF191C1D)
val dark_onBackground = Color(0xFFE1E3E3)
val dark_surface = Color(0xFF191C1D)
val dark_onSurface = Color(0xFFE1E3E3)
val dark_surfaceVariant = Color(0xFF40484C)
val dark_onSurfaceVariant = Color(0xFFC0C7CB)
val dark_outline = Color(0xFF899195)
val dark_inverseOnSurface = Color(0xFF191C1D)
val dark_inverseSurface = Color(0xFFE1E3E3)
val dark_inversePrimary = Color(0xFF00677D)
val dark_surfaceTint = Color(0xFF52D8F5)
val dark_outlineVariant = Color(0xFF40484C)
val dark_scrim = Color(0xFF000000)
val dark_searchBgHome = Color(0xFF232526)
val dark_searchStrokeHome = Color(0xFF424242)
val dark_progressBarColor1 = Color(0xFF90EE90)
val dark_progressBarColor2 = Color(0xFF006400)
val dark_disabled = Color(0xFF4B4A4A)
/**
 * dark_negativeButtonBg, dark_toggleTrackOn (34C759), dark_checkmark, dark_scrim and
 * dark_mainBtnBg keep the same values as their light twins.
 */
val dark_negativeButtonBg = Color(0xFFFF5151)
val dark_positiveIconTint = Color(0xFFA1CC5E)
val dark_negativeIconTint = Color(0xFFFF5151)
val dark_sheetBG1 = Color(0xFF1C1C1E)
val dark_sectionBG1 = Color(0xFF2C2C2E)
val dark_toggleThumbOn = Color(0xFFFDFEFE)
val dark_toggleThumbOff = Color(0xFFC0C7CB)
val dark_toggleTrackOn = Color(0xFF34C759)
val dark_toggleTrackOff = Color(0xFF40484C)
val dark_borderSelected = Color(0xFF90EE90)
/**
 * 40484C is repeated in dark_surfaceVariant, dark_outlineVariant, dark_toggleTrackOff and
 * dark_checkboxUnchecked.
 */
val dark_dullBG = Color(0xFF40484C)
val dark_default = Color(0xFF000000)
val dark_inverseSimple = Color(0xFFFFFFFF)
val dark_checkboxChecked = Color(0xFF34C759)
val dark_checkboxUnchecked = Color(0xFF40484C)
val dark_checkmark = Color(0xFFFFFFFF)
val dark_homeSheetBg = Color(0xFF313233)
/**
 * 404041 also serves as dark_sectionToggleBorder and dark_filterCardSelected, while 2C2C2E is
 * shared by dark_sectionBG1, dark_sectionToggleSelected and dark_filterCard.
 */
val dark_sectionToggleBG = Color(0xFF404041)
val dark_sectionToggleSelected = Color(0xFF2C2C2E)
val dark_sectionToggleBorder = Color(0xFF404041)
val dark_alertIconTint = Color(0xFFFFB4AB)
val dark_isSelected = Color(0xFF90EE90)
val dark_filterCard = Color(0xFF2C2C2E)
val dark_filterCardSelected = Color(0xFF404041)
val dark_mainBtnBg = Color(0xFFFFB4AB)
val dark_bottomBarBg = Color(0xFF313233)
val dark_accent1 = Color(0xFF90EE90)
/**
 * The ten numbered gradScreenBg entries line up one-to-one with the light ones by number, using
 * darker values at the same index.
 */
val dark_gradScreenBg1 = Color(0xFF181717)
val dark_gradScreenBg2 = Color(0xFF232526)
val dark_gradScreenBg3 = Color(0xFF426A66)
val dark_gradScreenBg4 = Color(0xFF314A47)
val dark_gradScreenBg5 = Color(0xFF7C4D62)
val dark_gradScreenBg6 = Color(0xFF6F344D)
val dark_gradScreenBg7 = Color(0xFF5C7D9C)
val dark_gradScreenBg8 = Color(0xFF486696)
val dark_gradScreenBg9 = Color(0xFF9A5656)
val dark_gradScreenBg10 = Color(0xFF844B4B)
/**
 * The fallback differs from dark_statusBarColor (1F1F1F versus 191C1D), just as the light fallback
 * is white against F0F0F0.
 */
val dark_statusBarColorFallback = Color(0xFF1F1F1F)
val dark_statusBarColor = Color(0xFF191C1D)
