package com.jalsabex.darkbrowser.screens

// Default content type for list items: none
internal object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
