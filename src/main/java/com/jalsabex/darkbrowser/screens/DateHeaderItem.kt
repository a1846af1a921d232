/*
 * Shows a date header as a lazy-list row by passing the date to DateHeader.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.time.LocalDate

@Composable
internal fun LazyItemScope.DateHeaderItem(date: LocalDate) {
    DateHeader(date)
}
