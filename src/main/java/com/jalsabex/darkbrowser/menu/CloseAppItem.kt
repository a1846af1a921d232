/*
 * Supplies the footer menu action that closes the browser, built from the bottom-sheet state, its
 * dismiss callback, the view model and the hosting activity; calling the instance draws it with
 * the given modifier.
 */
package com.jalsabex.darkbrowser.menu

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.webview.clearWebViewData

internal class CloseAppItem(
    private val showBottomSheet: MutableState<Boolean>,
    private val onDismissBottomSheet: () -> Unit,
    private val viewModel: BrowseScreenViewModel,
    private val activity: ComponentActivity
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // On click the sheet is hidden first, and WebView data is cleared only when the view model
        // holds an instance; finishAffinity runs last, so the clearing happens before the
        // activity's task is closed.
        MenuFooterAction(
            modifier = modifier,
            title = "Close App",
            icon = CustomIcons.exitBrowser(),
            onClick = {
                showBottomSheet.value = false
                onDismissBottomSheet()
                viewModel.webViewInstance?.let { webViewInstance ->
                    clearWebViewData(webViewInstance)
                }
                activity.finishAffinity()
            }
        )
    }
}
