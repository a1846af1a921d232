package com.jalsabex.darkbrowser.helpers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.ui.theme.tightTypography

/**
 * The find bar: the search field, the "current/total" match counter, and previous, next and close
 * buttons. [currentMatchIndex] is the WebView's 0-based active match.
 */
@Composable
fun FindOnPageUI(
    modifier: Modifier,
    findText: String,
    onFindTextChange: (String) -> Unit,
    onFindNext: () -> Unit,
    onFindPrevious: () -> Unit,
    onClose: () -> Unit,
    findResultsCount: Int,
    currentMatchIndex: Int,
    hasResults: Boolean
) {
    // Holds the field, the optional counter and three fixed 36dp buttons; the field takes whatever
    // width is left.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                value = findText,
                onValueChange = onFindTextChange,
                singleLine = true,
                textStyle = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontFamily = tightTypography.bodyMedium.fontFamily
                ),
                decorationBox = { innerTextField ->
                    if (findText.isEmpty()) {
                        // The hint shows only while the field is empty; innerTextField is still
                        // drawn after it, so the cursor stays in place.
                        Text(
                            text = stringResource(R.string.find_on_page),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 14.sp
                        )
                    }
                    innerTextField()
                }
            )
        }
        // The counter shows only once something is typed; with no match it reads 0/0.
        if (findText.isNotEmpty()) {
            Spacer(Modifier.width(8.dp))
            // currentMatchIndex is 0-based, so 1 is added: the third of five matches has index 2
            // and shows "3/5". hasResults is false only when the count is 0.
            Text(
                text = "${if (hasResults) currentMatchIndex + 1 else 0}/$findResultsCount",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
        }
        // The buttons stay enabled with no results; the callbacks decide whether to act.
        Spacer(Modifier.width(4.dp))
        FindBarButton(CustomIcons.up(), "Previous match", onFindPrevious)
        FindBarButton(CustomIcons.down(), "Next match", onFindNext)
        FindBarButton(CustomIcons.clear(), "Close find", onClose)
    }
}

/**
 * The 18dp corner is half the 36dp size, so the clip and the click ripple form a circle around the
 * 18dp icon.
 */
@Composable
private fun FindBarButton(icon: Painter, description: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = icon,
            contentDescription = description,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
