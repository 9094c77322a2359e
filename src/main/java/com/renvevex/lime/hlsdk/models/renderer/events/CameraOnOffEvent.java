/*
 * Immutable event holding two flags, camera on and camera local, both fixed once at construction
 * and read through the accessors.
 */
package com.renvevex.lime.hlsdk.models.renderer.events;

public class CameraOnOffEvent {
    //region Data Members
    public final boolean on;
    public final boolean local;
    //endregion

    //region Accessors
    public boolean isLocal() {
        return local;
    }

    public boolean isOn() {
        return on;
    }
    //endregion

    //region CONSTRUCTORS
    public CameraOnOffEvent(){
        // Arguments go in (local, on) order, so this default is a local camera that is off.
        this(true, false);
    }

    public CameraOnOffEvent(boolean local, boolean on){
        this.local = local;
        this.on = on;
    }
    //endregion
}
