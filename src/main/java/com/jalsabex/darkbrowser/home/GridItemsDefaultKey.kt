package com.jalsabex.darkbrowser.home

// Yields no key for any item
object GridItemsDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
