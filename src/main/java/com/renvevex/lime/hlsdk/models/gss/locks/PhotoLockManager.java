package com.renvevex.lime.hlsdk.models.gss.locks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.StateOperation;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.state.GssSessionState;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.Refreshable;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockDeniedEvent;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Controls our photo locking status
 */

public class PhotoLockManager implements Refreshable {

    @NonNull
    public final HLGssVideoManager videoManager;

    /**
     * The session whose lock is being acquired or held; null when idle. Only one session runs at a
     * time, and the others wait in pendingSessions.
     */
    @Nullable
    public LockSession currentSession = null;

    // a queue of lock sessions waiting on a photo lock
    public LinkedList<LockSession> pendingSessions;

    // locks are acquired, released, etc in an async manner
    // we keep track of them in variables in order to not infinitely acquire and release & re-acquire locks, etc
    public LockState telestrationState = LockState.NO_LOCK;
    public LockState panZoomState = LockState.NO_LOCK;
    /**
     * Guards the two lock states, because lock results arrive later through deferred callbacks.
     */
    @NonNull
    public final Object lock = new Object();

    // keeps track of whether we're pushing telestrations
    public boolean pushingTelestration = false;

    public PhotoLockManager(@NonNull HLGssVideoManager videoManager) {
        this.videoManager = videoManager;
        pendingSessions = new LinkedList<>();
    }

    /**
     * Load a participant's photo lock from the gss state
     * @param gssSessionState the gss state from gss
     * @param participantId the participant
     */
    public void loadLocksFromState(@NonNull GssSessionState gssSessionState, @NonNull String participantId) {
        synchronized (lock) {
            pushingTelestration = false;
            // Both types are reset first, so only the lock recorded in the gss state survives the
            // load.
            setLockState(PhotoLockType.TELESTRATION, LockState.NO_LOCK);
            setLockState(PhotoLockType.PAN_ZOOM, LockState.NO_LOCK);

            PhotoLockType currentLock = gssSessionState
                .getPhotoLocks()
                .get(participantId);

            // A participant with no entry gives null, which setLockState ignores, so both types
            // stay NO_LOCK.
            setLockState(currentLock, LockState.HAS_LOCK);
        }
    }


    @Override
    public void refresh() {
        // Drops all sessions and lock states without cancelling the sessions or changing the gss
        // state.
        currentSession = null;
        pendingSessions.clear();
        telestrationState = LockState.NO_LOCK;
        panZoomState = LockState.NO_LOCK;
        pushingTelestration = false;
    }

    /**
     * Request a lock session for pan/zoom
     *
     * @return the lock session ready to receive commands
     */
    @Nullable
    public PanZoomLock getPanZoomLockSession() {
        Timber.d("getPanZoomLockSession");

        // if the lock is conflicted and not held by us, deny it
        if (isLockConflicted(PhotoLockType.PAN_ZOOM) 
                && !isLockActive(PhotoLockType.PAN_ZOOM)) {
            // Only this denial posts an event; the other null returns below are silent.
            EventBus.getDefault().post(new PhotoLockDeniedEvent(videoManager.getLocalParticipant(), PhotoLockType.PAN_ZOOM));
            return null;
        }

        // pan/zoom only applies to photo mode or doc sharing
        if (!(videoManager.isPhotoMode() || videoManager.isDocSharing())) {
            return null;
        }

        // if we're currently pushing telestrations, we don't want a pan zoom session
        // if someone else requested a telestration session, we don't want to start a pan zoom session
        boolean currentlyStoppingOnTelestration = pushingTelestration || hasConflictingSession(PhotoLockType.TELESTRATION);
        if (currentlyStoppingOnTelestration) {
            // TODO: display red dot error?
            return null;
        }

        // if there is no current lock session, then make a new one
        // do all necessary pre-session stuff and move on
        PanZoomLock panZoomLock;
        // With no session running, this one becomes current and its lock is requested immediately.
        if (currentSession == null) {
            panZoomLock = new PanZoomLock(videoManager);
            startLockSession(panZoomLock);
            return (PanZoomLock) currentSession;
        }

        // but if someone/something else has the lock...
        // then we should queue a pending panZoomSession
        panZoomLock = new PanZoomLock(videoManager);
        // Another session is running, so this one is queued behind it. It is returned unstarted
        // and begins when clearCurrentSession reaches it.
        pendingSessions.add(panZoomLock);
        return panZoomLock;
    }

