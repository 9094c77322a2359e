/*
 * Collects telestration commands in a queue while a session runs. Starting at once and then every
 * 1000 ms, it sends the whole queued list through the manager's telestration communicator.
 */
package com.renvevex.lime.hlsdk.models.gss.locks;

import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue;

import java.util.List;

public class TelestrationLock extends TimedPhotoLock {
    public final TelestrationQueue commandQueue = new TelestrationQueue();

    public TelestrationLock(HLGssVideoManager manager) {
        super(manager, 0L, 1000L, PhotoLockType.TELESTRATION);
    }

    @Override
    public void queueCommand(GssStateCommand command, TelestrationQueue.OperationType operationType) {
        // Unlike the pan/zoom lock, queueing here does not clear completed, so new commands do not
        // extend a session that is already marked complete.
        if (!invalidated) {
            commandQueue.addToQueue(command, operationType);
        }
    }

    @Override
    public List<GssStateCommand> getCommands() {
        return commandQueue.getCommandQueue();
    }

    @Override
    public Deferred createDeferred() {
        return manager.getTelestrationCommunicator().sendTelestrationCommands(getCommands());
    }

}
