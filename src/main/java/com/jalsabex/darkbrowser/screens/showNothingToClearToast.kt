/*
 * Shows a short toast saying that there was nothing to clear.
 */
package com.jalsabex.darkbrowser.screens

import android.content.Context
import android.widget.Toast

internal fun showNothingToClearToast(context: Context) {
    Toast.makeText(context, "Nothing to clear", Toast.LENGTH_SHORT).show()
}
