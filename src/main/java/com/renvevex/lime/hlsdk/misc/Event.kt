package com.renvevex.lime.hlsdk.misc

/**
 * A value sent once through LiveData: the first observer that asks gets it, later ones get null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
