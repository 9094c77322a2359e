package com.renvevex.libballyhooj.deferred;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import org.jdeferred2.android.AndroidDeferredManager;
import org.jdeferred2.android.DeferredAsyncTask;

/**
 * Runs a block on the executor and turns its result or failure into the returned Deferred.
 */
class Command<T> {

    public AndroidDeferredManager deferredManager;

    public Command(ExecutorService executor) {
        deferredManager = new AndroidDeferredManager(executor);
    }

    public Deferred submit(BasicBlock<T> callback) {
        final Deferred deferred = new Deferred();
        // A result resolves the Deferred, and a thrown exception rejects it.
        deferredManager.when(new ChainedAsyncTask<T>(callback)).then(deferred::resolve, deferred::reject);
        return deferred;
    }

    public static class ChainedAsyncTask<T> extends DeferredAsyncTask<Void, Void, T> {
        /**
         * Only a weak reference is kept. If the block is collected before the task runs, the
         * command fails instead of running.
         */
        public WeakReference<BasicBlock<T>> blockRef;

        public ChainedAsyncTask(BasicBlock<T> callback) {
            this.blockRef = new WeakReference<BasicBlock<T>>(callback);
        }

        @Override
        public T doInBackgroundSafe(Void... voids) throws Exception {
            BasicBlock<T> current = this.blockRef.get();
            if (current == null) {
                throw new Exception("Failed to execute command.");
            } else {
                return current.run();
            }
        }
    }
}
