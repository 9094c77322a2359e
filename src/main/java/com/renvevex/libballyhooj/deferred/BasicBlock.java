package com.renvevex.libballyhooj.deferred;

/**
 * A piece of work a Command runs in the background; its result resolves the Deferred and a thrown
 * exception rejects it.
 */
public interface BasicBlock<T> {
    T run() throws Exception;
}
