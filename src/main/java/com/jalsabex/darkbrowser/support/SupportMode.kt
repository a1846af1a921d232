/*
 * Tells a single support payment apart from a recurring monthly subscription.
 */
package com.jalsabex.darkbrowser.support

enum class SupportMode {
    ONE_TIME,
    MONTHLY_SUBSCRIPTION
}
