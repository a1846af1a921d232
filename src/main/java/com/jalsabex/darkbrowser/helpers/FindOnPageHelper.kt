package com.jalsabex.darkbrowser.helpers

import android.webkit.WebView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Find on page over the WebView's own find API: the WebView reports matches through its
 * FindListener, and this keeps the text, the count and the current match (0-based) as state.
 */
class FindOnPageHelper {
    /**
     * Null until initialize; before that, calls still update the state flows but reach no WebView.
     */
    private var webView: WebView? = null

    private val _isFindOnPageActive = MutableStateFlow(false)
    val isFindOnPageActive: StateFlow<Boolean> = _isFindOnPageActive.asStateFlow()

    private val _findText = MutableStateFlow("")
    val findText: StateFlow<String> = _findText.asStateFlow()

    private val _findResultsCount = MutableStateFlow(0)
    val findResultsCount: StateFlow<Int> = _findResultsCount.asStateFlow()

    private val _currentMatchIndex = MutableStateFlow(0)
    val currentMatchIndex: StateFlow<Int> = _currentMatchIndex.asStateFlow()

    private val _hasResults = MutableStateFlow(false)
    val hasResults: StateFlow<Boolean> = _hasResults.asStateFlow()

    fun initialize(webView: WebView) {
        this.webView = webView
        // The listener may fire several times per search while the WebView is still counting (the
        // ignored third argument), so count and index update as they come in.
        webView.setFindListener { activeMatchOrdinal, numberOfMatches, _ ->
            _findResultsCount.value = numberOfMatches
            _currentMatchIndex.value = activeMatchOrdinal
            _hasResults.value = numberOfMatches > 0
        }
    }

    fun startFindOnPage() {
        _isFindOnPageActive.value = true
    }

    fun stopFindOnPage() {
        // Counts are reset before the active flag turns false, so anything reacting to it already
        // sees a cleared search.
        clearFind()
        _isFindOnPageActive.value = false
    }

    fun updateFindText(text: String) {
        _findText.value = text
        // An empty query clears the highlights and resets the counts instead of starting a search.
        if (text.isEmpty()) clearFind() else webView?.findAllAsync(text)
    }

    fun findNext() {
        // With no results the call is skipped, since there is no match to move to.
        if (_hasResults.value) webView?.findNext(true)
    }

    fun findPrevious() {
        if (_hasResults.value) webView?.findNext(false)
    }

    fun clearFind() {
        webView?.clearMatches()
        _findText.value = ""
        _findResultsCount.value = 0
        _currentMatchIndex.value = 0
        _hasResults.value = false
    }
}
