/*
 * Holds the composable lambdas for the extensions screen's beta notice as fields of a single
 * object, so each lambda is created once and the same instance is passed on every recomposition.
 * betaNoticeItem is a LazyItemScope lambda, so it is meant to be emitted as one item of a lazy
 * list. It stacks a rounded badge above a description, both centred horizontally. The badge's
 * content is the betaBadgeLabel lambda, so changing that label changes every notice that uses this
 * item.
 */
package com.jalsabex.darkbrowser.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography

object ComposableSingletons {
    // Label shown inside the beta notice badge
    internal val betaBadgeLabel: @Composable () -> Unit = {
        Text(
            text = "Important Note",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = tightTypography.labelSmall
        )
    }

    // Beta notice list item: badge followed by the description text
    internal val betaNoticeItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The badge takes betaBadgeLabel as its content; betaBadgeLabel is declared first so
            // it is initialised before this body can read it.
            Surface(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 15.dp),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.extendedColors.mainBtnBg,
                contentColor = Color.Black,
                content = betaBadgeLabel
            )
            // The description is looked up with stringResource, which has to run inside
            // composition and so sits in this composable body. It spans the full width with 20dp
            // side padding and uses onSurfaceVariant at 60% alpha, which makes it lighter than the
            // badge above it.
            Text(
                text = stringResource(R.string.extension_beta_description),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 0.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                style = tightTypography.labelSmall
            )
        }
    }
}
