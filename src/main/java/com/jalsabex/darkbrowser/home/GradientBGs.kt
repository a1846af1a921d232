/*
 * Supplies a fixed list of five named gradient backgrounds built from AppColors values, each
 * tagged with a category. All but the first use one color for three stops and a second color for
 * the last stop, so the change of color sits at the end of the gradient. The first list mirrors
 * its colors (2, 1, 1, 2), so both ends match.
 */
package com.jalsabex.darkbrowser.home

import androidx.compose.runtime.Composable

object GradientBGs {
    val gradients: List<GradientBackground>
        @Composable
        get() = listOf(
            GradientBackground(
                colors = listOf(AppColors.gradScreenBg2,AppColors.gradScreenBg1, AppColors.gradScreenBg1,AppColors.gradScreenBg2),
                name = "Screen Background",
                category = "Custom"
            ),
            GradientBackground(
                colors = listOf(AppColors.gradScreenBg3, AppColors.gradScreenBg3, AppColors.gradScreenBg3, AppColors.gradScreenBg4),
                name = "Teal Delight",
                category = "Pastel"
            ),
            GradientBackground(
                colors = listOf(AppColors.gradScreenBg5, AppColors.gradScreenBg5, AppColors.gradScreenBg5, AppColors.gradScreenBg6),
                name = "Pink Blossom",
                category = "Pastel"
            ),
            GradientBackground(
                colors = listOf(AppColors.gradScreenBg7, AppColors.gradScreenBg7, AppColors.gradScreenBg7, AppColors.gradScreenBg8),
                name = "Blue Gradient",
                description = "A simple blue gradient",
                category = "Cool"
            ),
            GradientBackground(
                colors = listOf(AppColors.gradScreenBg9, AppColors.gradScreenBg9, AppColors.gradScreenBg9, AppColors.gradScreenBg10),
                name = "Red Sunset",
                category = "Warm"
            )
        )
}
