/*
 * Holds one favorite site's data, serializable with kotlinx.serialization.
 */
package com.jalsabex.darkbrowser.widgets

import kotlinx.serialization.Serializable

/**
 * Input that lacks isHomeFavorite decodes to false, its default.
 */
@Serializable
data class FavoriteSite(
    val id: String,
    val title: String,
    val iconResId: Int,
    val url: String,
    val isHomeFavorite: Boolean = false
)