    /**
     * Request a lock session for telestration
     *
     * @return the lock session ready to receive commands
     */
    @Nullable
    public TelestrationLock getTelestrationLockSession() {
        Timber.d("getTelestrationLockSession");

        // if the lock is conflicted and not held by us, deny it
        if (isLockConflicted(PhotoLockType.TELESTRATION) && !isLockActive(PhotoLockType.TELESTRATION)) {
            EventBus.getDefault().post(new PhotoLockDeniedEvent(videoManager.getLocalParticipant(), PhotoLockType.TELESTRATION));
            return null;
        }

        boolean currentlyStoppingOnTelestration = pushingTelestration || hasConflictingSession(PhotoLockType.PAN_ZOOM);
        if (currentlyStoppingOnTelestration) {
            // TODO: display red dot error?
            return null;
        }

        // if there is no current lock session, then make a new one
        // do all necessary pre-session stuff and move on
        TelestrationLock telestrationLock;
        if (currentSession == null) {
            telestrationLock = new TelestrationLock(videoManager);
            startLockSession(telestrationLock);
            return (TelestrationLock) currentSession;
        }

        // but if someone/something else has the lock...
        // then we should queue a pending telestration session
        telestrationLock = new TelestrationLock(videoManager);
        // Queued sessions start in the order they were added, once the current one is cleared.
        pendingSessions.add(telestrationLock);
        return telestrationLock;
    }

    /**
     * @return the running session when it is a telestration session, else null
     */
    @Nullable
    public TelestrationLock getActiveLockSession() {
        return currentSession instanceof TelestrationLock ? (TelestrationLock) currentSession : null;
    }

    /**
     * Pushes the queued up telestration sessions to the server
     */
    public Deferred pushTelestrationSessions() {
        Timber.d("pushTelestrationLockSessions");

        // if there is no current session
        if (currentSession == null) {
            // do nothing
            return videoManager.runBlock(() -> true);
        }

        // don't try to apply pan/zoom while we're pushing telestrations
        pushingTelestration = true;

        // build up a list of telestration commands that we want to send together
        ArrayList<GssStateCommand> commandList = new ArrayList<>();
        // Commands are sent in queue order: the current session's commands first, then those of
        // pending telestration sessions.
        if (currentSession instanceof TelestrationLock) {
            commandList.addAll(((TelestrationLock) currentSession).getCommands());
        }
        if (!pendingSessions.isEmpty()) {
            ListIterator<LockSession> sessionListIterator = pendingSessions.listIterator(0);
            while (sessionListIterator.hasNext()) {
                LockSession session = sessionListIterator.next();
                if (session instanceof TelestrationLock) {
                    commandList.addAll(((TelestrationLock) session).getCommands());
                } else {
                    // Stops at the first session of another type, so later telestration sessions
                    // are not merged past it.
                    break;
                }
            }
        }

        Deferred telestrationsDeferred;
        // The lock is taken only when there is something to send; an empty batch completes
        // immediately.
        if (commandList.size() > 0) {
            // make our lock request
            telestrationsDeferred = acquireLock(videoManager.getLocalParticipant().getParticipantId(), PhotoLockType.TELESTRATION);
            // Steps run as acquire, submit, release. The submit starts only after the lock is
            // obtained, and the release waits on the submit result.
            telestrationsDeferred.addCallback(pushResult -> {
                // then push them up to gss
                Deferred submitTelestrationResult = videoManager.getTelestrationCommunicator().sendTelestrationCommands(commandList);
                // afterwards, release the lock
                submitTelestrationResult.addCallback(result -> releaseLock(videoManager.getLocalParticipant().getParticipantId(), PhotoLockType.TELESTRATION));
                return submitTelestrationResult;
            });
        } else {
            telestrationsDeferred = videoManager.runBlock(() -> true);
        }

        // Either way every session is finished and the push flag is cleared. Only a failure resets
        // the photo to the gss state.
        telestrationsDeferred.addBlocks(result -> {
            finishSessions(false);
            pushingTelestration = false;
            return true;
        }, e -> {
            finishSessions(true);
            pushingTelestration = false;
            return false;
        });

        return telestrationsDeferred;
    }


