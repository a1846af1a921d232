/*
 * Turns a list index into a key by passing items[index] to key.
 */
package com.jalsabex.darkbrowser.screens

internal class ItemKeyProvider(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
