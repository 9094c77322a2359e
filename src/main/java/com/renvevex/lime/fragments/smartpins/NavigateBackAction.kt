package com.renvevex.lime.fragments.smartpins

// Click handler that forwards to the back navigation callback
internal fun navigateBackAction(navigateBack: () -> Unit): () -> Unit = {
    navigateBack()
}
