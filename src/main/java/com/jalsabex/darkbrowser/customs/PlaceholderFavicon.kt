package com.jalsabex.darkbrowser.customs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Draws the first letter of [text] (upper-cased) centred on a square filled with [bgColor], for
 * use as a favicon when no real one is available. Colours are ARGB ints.
 */
fun createPlaceholderFavicon(text: String, bgColor: Int, textColor: Int): ImageBitmap {
    // Always 64 by 64 pixels, whatever the display density.
    val size = 64
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(bgColor)

    // Blank or whitespace-only text gives "?"; for example "  example" gives "E".
    val letter = text.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        // Text size is half the square: 32 px on 64 px.
        textSize = size * 0.5f
        textAlign = Paint.Align.CENTER
    }
    // Centres the glyph vertically around the middle of the square.
    val y = size / 2f - (paint.descent() + paint.ascent()) / 2f
    canvas.drawText(letter, size / 2f, y, paint)

    return bitmap.asImageBitmap()
}
