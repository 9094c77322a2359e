package com.renvevex.lime.hlsdk.models.renderer.events;

import com.torvator.camera.CallProfile;

/**
 * Event carrying the call profile that is now in effect. The field is public and not final, so
 * whoever receives the event can replace it.
 */
public class CallProfileChanged {
    //region Data Members
    public CallProfile callProfile;

    //endregion

    //region Accessors

    public CallProfile getCallProfile() {
        return callProfile;
    }
    //endregion

    //region CONSTRUCTOR
    public CallProfileChanged (CallProfile callProfile){
        this.callProfile = callProfile;
    }
    //endregion
}
