package com.renvevex.lime.controllers.shareMedia

// The changed name is not used, so it is dropped.
internal object NoOpNameChange : (String) -> Unit { override fun invoke(name: String) {} }
