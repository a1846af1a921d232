/*
 * Draws a fixed-size tappable "Tutorial & Docs" card and leaves the tap's action to the caller
 * through onSupportClick. Both flags go unchanged to homeSectionBG, which draws the card's
 * backdrop.
 */
package com.jalsabex.darkbrowser.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.utilities.homeSectionBG

/**
 * Holds no state, so a change to either flag simply redraws the card.
 */
@Composable
fun SupportSection(
    onSupportClick: () -> Unit,
    isBackgroundImageEnabled: Boolean,
    isBackgroundBlurEnabled: Boolean
) {
    // The transparent Surface only adds 4 dp above and below and paints no colour.
    Surface(
        modifier = Modifier.padding(vertical = 4.dp),
        color = Color.Transparent
    ) {
        // wrapContentWidth keeps this Box, and so the click area, as wide as the 180 dp card
        // rather than the parent.
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .clickable { onSupportClick() }
        ) {
            // homeSectionBG follows the fixed size, so it works on the 180 by 45 dp area, and the
            // transparent container keeps the card from painting over it.
            Card(
                modifier = Modifier
                    .height(45.dp)
                    .width(180.dp)
                    .homeSectionBG(isBackgroundImageEnabled, isBackgroundBlurEnabled),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent
                )
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxSize()
                ) {
                    Image(
                        imageVector = Icons.Rounded.ArrowUpward,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                        contentDescription = "default Icon"
                    )
                    // The Row measures the icon first, so fillMaxSize takes only the leftover
                    // width, and the text is centred in that remainder rather than across the
                    // whole card.
                    Text(
                        text = "Tutorial & Docs",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        modifier = Modifier.fillMaxSize(),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
