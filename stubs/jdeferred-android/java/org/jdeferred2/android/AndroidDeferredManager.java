// Stand-in for jdeferred-android's org.jdeferred2.android.AndroidDeferredManager (the Android part
// of jdeferred is on no registry): runs a DeferredAsyncTask on the given executor and settles the
// returned promise on the main thread, as the library's task does (its onPostExecute), so callbacks
// run on the UI thread.
package org.jdeferred2.android;

import android.os.Handler;
import android.os.Looper;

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
        Handler main = new Handler(Looper.getMainLooper());
        getExecutorService().submit(() -> {
            try {
                Result result = task.doInBackgroundSafe(new Void[0]);
                main.post(() -> deferred.resolve(result));
            } catch (Throwable t) {
                main.post(() -> deferred.reject(t));
            }
        });
        return deferred.promise();
    }
}
