/*
 * Shows a short toast saying that completed downloads were cleared.
 */
package com.jalsabex.darkbrowser.screens

import android.content.Context
import android.widget.Toast

internal fun showClearedCompletedToast(context: Context) {
    Toast.makeText(context, "Cleared completed downloads", Toast.LENGTH_SHORT).show()
}