    /**
     * @return whether or not a lock is required to execute a certain command
     */
    public final boolean isPhotoLockRequired() {
        final GssSessionState state = videoManager.getGssSessionState();
        // No session state yet counts as no lock required.
        return state != null && state.getPhotoLockRequired();
    }

    /**
     * Returns whether or not this is a lock that is active and is also on the provided type.
     *
     * @param lockType  the lock type to consider
     * @return whether or not this is a lock that is active and is also on the provided type
     */
    public final boolean isLockActive(@NonNull PhotoLockType lockType) {
        switch (lockType) {
            case TELESTRATION:
                // ACQUIRING counts as active, so no second acquire is sent while one is in flight.
                // RELEASING does not count.
                return telestrationState == LockState.HAS_LOCK || telestrationState == LockState.ACQUIRING_LOCK;
            case PAN_ZOOM:
                return panZoomState == LockState.HAS_LOCK || panZoomState == LockState.ACQUIRING_LOCK;
        }

        return false;
    }

    /**
     * Returns whether or not this a relevant photo lock conflict... if this device is still able to obtain a given
     * lock.
     * <p>
     * This means, the lock is active in some form, or another participant has it already
     *
     * @param lockType  the lock type to relate to
     * @return whether or not this is a photo lock conflict for the provided type
     */
    public final boolean isLockConflicted(@NonNull PhotoLockType lockType) {
        switch (lockType) {
            case TELESTRATION:
                return isLockActive(PhotoLockType.TELESTRATION) || isLockedByRemote(PhotoLockType.PAN_ZOOM);
            case PAN_ZOOM:
                // Pan/zoom is blocked if we already hold it or if a remote participant holds
                // either type.
                return isLockActive(PhotoLockType.PAN_ZOOM) || isLockedByRemote(PhotoLockType.PAN_ZOOM) || isLockedByRemote(PhotoLockType.TELESTRATION);
        }

        // Types not handled above count as conflicted.
        return true;
    }

    /**
     * @param lockType  the photo lock type to check for
     * @return          true if the remote has the given lock type
     */
    public final boolean isLockedByRemote(@NonNull PhotoLockType lockType) {
        return hasParticipantWithLock(videoManager.getRemoteParticipants(), lockType);
    }

    /**
     * Makes the given session current and acquires its lock
     *
     * @param lockSession the session to start
     */
    public final void startLockSession(@NonNull LockSession lockSession) {
        Timber.d(">>>andrsdk-342 startLockSession: %s", lockSession.getLockType());
        currentSession = lockSession;
        // get the lock


        acquireLock(videoManager.getLocalParticipant().getParticipantId(), currentSession.getLockType()).addBlocks(result -> {
            // The session may have been cleared or replaced while the lock was pending, so it
            // starts only if it is still current.
            if (currentSession == lockSession) {
                currentSession.start();
            }

            return true;
        }, error -> {
            Timber.e(error, "error getting photo lock.%s", lockSession.getLockType());
            // A failed acquire cancels every session, queued ones included, and reloads the lock
            // states from the gss state.
            finishSessions(true);

            // Only the invalid-state-change error is reported as a denial; other failures are only
            // logged.
            if (BallyhooExceptionDB.getErrorCode(error) == (BallyhooExceptionDB.INVALID_STATE_CHANGE.getCode())) {
                EventBus.getDefault().post(new PhotoLockDeniedEvent(videoManager.getLocalParticipant(), lockSession.getLockType()));
            }

            return false;
        });
    }

