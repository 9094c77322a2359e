/*
 * Keeps the newest photo pan/zoom transform matrix during a lock session and pushes it through the
 * video manager on each tick of the base timer, first after 100 ms and then every 500 ms.
 */
package com.renvevex.lime.hlsdk.models.gss.locks;

import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue;

import java.util.Collections;
import java.util.List;

public class PanZoomLock extends TimedPhotoLock {
    public float[] transformMatrix;

    /**
     * Seeds the matrix from the manager's current transform, so a tick that comes before any
     * command sends the present state.
     */
    public PanZoomLock(HLGssVideoManager manager) {
        super(manager, 100L, 500L, PhotoLockType.PAN_ZOOM);
        this.transformMatrix = manager.getPhotoTransformationMatrix();
    }

    @Override
    public void queueCommand(GssStateCommand command, TelestrationQueue.OperationType operationType) {
        synchronized (lock) {
            if (invalidated) {
                return;
            }
            // Clearing completed keeps the session running, so a new matrix that arrives after
            // complete() postpones the final tick. operationType is ignored. The command's
            // parameters must be a float[], and the array reference is kept as it is.
            completed = false;
            transformMatrix = (float[]) command.getParameters();
        }
    }

    @Override
    public List<GssStateCommand> getCommands() {
        return Collections.singletonList(HLGssVideoManager.INSTANCE.getGssSessionState().buildUpdatePhotoTransformMatrixCommand(transformMatrix));
    }

    @Override
    public Deferred createDeferred() {
        return manager.updatePhotoTransformMatrix(transformMatrix);
    }
}
