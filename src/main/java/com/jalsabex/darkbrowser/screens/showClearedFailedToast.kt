/*
 * Shows a short toast saying that failed downloads were cleared.
 */
package com.jalsabex.darkbrowser.screens

import android.content.Context
import android.widget.Toast

internal fun showClearedFailedToast(context: Context) {
    Toast.makeText(context, "Cleared failed downloads", Toast.LENGTH_SHORT).show()
}
