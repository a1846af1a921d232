package com.jalsabex.darkbrowser.menu

import androidx.compose.runtime.Composer

/**
 * Wraps a page action item with the same skip rule as the app actions wrapper.
 */
internal class PageActionsSectionMenuItem(private val menuItem: (Composer, Int) -> Unit) :
    (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: keep the previous content
        if ((changed and 0xb) == 2 && composer.skipping) {
            // The skip path must call skipToGroupEnd so the composer moves past the item's group;
            // returning without it leaves the group unbalanced.
            composer.skipToGroupEnd()
            return
        }
        // Passes 0 as the changed mask, so the wrapped item checks its own inputs afresh.
        menuItem(composer, 0)
    }

}
