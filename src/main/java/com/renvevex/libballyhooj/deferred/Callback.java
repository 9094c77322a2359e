/*
 * A done callback whose real work is cb, which returns a value; Deferred calls cb, and onDone does
 * nothing.
 */
package com.renvevex.libballyhooj.deferred;

import androidx.annotation.NonNull;

import org.jdeferred2.DoneCallback;

public interface Callback<T> extends DoneCallback<T> {
    Object cb(T value) throws Exception;

    @Override
    default void onDone(T value) {}
}
