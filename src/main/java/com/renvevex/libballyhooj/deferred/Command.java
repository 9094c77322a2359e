/*
 * Runs a BasicBlock on the given executor through jdeferred's AndroidDeferredManager and links the
 * result to a new Deferred. A value returned by the block resolves that Deferred, and an exception
 * thrown by the block rejects it. submit returns at once and the Deferred settles later.
 */
package com.renvevex.libballyhooj.deferred;

import java.util.concurrent.ExecutorService;

import org.jdeferred2.android.AndroidDeferredManager;
import org.jdeferred2.android.DeferredAsyncTask;

class Command<T> {

    public AndroidDeferredManager deferredManager;

    public Command(ExecutorService executor) {
        deferredManager = new AndroidDeferredManager(executor);
    }

    public Deferred submit(BasicBlock<T> callback) {
        final Deferred deferred = new Deferred();
        // The Deferred is returned before the task finishes, so callers attach their callbacks to
        // it rather than to the manager's promise.
        deferredManager.when(new ChainedAsyncTask<T>(callback)).then(deferred::resolve, deferred::reject);
        return deferred;
    }

    public static class ChainedAsyncTask<T> extends DeferredAsyncTask<Void, Void, T> {
        /** Held until the task has run: the task is often the block's only holder. */
        public BasicBlock<T> block;

        public ChainedAsyncTask(BasicBlock<T> callback) {
            this.block = callback;
        }

        @Override
        public T doInBackgroundSafe(Void... voids) throws Exception {
            return block.run();
        }
    }
}
