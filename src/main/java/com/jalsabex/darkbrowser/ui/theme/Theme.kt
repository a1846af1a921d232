/*
 * Supplies the app's light or dark palette to a Compose UI tree. AppTheme picks one of two
 * prebuilt ExtendedColorScheme instances, passes its embedded Material ColorScheme to
 * MaterialTheme, and publishes the whole instance through a private composition local. Composables
 * below it read the extra colors through MaterialTheme.extendedColors, which resolves that local,
 * so Material components and custom color lookups use the same palette. Both schemes are built
 * once, when the file's top-level values are initialized.
 */
package com.jalsabex.darkbrowser.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Wraps content in the app theme. darkTheme defaults to false, so a caller that passes nothing
 * gets the light palette whatever the system setting is.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // A whole prebuilt instance is selected, so switching modes swaps every color at once and
    // nothing is computed here.
    val extendedColors = if (darkTheme) DarkExtendedColorScheme else LightExtendedColorScheme

    // Passing the chosen set's own colorScheme keeps Material components such as buttons and
    // surfaces consistent with the extra colors read through extendedColors.
    MaterialTheme(
        colorScheme = extendedColors.colorScheme,
        typography = typography,
        content = {
            CompositionLocalProvider(LocalExtendedColors provides extendedColors) {
                // The provider sits inside MaterialTheme's content, so the caller's content sees
                // both the Material values and the extended set. Anything outside this provider
                // falls back to the local's default.
                content()
            }
        }
    )
}

/**
 * This is an extension on the MaterialTheme object, so call sites read
 * MaterialTheme.extendedColors next to MaterialTheme.colorScheme. The getter is composable because
 * it reads a composition local, so it can only be called during composition.
 */
val MaterialTheme.extendedColors: ExtendedColorScheme
    @Composable get() = LocalExtendedColors.current

/**
 * In the light palette, the Material slots are filled from light_ values: button colors go to
 * primary and secondary, background colors to the container slots, icon colors to tertiary and
 * error text colors to error. Each extended property is set by name from its matching light_
 * value, so the order in which they are listed does not matter.
 */
private val LightExtendedColorScheme = ExtendedColorScheme(
    colorScheme = lightColorScheme(
        primary = light_primaryBtn,
        onPrimary = light_onPrimaryBtn,
        primaryContainer = light_primaryBg,
        onPrimaryContainer = light_onPrimaryBg,
        secondary = light_secondaryBtn,
        onSecondary = light_onSecondaryBtn,
        secondaryContainer = light_secondaryBg,
        onSecondaryContainer = light_onSecondaryBg,
        tertiary = light_tertiaryIcon,
        onTertiary = light_onTertiaryIcon,
        tertiaryContainer = light_tertiaryBg,
        onTertiaryContainer = light_onTertiaryBg,
        background = light_background,
        onBackground = light_onBackground,
        surface = light_surface,
        onSurface = light_onSurface,
        surfaceVariant = light_surfaceVariant,
        onSurfaceVariant = light_onSurfaceVariant,
        surfaceTint = light_surfaceTint,
        inverseSurface = light_inverseSurface,
        inverseOnSurface = light_inverseOnSurface,
        error = light_errorText,
        onError = light_onErrorText,
        errorContainer = light_errorBg,
        onErrorContainer = light_onErrorBg,
        outline = light_outline,
        outlineVariant = light_outlineVariant,
        scrim = light_scrim,
        inversePrimary = light_inversePrimary,
    ),
    searchBgHome = light_searchBgHome,
    searchStrokeHome = light_searchStrokeHome,
    progressBarColor1 = light_progressBarColor1,
    progressBarColor2 = light_progressBarColor2,
    disabled = light_disabled,
    negativeButtonBg = light_negativeButtonBg,
    positiveIconTint = light_positiveIconTint,
    negativeIconTint = light_negativeIconTint,
    gradScreenBg1 = light_gradScreenBg1,
    gradScreenBg2 = light_gradScreenBg2,
    sheetBG1 = light_sheetBG1,
    sectionBG1 = light_sectionBG1,
    toggleThumbOn = light_toggleThumbOn,
    toggleThumbOff = light_toggleThumbOff,
    toggleTrackOn = light_toggleTrackOn,
    toggleTrackOff = light_toggleTrackOff,
    borderSelected = light_borderSelected,
    dullBG = light_dullBG,
    inverseSimple = light_inverseSimple,
    checkboxChecked = light_checkboxChecked,
    checkboxUnchecked = light_checkboxUnchecked,
    checkmark = light_checkmark,
    homeSheetBg = light_homeSheetBg,
    sectionToggleBG = light_sectionToggleBG,
    sectionToggleSelected = light_sectionToggleSelected,
    sectionToggleBorder = light_sectionToggleBorder,
    alertIconTint = light_alertIconTint,
    default = light_default,
    isSelected = light_isSelected,
    filterCard = light_filterCard,
    filterCardSelected = light_filterCardSelected,
    mainBtnBg = light_mainBtnBg,
    accent1 = light_accent1,
    bottomBarBg = light_bottomBarBg,
    gradScreenBg3 = light_gradScreenBg3,
    gradScreenBg4 = light_gradScreenBg4,
    gradScreenBg5 = light_gradScreenBg5,
    gradScreenBg6 = light_gradScreenBg6,
    gradScreenBg7 = light_gradScreenBg7,
    gradScreenBg8 = light_gradScreenBg8,
    gradScreenBg9 = light_gradScreenBg9,
    gradScreenBg10 = light_gradScreenBg10,
    statusBarColor = light_statusBarColor,
    statusBarColorFallback = light_statusBarColorFallback,
)

