/*
 * Composables for the browse screen: a full-screen error panel shown while a load error is
 * present, and a find-on-page bar that fades in and out. Both hold no state of their own;
 * everything comes from the caller as values and callbacks. The error panel takes ErrorInfo and
 * the address field text, and its actions run the caller's callbacks and then clear the error. The
 * find bar passes its search text, match counts and navigation callbacks unchanged to
 * FindOnPageUI.
 */
package com.jalsabex.darkbrowser.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.helpers.FindOnPageUI
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.viewmodel.ErrorInfo

/**
 * Draws nothing while info is null, so whatever sits behind it stays visible. A non-null info
 * covers the screen with a message, the optional error code, tips, a web-search link and a Refresh
 * button.
 */
@Composable
fun ErrorUI(
    info: ErrorInfo?,
    urlFieldValue: String,
    reload: () -> Unit,
    clearError: () -> Unit,
    onSearchWeb: (String) -> Unit
) {
    // A fixed color that does not follow the theme, used only for the link span in the search
    // text.
    val clickableInverse = Color(0xFF8B9EFF)
    val simpleColor = MaterialTheme.extendedColors.inverseSimple
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    val errorBackgroundColor = MaterialTheme.extendedColors.statusBarColorFallback
    // The single argument to Color.copy is alpha, so this is inverseSimple at half opacity.
    val errorCodeColor = MaterialTheme.extendedColors.inverseSimple.copy(0.5f)
    // Because the content reads errorUi rather than info, the outgoing state keeps drawing its old
    // error while it fades out over 500 ms after info becomes null.
    Crossfade(targetState = info, animationSpec = tween(durationMillis = 500)) { errorUi ->
        if (errorUi != null) {
            // Fills the screen with an opaque background so the failed page behind is hidden.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(errorBackgroundColor)
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Centres the text block. The Refresh button is a sibling aligned BottomEnd, so it
                // stays in the corner however tall this column grows.
                Column(modifier = Modifier.align(Alignment.Center).padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(painter = CustomIcons.aboutUs(), contentDescription = "Error", modifier = Modifier.size(80.dp), tint = simpleColor)
                    Spacer(modifier = Modifier.height(32.dp))
                    Text(text = "Couldn't load this page", style = tightTypography.headlineMedium, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(1.dp))
                    Text(text = errorUi.message, color = errorCodeColor, fontSize = 11.sp, style = tightTypography.bodyMedium, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(20.dp))
                    // When errorCode is null, both the code line and its 12 dp gap are skipped.
                    errorUi.errorCode?.let {
                        Text(text = "Error Code: $it", color = onSurfaceVariant, style = tightTypography.bodySmall, textAlign = TextAlign.Center)
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(text = "Here are a few things you can try:", color = onSurfaceVariant, style = tightTypography.bodySmall, textAlign = TextAlign.Start)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(text = "\u2022 Check for typos in the address you entered.", color = onSurfaceVariant, style = tightTypography.bodySmall, textAlign = TextAlign.Start)
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(text = "\u2022 Try refreshing the page.", color = onSurfaceVariant, style = tightTypography.bodySmall, textAlign = TextAlign.Start)
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(text = "\u2022 Check your internet connection.", color = onSurfaceVariant, style = tightTypography.bodySmall, textAlign = TextAlign.Start)
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                    // Strip the scheme and trailing slash
                    val cleanedSearchTerm = remember(urlFieldValue) {
                        val prefix = "https://"
                        val insecurePrefix = "http://"
                        urlFieldValue.removePrefix(prefix).removePrefix(insecurePrefix).removeSuffix("/")
                    }
                    // Rebuilt only when the cleaned term changes. The link color is a constant, so
                    // leaving it out of the key does no harm.
                    val annotatedText = remember(cleanedSearchTerm) {
                        buildAnnotatedString {
                            append("Search the web for ")
                            pushStyle(SpanStyle(color = clickableInverse, fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline))
                            // The label keeps at most 50 characters. A 60-character address shows
                            // its first 50 plus "...", while one of exactly 50 is kept as is.
                            append(cleanedSearchTerm.take(50) + if (cleanedSearchTerm.length > 50) "..." else "")
                            // Ends the link style, so any text appended after this point would be
                            // drawn in plain style.
                            pop()
                        }
                    }
                    // The search gets the whole cleaned address, not the shortened label. The error
                    // is cleared after the callback so the page behind can show the result.
                    Text(text = annotatedText, modifier = Modifier.clickable { onSearchWeb(cleanedSearchTerm); clearError() }, style = tightTypography.bodyMedium, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(32.dp))
                }
                // Reloads first and then clears the error. This order lets the page request start
                // before the panel begins fading out.
                CustomButton(text = "Refresh", onClick = { reload(); clearError() }, modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp).shadow(3.dp, shape = RoundedCornerShape(Constants.ButtonCornerRadius)), true)
            }
        }
    }
}
/**
 * Wraps FindOnPageUI in a fade animation. The caller's modifier is extended with full width, the
 * gradScreenBg2 background and 8 dp padding, in that order, so the padding falls inside the
 * painted background.
 */
@Composable
fun FindOnPageContent(
    visible: Boolean,
    findText: String,
    onFindTextChange: (String) -> Unit,
    onFindNext: () -> Unit,
    onFindPrevious: () -> Unit,
    onClose: () -> Unit,
    findResultsCount: Int,
    currentMatchIndex: Int,
    hasResults: Boolean,
    modifier: Modifier = Modifier
) {
    // Once visible turns false and the fade-out ends, FindOnPageUI leaves the composition entirely
    // rather than staying hidden.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The arguments are passed by position, so they must stay in the same order as
        // FindOnPageUI's parameter list.
        FindOnPageUI(
            modifier.fillMaxWidth().background(MaterialTheme.extendedColors.gradScreenBg2).padding(8.dp),
            findText,
            onFindTextChange,
            onFindNext,
            onFindPrevious,
            onClose,
            findResultsCount,
            currentMatchIndex,
            hasResults
        )
    }
}
