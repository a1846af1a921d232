/*
 * Lists the support tiers, pairing each one's label, icon and icon-description resources with a
 * productId string.
 */
package com.jalsabex.darkbrowser.support

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.jalsabex.darkbrowser.R

enum class SupportOption(
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    @StringRes val iconDescriptionRes: Int,
    val productId: String
) {
    /**
     * Cookie uses the coffee label, icon and description resources and a coffee product ID.
     */
    Cookie(
        labelRes = R.string.support_option_coffee,
        iconRes = R.drawable.icon_coffee_outline_heart,
        iconDescriptionRes = R.string.support_option_coffee_icon_desc,
        productId = "support_coffee_tier",
    ),
    Lunch(
        labelRes = R.string.support_option_lunch,
        iconRes = R.drawable.icon_lunch,
        iconDescriptionRes = R.string.support_option_lunch_icon_desc,
        productId = "buy_me_lunch",
    ),
    /**
     * Meal points at the dinner resources and a dinner product ID.
     */
    Meal(
        labelRes = R.string.support_option_dinner,
        iconRes = R.drawable.icon_meal,
        iconDescriptionRes = R.string.support_option_dinner_icon_desc,
        productId = "support_dinner_tier",
    ),
}
