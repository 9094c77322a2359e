/*
 * Base for photo lock sessions that send state repeatedly on a java.util.Timer and then hand a
 * final Deferred to the lock manager. start() schedules the single TimerTask built in the
 * constructor, and every tick runs onTimerTick while holding the shared lock object. complete()
 * sets a flag that the next tick turns into invalidated, which stops the timer; cancel() stops it
 * at once. Subclasses supply createDeferred, which runs on every tick while the manager is active.
 */
package com.renvevex.lime.hlsdk.models.gss.locks;

import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public abstract class TimedPhotoLock implements LockSession {
    public final HLGssVideoManager manager;
    public final long delayMillis;
    public final long periodMillis;
    public TimerTask timerTask;

    public final Object lock = new Object();
    public Timer timer;
    public boolean invalidated;
    public boolean started;
    public boolean completed;
    public PhotoLockType lockType;

    public TimedPhotoLock(HLGssVideoManager manager,
                   long delayMillis,
                   long periodMillis,
                   PhotoLockType lockType) {
        this.manager = manager;
        this.delayMillis = delayMillis;
        this.periodMillis = periodMillis;
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        };
        this.lockType = lockType;
    }

    @Override
    public void cancel() {
        Timber.d("andr-1419 invalidate: %s", this);
        synchronized (lock) {
            // This has an effect only after start() has created the timer; a session cancelled
            // before it starts is not marked invalidated.
            if (timer != null) {
                timer.cancel();
                timer = null;
                invalidated = true;
            }
        }
    }

    @Override
    public boolean isPending() {
        return invalidated;
    }

    @Override
    public void start() {
        // java.util.Timer can schedule the one TimerTask only once, so a second start, or a start
        // after invalidation, returns early.
        if (started || invalidated) {
            Timber.d("trying to start already started lock session");
            return;
        }
        timer = new Timer();
        timer.schedule(timerTask, delayMillis, periodMillis);
        started = true;
    }

    @Override
    public void complete() {
        synchronized (lock) {
            completed = true;
        }
    }

    @Override
    public PhotoLockType getLockType() {
        return lockType;
    }

    // Sends the current state on every tick; once completed, the last update is handed to the lock manager.
    public final void onTimerTick() {
        synchronized (lock) {
            if (invalidated) {
                return;
            }
            // The tick that sees completed is the last one: it marks invalidated and cancels the
            // timer, but it still sends once below.
            if (completed) {
                invalidated = true;
                timer.cancel();
            }
            if (manager.isActive()) {
                Deferred deferred = createDeferred();
                // Only the final tick submits its Deferred. If the manager is inactive on that
                // tick, the session ends without a call to endLockSession.
                if (invalidated) {
                    submitDeferred(deferred);
                }
            }
        }
    }

    public void submitDeferred(Deferred deferred) {
        manager.getLockManager().endLockSession(this, deferred);
    }

    public abstract Deferred createDeferred();
}
