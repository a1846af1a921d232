/*
 * Builds the app's Material 3 typography on one Product Sans family whose twelve fonts pair each
 * weight with an upright or italic style, and Compose picks the matching font from the weight and
 * style that a text style asks for. Five custom styles fill titleLarge, bodyLarge and the three
 * label slots of typography, and every other slot keeps the Typography defaults. tightTypography
 * then copies typography and changes only the letter spacing of three of those styles.
 */
package com.jalsabex.darkbrowser.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.jalsabex.darkbrowser.R

// Define Product Sans FontFamily with all styles
val productSansFamily = FontFamily(
    Font(R.font.productsans_black, FontWeight.Black),
    Font(R.font.productsans_blackitalic, FontWeight.Black, FontStyle.Italic),
    Font(R.font.productsans_bold, FontWeight.Bold),
    Font(R.font.productsans_bolditalic, FontWeight.Bold, FontStyle.Italic),
    Font(R.font.productsans_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.productsans_light, FontWeight.Light),
    Font(R.font.productsans_lightitalic, FontWeight.Light, FontStyle.Italic),
    Font(R.font.productsans_medium, FontWeight.Medium),
    Font(R.font.productsans_mediumitalic, FontWeight.Medium, FontStyle.Italic),
    Font(R.font.productsans_regular, FontWeight.Normal),
    Font(R.font.productsans_thin, FontWeight.Thin),
    Font(R.font.productsans_thinitalic, FontWeight.Thin, FontStyle.Italic)
)


// Custom text styles
private val titleLargeStyle = TextStyle(
    fontFamily = productSansFamily,
    fontWeight = FontWeight.Bold,
    fontSize = 22.sp,
    lineHeight = 28.sp,
    letterSpacing = 0.0.em
)

/**
 * A 24sp line height on 16sp text gives 1.5× line spacing, and 0.05em of tracking works out to
 * 0.8sp at this size.
 */
private val bodyLargeStyle = TextStyle(
    fontFamily = productSansFamily,
    fontWeight = FontWeight.Normal,
    fontSize = 16.sp,
    lineHeight = 24.sp,
    letterSpacing = 0.05.em
)

/**
 * At 12sp, 0.05em of tracking is 0.6sp, and the 16sp line height leaves 4sp of leading.
 */
private val labelSmallStyle = TextStyle(
    fontFamily = productSansFamily,
    fontWeight = FontWeight.Medium,
    fontSize = 12.sp,
    lineHeight = 16.sp,
    letterSpacing = 0.05.em
)

/**
 * The 14sp size inside a 16sp line leaves only 2sp of leading, and 0.05em of tracking comes to
 * 0.7sp.
 */
private val labelMediumStyle = TextStyle(
    fontFamily = productSansFamily,
    fontWeight = FontWeight.Medium,
    fontSize = 14.sp,
    lineHeight = 16.sp,
    letterSpacing = 0.05.em
)

/**
 * The line height equals the 16sp font size, so a label that wraps gets no extra leading, and the
 * tracking is left at zero.
 */
private val labelLargeStyle = TextStyle(
    fontFamily = productSansFamily,
    fontWeight = FontWeight.Medium,
    fontSize = 16.sp,
    lineHeight = 16.sp,
    letterSpacing = 0.0.em
)


// Set of Material typography styles to start with
val typography = Typography(
    titleLarge = titleLargeStyle,
    bodyLarge = bodyLargeStyle,
    labelSmall = labelSmallStyle,
    labelMedium = labelMediumStyle,
    labelLarge = labelLargeStyle
)

/**
 * copy leaves typography unchanged, and the fontFamily each override sets is the one the style
 * already has, so only letter spacing differs. For example, titleLarge's -0.05em at 22sp pulls its
 * glyphs about 1.1sp closer together.
 */
val tightTypography = typography.copy(
    // Tighten header text (titleLarge)
    titleLarge = typography.titleLarge.copy(
        fontFamily = productSansFamily,
        letterSpacing = (-0.05).em // Tightened
    ),
    // Adjust body text (bodyLarge)
    bodyLarge = typography.bodyLarge.copy(
        fontFamily = productSansFamily,
        letterSpacing = 0.05.sp // Small
    ),
    // Adjust labels (labelSmall)
    labelSmall = typography.labelSmall.copy(
        fontFamily = productSansFamily,
        letterSpacing = 0.02.em // Slightly tightened
    )
)