/**
 * The dark palette maps the same slots and properties one for one to dark_ values. To keep the two
 * sets in step, add each new property to both.
 */
private val DarkExtendedColorScheme = ExtendedColorScheme(
    colorScheme = darkColorScheme(
        primary = dark_primaryBtn,
        onPrimary = dark_onPrimaryBtn,
        primaryContainer = dark_primaryBg,
        onPrimaryContainer = dark_onPrimaryBg,
        secondary = dark_secondaryBtn,
        onSecondary = dark_onSecondaryBtn,
        secondaryContainer = dark_secondaryBg,
        onSecondaryContainer = dark_onSecondaryBg,
        tertiary = dark_tertiaryIcon,
        onTertiary = dark_onTertiaryIcon,
        tertiaryContainer = dark_tertiaryBg,
        onTertiaryContainer = dark_onTertiaryBg,
        background = dark_background,
        onBackground = dark_onBackground,
        surface = dark_surface,
        onSurface = dark_onSurface,
        surfaceVariant = dark_surfaceVariant,
        onSurfaceVariant = dark_onSurfaceVariant,
        surfaceTint = dark_surfaceTint,
        inverseSurface = dark_inverseSurface,
        inverseOnSurface = dark_inverseOnSurface,
        error = dark_errorText,
        onError = dark_onErrorText,
        errorContainer = dark_errorBg,
        onErrorContainer = dark_onErrorBg,
        outline = dark_outline,
        outlineVariant = dark_outlineVariant,
        scrim = dark_scrim,
        inversePrimary = dark_inversePrimary,
    ),
    searchBgHome = dark_searchBgHome,
    searchStrokeHome = dark_searchStrokeHome,
    progressBarColor1 = dark_progressBarColor1,
    progressBarColor2 = dark_progressBarColor2,
    disabled = dark_disabled,
    negativeButtonBg = dark_negativeButtonBg,
    positiveIconTint = dark_positiveIconTint,
    negativeIconTint = dark_negativeIconTint,
    gradScreenBg1 = dark_gradScreenBg1,
    gradScreenBg2 = dark_gradScreenBg2,
    sheetBG1 = dark_sheetBG1,
    sectionBG1 = dark_sectionBG1,
    toggleThumbOn = dark_toggleThumbOn,
    toggleThumbOff = dark_toggleThumbOff,
    toggleTrackOn = dark_toggleTrackOn,
    toggleTrackOff = dark_toggleTrackOff,
    borderSelected = dark_borderSelected,
    dullBG = dark_dullBG,
    inverseSimple = dark_inverseSimple,
    checkboxChecked = dark_checkboxChecked,
    checkboxUnchecked = dark_checkboxUnchecked,
    checkmark = dark_checkmark,
    homeSheetBg = dark_homeSheetBg,
    sectionToggleBG = dark_sectionToggleBG,
    sectionToggleSelected = dark_sectionToggleSelected,
    sectionToggleBorder = dark_sectionToggleBorder,
    alertIconTint = dark_alertIconTint,
    default = dark_default,
    isSelected = dark_isSelected,
    filterCard = dark_filterCard,
    filterCardSelected = dark_filterCardSelected,
    mainBtnBg = dark_mainBtnBg,
    accent1 = dark_accent1,
    bottomBarBg = dark_bottomBarBg,
    gradScreenBg3 = dark_gradScreenBg3,
    gradScreenBg4 = dark_gradScreenBg4,
    gradScreenBg5 = dark_gradScreenBg5,
    gradScreenBg6 = dark_gradScreenBg6,
    gradScreenBg7 = dark_gradScreenBg7,
    gradScreenBg8 = dark_gradScreenBg8,
    gradScreenBg9 = dark_gradScreenBg9,
    gradScreenBg10 = dark_gradScreenBg10,
    statusBarColor = dark_statusBarColor,
    statusBarColorFallback = dark_statusBarColorFallback,
)

/**
 * Reads of a static local are not tracked one by one, so changing the provided value recomposes
 * the whole subtree under the provider. That cost arises only when AppTheme switches between its
 * two fixed schemes.
 */
private val LocalExtendedColors: ProvidableCompositionLocal<ExtendedColorScheme> = staticCompositionLocalOf {
    // This default is used when no AppTheme provider is above the caller, for example for a
    // composable rendered on its own. Such a composable gets the light palette instead of failing.
    LightExtendedColorScheme
}
