package com.jalsabex.darkbrowser.helpers

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Shows a long-pressed image in a dialog; a tap on the image, outside it or Back dismisses it.
 * Nothing is shown while the bitmap is null.
 */
@Composable
fun ImagePreviewPopup(
    bitmap: Bitmap?,
    isVisible: Boolean,
    onDismiss: () -> Unit
) {
    // Both must hold: a visible flag with a null bitmap shows no dialog at all.
    if (isVisible && bitmap != null) {
        // onDismissRequest covers Back and a tap outside the image.
        Dialog(onDismissRequest = onDismiss) {
            // Fit keeps the whole image and its aspect ratio within the padded width; clickable
            // comes after clip, so the ripple follows the rounded corners.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "Image Preview",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = onDismiss)
            )
        }
    }
}
