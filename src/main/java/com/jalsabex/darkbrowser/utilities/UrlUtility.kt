/*
 * Wraps clipboard and sharing actions for links around a single Context. Both copy methods fetch
 * the ClipboardManager on each call and confirm with a toast, or show a "Clipboard not available"
 * toast when the service cannot be obtained. shareLink builds a plain-text send intent and opens a
 * chooser.
 */
package com.jalsabex.darkbrowser.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

class UrlUtility(private val context: Context) {

    fun copyLinkText(linkText: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.let {
            // Only link text is trimmed (e.g. "  Home " becomes "Home"); copyLinkAddress copies
            // the URL unchanged.
            val cleanText = linkText.trim()
            val clip = ClipData.newPlainText("Link Text", cleanText)
            it.setPrimaryClip(clip)
            Toast.makeText(context, "Copied link text: $cleanText", Toast.LENGTH_SHORT).show()
        } ?: run {
            Toast.makeText(context, "Clipboard not available", Toast.LENGTH_SHORT).show()
        }
    }

    fun copyLinkAddress(url: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.let {
            val clip = ClipData.newPlainText("Link", url)
            it.setPrimaryClip(clip)
            Toast.makeText(context, "Copied: $url", Toast.LENGTH_SHORT).show()
        } ?: run {
            Toast.makeText(context, "Clipboard not available", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareLink(url: String?, shareTitle: String, subject: String? = null) {
        // Null or empty URLs stop here with a toast, so no intent is launched.
        if (url.isNullOrEmpty()) {
            Toast.makeText(context, "Invalid Link", Toast.LENGTH_SHORT).show()
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
            // The subject extra is added only when a subject is given.
            if (subject != null) {
                putExtra(Intent.EXTRA_SUBJECT, subject)
            }
        }
        context.startActivity(Intent.createChooser(shareIntent, shareTitle))
    }
}
