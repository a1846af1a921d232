/*
 * One gradient background: its color stops, display name, and optional description and category.
 */
package com.jalsabex.darkbrowser.home

import androidx.compose.ui.graphics.Color

data class GradientBackground(
    val colors: List<Color>,
    val name: String,
    val description: String? = null,
    val category: String? = null
)
