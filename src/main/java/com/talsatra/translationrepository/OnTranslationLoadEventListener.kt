package com.talsatra.translationrepository

/**
 * Told by [TranslationManager] when a translation load for a user and language has finished.
 */
interface OnTranslationLoadEventListener {
    fun onTranslationLoad()
}
