/*
 * Holds a single value that may be null, read with get and replaced with set.
 */
package com.renvevex.lime.hlsdk.misc;

import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    @Nullable
    T get();
    void set(@Nullable T val);
}
