/*
 * Lays out one ProductDetails from the billing query as a full-width column spaced 8 dp apart: the
 * store name, the description at 70 % opacity, then the price in the primary color.
 */
package com.jalsabex.darkbrowser.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.ProductDetails

import com.jalsabex.darkbrowser.ui.theme.tightTypography

/**
 * The selected product as the store describes it: its name, description and price.
 */
object SupportOptionDetails {
    @Composable
    fun Details(productDetails: ProductDetails) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Name and description are shown exactly as the store returns them, with no fallback
            // text.
            Text(
                text = productDetails.name,
                style = tightTypography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
            Text(
                text = productDetails.description,
                style = tightTypography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
            )
            // A one-time product always carries a one-time offer with its localized price.
            productDetails.oneTimePurchaseOfferDetails?.let {
                // When the product has no one-time offer this text is left out, and the column
                // holds only the name and the description.
                Text(
                    text = it.formattedPrice,
                    style = tightTypography.titleMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
