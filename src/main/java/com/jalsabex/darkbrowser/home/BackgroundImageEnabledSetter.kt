package com.jalsabex.darkbrowser.home

/**
 * Passes a checked value on to HomeViewModel.setBackgroundImageEnabled.
 */
private class BackgroundImageEnabledSetter(private val viewModel: HomeViewModel) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        viewModel.setBackgroundImageEnabled(isChecked)
    }
}
