// Stand-in for jdeferred-android's org.jdeferred2.android.AndroidDeferredManager (the Android part
// of jdeferred is on no registry): runs a DeferredAsyncTask on the given executor and settles the
// returned promise from that thread.
package org.jdeferred2.android;

import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;

import java.util.concurrent.ExecutorService;

public class AndroidDeferredManager extends DefaultDeferredManager {

    public AndroidDeferredManager(ExecutorService executorService) {
        super(executorService);
    }

    public <Progress, Result> Promise<Result, Throwable, Progress> when(
            final DeferredAsyncTask<Void, Progress, Result> task) {
        final DeferredObject<Result, Throwable, Progress> deferred = new DeferredObject<>();
        getExecutorService().submit(() -> {
            try {
                deferred.resolve(task.doInBackgroundSafe(new Void[0]));
            } catch (Throwable t) {
                deferred.reject(t);
            }
        });
        return deferred.promise();
    }
}
