/*
 * Wraps a Kotlin function as a lifecycle Observer that passes each value it receives straight to
 * that function.
 */
package com.renvevex.lime.fragments.workbox.chat

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverAdapter<T : Any>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) {

        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {

        return function
    }

    // Adapters wrapping the same function are considered equal
    override fun equals(other: Any?): Boolean {

        // Any Observer that is also a FunctionAdapter can match, not only this class, and hashCode
        // uses the same delegate so equal adapters hash alike.
        return other is Observer<*> && other is FunctionAdapter
                && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {

        return getFunctionDelegate().hashCode()
    }

}
