/*
 * Maps an index to key(items[index]), adapting item keys to indices.
 */
package com.jalsabex.darkbrowser.home

class GridItemsKey(private val key: (Any?) -> Any, private val items: List<*>) :
    (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
