/*
 * Exposes ten screen-background gradient colors taken from the theme's extended color set under
 * one object, so callers need not reach into MaterialTheme themselves.
 */
package com.jalsabex.darkbrowser.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.jalsabex.darkbrowser.ui.theme.extendedColors

object AppColors {
    val gradScreenBg1: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg1
    val gradScreenBg2: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg2
    val gradScreenBg3: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg3
    val gradScreenBg4: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg4
    val gradScreenBg5: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg5
    val gradScreenBg6: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg6
    val gradScreenBg7: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg7
    val gradScreenBg8: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg8
    val gradScreenBg9: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg9
    val gradScreenBg10: Color @Composable get() = MaterialTheme.extendedColors.gradScreenBg10
}
