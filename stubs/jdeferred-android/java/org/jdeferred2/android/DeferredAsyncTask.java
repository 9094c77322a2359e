// Stand-in for jdeferred-android's org.jdeferred2.android.DeferredAsyncTask (the Android part of
// jdeferred is on no registry): a background task whose result or exception settles a promise.
package org.jdeferred2.android;

public abstract class DeferredAsyncTask<Params, Progress, Result> {

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackgroundSafe(Params... params) throws Exception;
}
