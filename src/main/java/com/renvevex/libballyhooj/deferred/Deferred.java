/*
 * Extends jdeferred's DeferredObject so that Callbacks form a chain in which each one receives the
 * previous one's result, passed along through resolvedQueue and rejectedQueue. Callbacks are added
 * in then() pairs, one done entry and one fail entry. A failing callback therefore jumps to the
 * fail handler of the next pair, and an errback that returns a plain value switches back to the
 * success path. When a callback returns a Deferred or fails, chainTo makes a deferred the parent
 * and moves the following callbacks onto it. From then on, done, fail and promise all go to the
 * parent.
 */
package com.renvevex.libballyhooj.deferred;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class Deferred extends DeferredObject<Object, Throwable, Object> {
    /**
     * Each apply step waits up to this long for the current value. If none arrives, applyCallback
     * throws and applyErrback passes null to eb.
     */
    public static final int POLL_TIMEOUT_MILLIS = 100;
    /**
     * Passes the current value on unchanged, which keeps the done list paired with the fail list.
     */
    public static final Callback IDENTITY_CALLBACK = (Callback<Object>) value -> value;
    public static final Errback IDENTITY_ERRBACK = throwable -> throwable;

    /**
     * One-slot handoff: each Callback polls the current value and queues its own result, or the
     * same value again when it returns null.
     */
    public BlockingQueue<Object> resolvedQueue;
    public BlockingQueue<Throwable> rejectedQueue;
    public Deferred parent = null;

    public Deferred() {
        this.resolvedQueue = new LinkedBlockingQueue<>();
        this.rejectedQueue = new LinkedBlockingQueue<>();
    }

    /**
     * The value is queued before super.resolve because super.resolve runs the done callbacks, and
     * those poll this queue.
     */
    public org.jdeferred2.Deferred<Object, Throwable, Object> resolve(Object resolved) {
        this.resolvedQueue.add(resolved);
        super.resolve(resolved);
        return this;
    }

    public org.jdeferred2.Deferred<Object, Throwable, Object> reject(Throwable rejected) {
        this.rejectedQueue.add(rejected);
        super.reject(rejected);
        return this;
    }

    public <T> void addCallback(Callback<T> callback) {
        this.then(callback);
    }

    public void addErrback(Errback errback) {
        // The identity callback keeps the two lists paired and lets a success value pass this
        // errback unchanged.
        this.then(IDENTITY_CALLBACK, errback);
    }


    public <T> void addBlocks(Callback<T> callback, Errback errback) {
        this.then(callback, errback);
    }


    /**
     * The identity errback pairs this callback with a fail entry, so a failure skips past it
     * unchanged.
     */
    public Promise<Object, Throwable, Object> then(DoneCallback callback) {
        this.done(callback);
        this.fail(IDENTITY_ERRBACK);
        return this.promise();
    }

    public Promise<Object, Throwable, Object> then(DoneCallback callback, FailCallback failCallback) {
        this.done(callback);
        this.fail(failCallback);
        return this.promise();
    }


    /**
     * Plain DoneCallbacks receive the original result, while Callbacks receive the current queue
     * value. Once a callback sets parent, the loop stops, because the remaining callbacks now
     * belong to the parent.
     */
    public void triggerDone(Object result) {
        Iterator<DoneCallback<? super Object>> iterator = this.doneCallbacks.iterator();

        while (iterator.hasNext()) {
            DoneCallback<? super Object> callback = iterator.next();
            this.triggerDone(callback, result);
            if (this.parent != null) {
                break;
            }
        }

        this.doneCallbacks.clear();
    }


    /**
     * Anything a Callback throws, including an Exception it returns, rejects a new Deferred that
     * the remaining pairs are chained to. The errback of the next pair then handles it.
     */
    public void triggerDone(DoneCallback callback, Object result) {
        try {
            if (callback instanceof Callback) {
                this.applyCallback((Callback) callback);
            } else {
                super.triggerDone(callback, result);
            }
        } catch (Exception e) {
            if (callback instanceof Callback) {
                Deferred deferred = new Deferred();
                this.chainTo(deferred, callback);
                deferred.reject(e);
            } else {
                e.printStackTrace();
            }
        }
    }

    public void triggerFail(Throwable result) {
        Iterator<FailCallback<? super Throwable>> iterator = this.failCallbacks.iterator();

        while (iterator.hasNext()) {
            FailCallback<? super Throwable> failCallback = iterator.next();
            this.triggerFail(failCallback, result);
            if (this.parent != null) {
                break;
            }
        }

        this.failCallbacks.clear();
    }

    public void triggerFail(FailCallback<? super Throwable> failCallback, Throwable result) {
        try {
            if (failCallback instanceof Errback) {
                this.applyErrback((Errback) failCallback);
            } else {
                super.triggerFail(failCallback, result);
            }
        } catch (Exception e) {
            if (failCallback instanceof Errback) {
                Deferred deferred = new Deferred();
                this.chainTo(deferred, failCallback);
                deferred.reject(e);
            } else {
                e.printStackTrace();
            }
        }

    }

    /**
     * After chaining, new registrations attach to the parent, so they run when the parent settles.
     */
    public Promise<Object, Throwable, Object> done(DoneCallback callback) {
        return this.parent == null ? super.done(callback) : this.parent.promise().done(callback);
    }


    public Promise<Object, Throwable, Object> fail(FailCallback callback) {
        return this.parent == null ? super.fail(callback) : this.parent.promise().fail(callback);
    }


    public Promise<Object, Throwable, Object> promise() {
        return this.parent == null ? super.promise() : this.parent.promise();
    }

    /**
     * A returned Throwable feeds the next errback, and a null return becomes a
     * NullPointerException. Any other value, for example "fallback", resolves a new Deferred that
     * the following callbacks move to, so those callbacks receive "fallback".
     */
    public final void applyErrback(Errback errback) throws Exception {
        Object result = errback.eb(this.rejectedQueue.poll(POLL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS));
        if (result instanceof Deferred) {
            this.chainTo((Deferred) result, errback);
        } else if (result instanceof Throwable) {
            this.rejectedQueue.add((Throwable) result);
        } else if (result == null) {
            this.rejectedQueue.add(new NullPointerException("No rejected object"));
        } else {
            final Object resolve = result;

            Deferred deferred = new Deferred();
            deferred.addCallback(new Callback<Object>() {
                @NonNull
                @Override
                public Object cb(Object value) throws Exception {
                    return resolve;
                }
            });
            chainTo(deferred, errback);
            deferred.resolve(resolve);
        }
    }

    /**
     * Example: resolve(2) with callbacks x -> x + 1 and x -> null. The first callback queues 3.
     * The second returns null, so 3 is queued again for the next callback.
     */
    public final void applyCallback(Callback callback) throws Exception {
        Object item = this.resolvedQueue.poll(POLL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        if (item == null) {
            throw new NullPointerException("No resolved object in current deferred object");
        } else {
            Object result = callback.cb(item);
            if (result instanceof Deferred) {
                this.chainTo((Deferred) result, callback);
            } else {
                if (result instanceof Exception) {
                    throw (Exception) result;
                }
                if (result == null) {
                    this.resolvedQueue.add(item);
                } else {
                    this.resolvedQueue.add(result);
                }
            }
        }

    }

    /**
     * The same index range is applied to both lists; it matches because each then() call adds one
     * entry to each list.
     */
    public final void forwardCallbacks(int pos, int max) {
        if (this.parent != null) {
            for (DoneCallback<? super Object> callback : this.doneCallbacks.subList(pos, max)) {
                this.parent.done(callback);
            }

            this.doneCallbacks.clear();

            for (FailCallback<? super Throwable> failCallback : this.failCallbacks.subList(pos, max)) {
                this.parent.fail(failCallback);
            }

            this.failCallbacks.clear();
        }
    }

    /**
     * If target is not registered as a callback, the new Deferred still becomes the parent, but no
     * callbacks move to it.
     */
    public final void rejectInto(Exception rejected, Object target) {
        Deferred deferred = new Deferred();
        this.chainTo(deferred, target);
        deferred.reject(rejected);
    }

    /**
     * Only the first chaining takes effect. The callbacks after tail are moved, and if tail is not
     * found, indexOf gives -1, so every callback is moved.
     */
    public final void chainTo(Deferred deferred, Object tail) {
        if (this.parent == null) {
            this.parent = deferred;
            int position;
            int max;
            if (tail instanceof DoneCallback) {
                position = this.doneCallbacks.indexOf(tail);
                max = this.doneCallbacks.size();
                this.forwardCallbacks(position + 1, max);
            } else if (tail instanceof FailCallback) {
                position = this.failCallbacks.indexOf(tail);
                max = this.failCallbacks.size();
                this.forwardCallbacks(position + 1, max);
            }
        }

    }
}
