/*
 * Holds three composable lambdas, each an extension on LazyItemScope, so a lazy list can pass them
 * directly as item content. Because they are vals in an object, each lambda is created once and
 * the same instance is returned on every use. None takes parameters or reads state, so their
 * output depends only on the current theme.
 */
package com.jalsabex.darkbrowser.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalsabex.darkbrowser.ui.theme.tightTypography

// Fixed list items of the favorites screen: empty state and section headers.
object ComposableSingletonsFavoriteScreenContentKt {

    /**
     * Internal visibility limits use to this module. The Column centers the message inside
     * whatever space the list item is given, with 16dp padding on every side.
     */
    internal val emptyFavoritesMessage: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Takes bodyMedium from tightTypography rather than MaterialTheme, unlike both headers
            // below.
            Text(
                text = "No favorites added yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = tightTypography.bodyMedium,
            )
        }
    }

    /**
     * A 5dp spacer sits above the title, and the full-width text leaves 8dp beneath it.
     */
    internal val homeFavoritesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(5.dp))

        Text(
            "Home Favorites",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * Matches homeFavoritesHeader except for the label, so layout changes must be made in both.
     */
    internal val moreFavoritesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(5.dp))

        Text(
            "More Favorites",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