    /**
     * To be called when we leave/end a session
     */
    public void endLockSession(LockSession lockSession, Deferred pushCommandsDeferred) {
        // The release runs only after the commands were pushed.
        pushCommandsDeferred.addBlocks(new Callback<Object>() {
            @NonNull
            @Override
            public Object cb(Object result) throws Exception {
                return releaseLock(videoManager.getLocalParticipant().getParticipantId(), lockSession.getLockType());
            }
        }, e -> {
            Timber.e(e, ">>>andrsdk-342 Error ending lock session.");
            finishSessions(true); // reset photo on error
            return false;
        });

        // Registered after the release step. It clears the current session on both success and
        // failure, and clearing starts the next pending session.
        pushCommandsDeferred.addBlocks(result -> {
            clearCurrentSession();
            return true;
        }, e -> {
            clearCurrentSession();
            return false;
        });
    }

    /**
     * @param type  a photo lock type
     * @return whether or not a lock needs to be acquired for the provided lock type
     */
    public final boolean needsLock(@NonNull PhotoLockType type) {
        // True only when the session requires locks and this type is neither held nor being
        // acquired.
        return isPhotoLockRequired() && !isLockActive(type);
    }

    /**
     * Whether the current lock session is an active (not pending) session of the given type
     *
     * @param requestedLockType  the lock type to look for
     * @return true if the current session is of the given type and not pending
     */
    public final boolean hasConflictingSession(@NonNull PhotoLockType requestedLockType) {
        // Pending sessions never conflict; only a started session of the requested type does.
        switch (requestedLockType) {
            case PAN_ZOOM:
                return currentSession instanceof PanZoomLock
                    && !currentSession.isPending();
            case TELESTRATION:
                return currentSession instanceof TelestrationLock
                    && !currentSession.isPending();
            default:
                return false;
        }
    }

    /**
     * @param type  the lock type to consider
     * @return      true if the manager should release the provided lock type
     */
    public final boolean shouldReleaseLock(@NonNull PhotoLockType type) {
        // The lock is kept when the next queued session wants the same type, so it is not released
        // and then acquired again back to back.
        return isLockActive(type)
            && isPhotoLockRequired()
            && (pendingSessions.peek() == null || pendingSessions.peek().getLockType() != type);
    }

