package com.jalsabex.darkbrowser.home

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to HomeViewModel.setBackgroundImageEnabled; the descriptor "(Z)V" must match
 * that method's Boolean-to-Unit signature.
 */
private class BackgroundImageEnabledSetter(viewModel: HomeViewModel) :
    FunctionReferenceImpl(
        1,
        viewModel,
        HomeViewModel::class.java,
        "setBackgroundImageEnabled",
        "setBackgroundImageEnabled(Z)V",
        0,
    ),
    (Boolean) -> Any? {
    override fun invoke(isChecked: Boolean) {
        (this.receiver as HomeViewModel).setBackgroundImageEnabled(isChecked)
    }
}
