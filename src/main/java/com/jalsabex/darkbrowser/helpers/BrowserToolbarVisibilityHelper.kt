package com.jalsabex.darkbrowser.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Decides whether the toolbar's icon row is shown: scrolling the page down hides it, scrolling up
 * shows it again. While the toolbar height animates, scroll events are ignored until
 * onTransitionFinished, so the layout change itself cannot flip the row back.
 */
class BrowserToolbarVisibilityHelper {
    private val _isIconsToolbarVisible: MutableState<Boolean> = mutableStateOf(true)
    val isIconsToolbarVisible: State<Boolean> = _isIconsToolbarVisible

    private var isTransitioning = false

    fun handleScroll(scrollY: Int, oldScrollY: Int) {
        // Scroll deltas during a height animation come from the layout change itself, so they are
        // dropped until onTransitionFinished clears the flag.
        if (isTransitioning) return
        val visible = when {
            scrollY > oldScrollY -> false
            scrollY < oldScrollY -> true
            else -> return
        }
        setVisible(visible)
    }

    fun onTransitionFinished() {
        isTransitioning = false
    }

    fun showIconsToolbar() {
        setVisible(true)
    }

    private fun setVisible(visible: Boolean) {
        // A transition starts only on a real change; setting the current value leaves the flag
        // alone, so nothing waits for an animation that never runs.
        if (_isIconsToolbarVisible.value != visible) {
            _isIconsToolbarVisible.value = visible
            isTransitioning = true
        }
    }
}

@Composable
fun rememberBrowserToolbarVisibilityHelper(): BrowserToolbarVisibilityHelper {
    // remember keeps one helper per composition, so the visibility state and the transition flag
    // survive recomposition.
    return remember { BrowserToolbarVisibilityHelper() }
}
