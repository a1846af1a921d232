/*
 * Looks up items[index] and passes it to span. The Any result is cast to GridItemSpan, and the
 * cast throws if it is another type.
 */
package com.jalsabex.darkbrowser.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridItemsSpan(private val span: (LazyGridItemSpanScope, Any?) -> Any, private val items: List<*>) :
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index]) as GridItemSpan
}
