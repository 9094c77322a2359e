package com.renvevex.lime.hlsdk.models.gss.locks;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue;

import java.util.List;

/**
 * Represents a lock session
 */

public interface LockSession {

    /**
     * the lock type associated with this session
     * @return the lock type of this session
     */
    PhotoLockType getLockType();

    /**
     * Whether or not the lock session is pending
     * @return whether or not this lock is pending
     */
    boolean isPending();

    /**
     * Start the lock session
     */
    void start();

    /**
     * Tell the lock session to finish
     */
    void complete();

    /**
     * Cancel the lock
     */
    void cancel();


    /**
     * Queue a command up to be sent during the lock session
     * @param command the command to queue
     * @param operationType the telestration operation type of the command
     */
    void queueCommand(GssStateCommand command, TelestrationQueue.OperationType operationType);

    /**
     * @return the commands queued in this session
     */
    List<GssStateCommand> getCommands();
}
