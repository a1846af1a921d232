package com.jalsabex.darkbrowser.utilities

/**
 * Defines the behavior of system bars (status bar and navigation bar).
 *
 * - [ShowWithCutout]: Show system bars but respect display cutouts.
 * - [AlwaysShow]: Always show system bars.
 * - [AlwaysHide]: Always hide system bars.
 */
enum class SystemBarBehavior {
    /**
     * Default choice: bars stay visible while content avoids the display cutout.
     */
    ShowWithCutout,
    AlwaysShow,
    AlwaysHide
}
