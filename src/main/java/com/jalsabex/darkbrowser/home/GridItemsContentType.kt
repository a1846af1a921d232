package com.jalsabex.darkbrowser.home

import kotlin.jvm.internal.Lambda

/**
 * Maps a grid position to the content type of the item at that position.
 */
class GridItemsContentType(private val contentType: (Any?) -> Any, private val items: List<*>) :
    Lambda<Any>(1),
    (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
