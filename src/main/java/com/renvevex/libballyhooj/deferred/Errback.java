package com.renvevex.libballyhooj.deferred;

import org.jdeferred2.FailCallback;

/**
 * Error step of a Deferred chain: eb gets the failure and returns the next value, or a throwable
 * to keep the chain failing. onFail is a no-op because Deferred invokes eb itself.
 */
public interface Errback extends FailCallback<Throwable> {
    Object eb(Throwable t) throws Exception;

    @Override
    default void onFail(Throwable result) {}
}
