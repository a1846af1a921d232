package com.jalsabex.darkbrowser.home

import kotlin.jvm.internal.Lambda

// Yields no key for any item
object GridItemsDefaultKey : Lambda<Void?>(1), (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
