/*
 * Immutable event pairing a participant id with a Y-mirror flag; both fields are final and set
 * only by the constructor.
 */
package com.renvevex.lime.hlsdk.models.renderer.events;

public class ParticipantImageMirrorYEvent {
    //region DaTA MEMBERS

    public final String participantId;
    public final boolean mirrorY;

    //endregion

    //region ACCESSORS
    public String getParticipantId() {
        return participantId;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }
    //endregion

    //region CONSTRUCTOR
    public ParticipantImageMirrorYEvent(String participantId, boolean mirrorY){
        // A null id is stored as given, since nothing here checks it.
        this.participantId = participantId;
        this.mirrorY = mirrorY;
    }
    //endregion
}