    /**
     * Releases a photo lock
     * @param participantId whose lock are we releasing
     * @param lockType      the type of lock to release
     * @return  the releasing lock deferred
     */
    @NonNull
    public final Deferred releaseLock(@NonNull String participantId, @NonNull PhotoLockType lockType) {

        // Nothing to release, so this completes immediately with true.
        if (!shouldReleaseLock(lockType)) {
            return videoManager.runBlock(() -> true);
        }

        Timber.d("releaseLock\npan zoom lock: " + panZoomState + " telestration lock: " + telestrationState);

        // mark both locks (pan zoom and telestration) as releasing
        switch (panZoomState) {
            // Only a type that is held or in progress moves to RELEASING; a type at NO_LOCK stays
            // there.
            case HAS_LOCK:
            case ACQUIRING_LOCK:
            case RELEASING_LOCK:
                setLockState(PhotoLockType.PAN_ZOOM, LockState.RELEASING_LOCK);
        }

        switch (telestrationState) {
            case HAS_LOCK:
            case ACQUIRING_LOCK:
            case RELEASING_LOCK:
                setLockState(PhotoLockType.TELESTRATION, LockState.RELEASING_LOCK);
        }

        // delete the specified lock
        final GssStateCommand deleteLockCommand = new GssStateCommand(
            "role/params/photo_locks/" + participantId,
            StateOperation.DELETE,
            Collections.singletonList(""));

        // The DELETE removes this participant's whole lock entry, which is why both types were
        // marked releasing above.
        Deferred deferred = videoManager.updateState(deleteLockCommand);
        deferred.addBlocks(result -> {
            Timber.d("released lock");

            // Only types still RELEASING drop to NO_LOCK. A type acquired again in the meantime
            // keeps its new state.
            synchronized (lock) {
                // set lock state to no lock
                switch (panZoomState) {
                    case RELEASING_LOCK: {
                        setLockState(PhotoLockType.PAN_ZOOM, LockState.NO_LOCK);
                    }
                }

                switch (telestrationState) {
                    case RELEASING_LOCK: {
                        setLockState(PhotoLockType.TELESTRATION, LockState.NO_LOCK);
                    }
                }
            }

            return null;
        }, e -> {
            Timber.e(e, "failed to release lock");

            // A failed delete is also treated as released, so the local state never stays at
            // RELEASING.
            synchronized (lock) {
                // set lock state to no lock
                switch (panZoomState) {
                    case RELEASING_LOCK: {
                        setLockState(PhotoLockType.PAN_ZOOM, LockState.NO_LOCK);
                    }
                }

                switch (telestrationState) {
                    case RELEASING_LOCK: {
                        setLockState(PhotoLockType.TELESTRATION, LockState.NO_LOCK);
                    }
                }

            }

            return false;

        });

        return deferred;
    }

    /**
     * Clear the current session and possibly start a pending session
     */
    public final void clearCurrentSession() {
        Timber.d(">>>andrsdk-342 setting mCurrentLockSession to null");
        currentSession = null;

        // check if any others that need to be started
        if (!pendingSessions.isEmpty()) {

            // pop takes the oldest queued session, because requests are appended at the tail.
            final LockSession nextSession = pendingSessions.pop();
            startLockSession(nextSession);
        }
    }

    public void finishSessions(boolean resetPhotoToGssState) {
        // All of this work, including the lock reload, happens only when a session is current.
        if (currentSession != null) {
            currentSession.cancel();
            currentSession = null;

            if (pendingSessions != null) {
                ListIterator<LockSession> sessionListIterator = pendingSessions.listIterator(0);
                while (sessionListIterator.hasNext()) {
                    LockSession session = sessionListIterator.next();
                    session.cancel();
                }

                pendingSessions.clear();
            }

            // reset the photo transform matrix to the last known good value
            if (videoManager.isActive() && resetPhotoToGssState) {
                videoManager.setPhotoTransformMatrixFromGSS();
                TelestrationManager.getInstance().reset();
            }

            // Local lock states are rebuilt from the gss state, which drops any ACQUIRING or
            // RELEASING marks.
            loadLocksFromState(videoManager.getGssSessionState(), videoManager.getLocalParticipant().getParticipantId());
        }
    }

    /**
     * Gets all {@link StateParticipant}s with the specified photo lock
     *
     * @param photoLockType photo lock type of interest
     * @return the list of lock holders
     */
    public List<StateParticipant> getLockHolders(PhotoLockType photoLockType) {
        return StreamSupport
            .stream(videoManager.getGssSessionState().getPhotoLocks().entrySet())
            .filter(map -> map.getValue() == photoLockType)
            .map(s -> videoManager.getGssSessionState().getStateParticipants().get(s.getKey()))
            .collect(Collectors.toList());
    }

