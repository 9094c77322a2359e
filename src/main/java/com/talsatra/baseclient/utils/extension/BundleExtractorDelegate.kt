package com.talsatra.baseclient.utils.extension

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A read-only property whose value is extracted once, on first read, by [initializer] from the
 * owner (typically a fragment reading its arguments), and cached afterwards.
 */
class BundleExtractorDelegate<in R, out T>(private val initializer: (R) -> T) : ReadOnlyProperty<R, T> {

    private object Uninitialized

    private var value: Any? = Uninitialized

    override fun getValue(thisRef: R, property: KProperty<*>): T {
        if (value === Uninitialized) {
            value = initializer(thisRef)
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
