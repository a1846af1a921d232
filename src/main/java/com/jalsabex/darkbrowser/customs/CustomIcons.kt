/*
 * Maps each icon role used by the UI to a drawable resource through Compose's painterResource, so
 * screens ask for an icon by role rather than by resource id. Every accessor is @Composable and
 * can only be called during composition, where painterResource resolves the drawable against the
 * current resources. Most accessors are one-line lookups. appIcon and appIconOnly also read the
 * MaterialTheme colour scheme to choose between two drawable variants, so their result follows the
 * scheme in effect where they are called.
 */
package com.jalsabex.darkbrowser.customs

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.jalsabex.darkbrowser.R

/**
 * The object has no fields and keeps no cache of its own, so callers call the accessor wherever
 * the icon is needed instead of holding onto the returned Painter.
 */
object CustomIcons {
    @Composable
    fun backnav() = painterResource(R.drawable.icon_back)

    @Composable
    fun back() = painterResource(R.drawable.icon_left)

    @Composable
    fun forward() = painterResource(R.drawable.icon_right)

    @Composable
    fun home() = painterResource(R.drawable.icon_home)

    @Composable
    fun reload() = painterResource(R.drawable.icon_reload)

    @Composable
    fun tabs() = painterResource(R.drawable.icon_tab)

    @Composable
    fun up() = painterResource(R.drawable.icon_up)

    @Composable
    fun down() = painterResource(R.drawable.icon_down)

    /**
     * menu() and settings() point at different drawables, icon_setting and icon_setting1, so
     * swapping one accessor for the other changes the picture shown.
     */
    @Composable
    fun menu() = painterResource(R.drawable.icon_setting)

    @Composable
    fun settings() = painterResource(R.drawable.icon_setting1)

    @Composable
    fun theme() = painterResource(R.drawable.icon_theme)

    @Composable
    fun darkMode() = painterResource(R.drawable.icon_nighttoggle)

    @Composable
    fun lightMode() = painterResource(R.drawable.icon_daytoggle)

    @Composable
    fun fullScreen() = painterResource(R.drawable.icon_fullscreen)

    @Composable
    fun findOnPage() = painterResource(R.drawable.icon_findonpage)

    @Composable
    fun desktopSite() = painterResource(R.drawable.icon_desktop1)

    @Composable
    fun print() = painterResource(R.drawable.icon_print)

    @Composable
    fun share() = painterResource(R.drawable.icon_share)

    @Composable
    fun share2() = painterResource(R.drawable.icon_share1)

    @Composable
    fun share2fill() = painterResource(R.drawable.icon_share1_fill)

    @Composable
    fun shareApp() = painterResource(R.drawable.icon_shareapp)

    @Composable
    fun exitBrowser() = painterResource(R.drawable.icon_close_hex)

    @Composable
    fun extension() = painterResource(R.drawable.icon_extension)

    @Composable
    fun cookie() = painterResource(R.drawable.icon_cookie)

    @Composable
    fun tracker() = painterResource(R.drawable.icon_tracker)

    @Composable
    fun lock() = painterResource(R.drawable.icon_lockfill)

    @Composable
    fun privacy() = painterResource(R.drawable.icon_privacy)

    @Composable
    fun fire() = painterResource(R.drawable.fire)

    @Composable
    fun favorite() = painterResource(R.drawable.icon_favorites)

    @Composable
    fun favorite2() = painterResource(R.drawable.icon_favorite_outline)

    @Composable
    fun starfilled() = painterResource(R.drawable.icon_favorite)

    @Composable
    fun staroutline() = painterResource(R.drawable.icon_staroutline)

    @Composable
    fun bg() = painterResource(R.drawable.icon_bg)

    @Composable
    fun blur() = painterResource(R.drawable.icon_blur)

    @Composable
    fun clear() = painterResource(R.drawable.icon_clear)

    @Composable
    fun clearfill() = painterResource(R.drawable.icon_clearfill)

    @Composable
    fun default() = painterResource(R.drawable.icon_default)

    @Composable
    fun add() = painterResource(R.drawable.icon_add)

    @Composable
    fun delete() = painterResource(R.drawable.icon_delete)

    /**
     * erase() resolves to icon_bin while delete() uses icon_delete, and error() below uses
     * icon_remove. Accessor names do not always match drawable names, so check the R.drawable id
     * before replacing artwork.
     */
    @Composable
    fun erase() = painterResource(R.drawable.icon_bin)

    @Composable
    fun copy() = painterResource(R.drawable.icon_copy)

    @Composable
    fun downloads() = painterResource(R.drawable.icon_download)

    @Composable
    fun downloads2() = painterResource(R.drawable.icon_download2)

    @Composable
    fun inprogressdownload() = painterResource(R.drawable.icon_inprogressdownload)

    @Composable
    fun check() = painterResource(R.drawable.icon_checkfill)

    @Composable
    fun error() = painterResource(R.drawable.icon_remove)

    @Composable
    fun bug() = painterResource(R.drawable.icon_bug)

    @Composable
    fun rate() = painterResource(R.drawable.icon_rate3)

    @Composable
    fun update() = painterResource(R.drawable.icon_update)

    @Composable
    fun aboutUs() = painterResource(R.drawable.icon_about)

    @Composable
    fun coffee() = painterResource(R.drawable.icon_coffee_fill_heart)

    @Composable
    fun coffeeoutline() = painterResource(R.drawable.icon_coffee_outline_heart)

    @Composable
    fun emojigood() = painterResource(R.drawable.icon_smilegood)

    @Composable
    fun emojibad() = painterResource(R.drawable.icon_smilebad)

    @Composable
    fun empty() = painterResource(R.drawable.icon_empty)

    @Composable
    fun notificationBell() = painterResource(R.drawable.icon_bell)

    /**
     * Chooses the drawable by testing the current scheme's surface and background colours for
     * exact equality. A scheme that sets both to the same Color gets app_icon, and one where they
     * differ at all gets app_icon_light. No dark-mode flag is read, so any scheme change that
     * makes the two colours match or differ switches the icon.
     */
    @Composable
    fun appIcon() : Painter =
        if (MaterialTheme.colorScheme.surface == MaterialTheme.colorScheme.background) {
            painterResource(R.drawable.app_icon)
        } else {
            painterResource(R.drawable.app_icon_light)
        }

    /**
     * Applies the same surface-equals-background test as appIcon, choosing between app_icon_only
     * and app_icon_only_light. Keep the two tests identical if the rule changes, so both logo
     * forms switch together.
     */
    @Composable
    fun appIconOnly() : Painter =
        if (MaterialTheme.colorScheme.surface == MaterialTheme.colorScheme.background) {
            painterResource(R.drawable.app_icon_only)
        } else {
            painterResource(R.drawable.app_icon_only_light)
        }
}
