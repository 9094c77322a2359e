package com.renvevex.lime.hlsdk.models.gss;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;

/**
 * Interface that state management implementations expose for processing.  Analogous to a state controller.
 */
public interface GssStateHandler {
    /**
     * GssStateCommandQueue passes its group id as clientId and its client id as streamId.
     */
    void handleStateChange(String sessionId, String clientId, String streamId, GssStateCommand command, int revision);
    /**
     * While false, the queue holds commands and applies none.
     */
    boolean canProcessCommands();
    void handleInvalidState();
}