    /**
     * Checks if any of these {@link StateParticipant} participants are holding the value
     * @param participants participants
     * @param value         the photo lock type
     * @return whether or not this photo lock type is held by any of these participants
     */
    public final boolean hasParticipantWithLock(@NonNull List<StateParticipant> participants, @NonNull PhotoLockType value) {
        // An empty list gives false.
        for (StateParticipant participant :
            participants) {
            if (isLockHeldBy(participant.getParticipantId(), value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param participantId the id of the participant
     * @param lockType  the lock type of interest
     * @return whether or not a given participantId is having the given lock type
     */
    public final boolean isLockHeldBy(@NonNull String participantId, @NonNull PhotoLockType lockType) {
        Map<String, PhotoLockType> locks = videoManager.getGssSessionState().getPhotoLocks();
        // A participant with no entry yields null, which matches no lock type.
        PhotoLockType currentLock = locks.get(participantId);
        return currentLock == lockType;
    }

    /**
     * Helper function to release the pan zoom lock
     *
     * @param onLockReleased the callback to execute when the lock is released
     */
    public void releasePanZoomLock(Runnable onLockReleased) {
        // onLockReleased may be null. It runs only from the success callback, which also fires
        // when no release was needed.
        releaseLock(videoManager.getLocalParticipant().getParticipantId(), PhotoLockType.PAN_ZOOM).addCallback(result -> {
            Timber.d("pan/zoom lock released");
             if (onLockReleased != null) {
                 onLockReleased.run();
             }

             return null;
        });
    }

    /**
     * Acquires a photo lock for the participant if one is needed
     *
     * @param participantId the participant to take the lock for
     * @param photoLockType the type of lock to acquire
     * @return the acquiring lock deferred
     */
    @NonNull
    public final Deferred acquireLock(@NonNull String participantId, @NonNull PhotoLockType photoLockType) {

        // Nothing to acquire, because the lock is already active or not required; this completes
        // immediately with true.
        if (!needsLock(photoLockType)) {
            return videoManager.runBlock(() -> true);
        }

        Timber.d("acquireLock: " + photoLockType + "\n"
            + " pan zoom state: " + panZoomState
            + " telestration state: " + telestrationState);

        // set the lock state to acquiring lock
        setLockState(photoLockType, LockState.ACQUIRING_LOCK);

        // set the specified lock
        final GssStateCommand setLockCommand = new GssStateCommand(
            "role/params/photo_locks/" + participantId,
            StateOperation.CREATE,
            Collections.singletonList(photoLockType.getLockName()));

        // CREATE sets this participant's entry to the lock name. The map holds at most one type
        // per participant.
        Deferred different = videoManager.updateState(setLockCommand);
        different.addBlocks(result -> {
            // set lock state to has lock
            Timber.d("we got the lock: " + photoLockType);
            setLockState(photoLockType, LockState.HAS_LOCK);
            return null;
        }, error -> {
            Timber.e(error, "ANDRSDK-742 failed to get lock: %s", photoLockType);
            setLockState(photoLockType, LockState.NO_LOCK);
            // Rethrown after resetting to NO_LOCK, so the callers' error handlers, such as the one
            // in startLockSession, still run.
            throw (Exception) error;
        });
        return different;
    }

    public final void setLockState(PhotoLockType type, LockState lockState) {
        // A null type is ignored; loadLocksFromState relies on this for participants without a
        // lock.
        if (type == null) {
            return;
        }

        synchronized (lock) {
            switch (type) {
                case PAN_ZOOM:
                    panZoomState = lockState;
                    break;
                case TELESTRATION:
                    telestrationState = lockState;
                    break;
            }
        }
    }

    /**
     * States of a photo lock; pan zoom and telestration locks are tracked separately
     */
    public enum LockState {
        NO_LOCK,
        ACQUIRING_LOCK,
        HAS_LOCK,
        RELEASING_LOCK;

        public static LockState[] getAll() {
            // Returns a fresh array in declaration order on each call.
            return new LockState[]{NO_LOCK, ACQUIRING_LOCK, HAS_LOCK, RELEASING_LOCK};
        }

    }

}
