/*
 * Maps an index to contentType(items[index]) for index-based grid callbacks.
 */
package com.jalsabex.darkbrowser.home

class GridItemsContentType(private val contentType: (Any?) -> Any, private val items: List<*>) :
    (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
