/*
 * Holds one tab's id, name and own view model, plus changeable favicon and snapshot references.
 */
package com.jalsabex.darkbrowser.tab

import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel

data class TabData(
    val id: Int,
    val name: String,
    val browseScreenViewModel: BrowseScreenViewModel,
    var faviconUrl: String? = null,
    var snapshotFilename: String? = null
)
