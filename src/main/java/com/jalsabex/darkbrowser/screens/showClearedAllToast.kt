/*
 * Shows a short toast saying that all downloads were cleared.
 */
package com.jalsabex.darkbrowser.screens

import android.content.Context
import android.widget.Toast

internal fun showClearedAllToast(context: Context) {
    Toast.makeText(context, "Cleared all downloads", Toast.LENGTH_SHORT).show()
}
