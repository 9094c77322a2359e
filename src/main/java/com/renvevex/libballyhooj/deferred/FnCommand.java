/*
 * Makes submit available as execute, running any block in the background and returning the
 * Deferred it settles.
 */
package com.renvevex.libballyhooj.deferred;

import java.util.concurrent.ExecutorService;

public class FnCommand<T> extends Command<T> {

    public FnCommand(ExecutorService executor) {
        super(executor);
    }

    public Deferred execute(BasicBlock<T> callback) {
        return super.submit(callback);
    }

}
