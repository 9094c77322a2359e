/*
 * Immutable event pairing a participant id with an X-mirror flag; both fields are final and set
 * only by the constructor.
 */
package com.renvevex.lime.hlsdk.models.renderer.events;

public class ParticipantImageMirrorXEvent {
    //region Data Members
    public final String participantId;
    public final boolean mirrorX;

    //endregion

    //region Accessors

    public String getParticipantId() {
        return participantId;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }
    //endregion

    //region CONSTRUCTOR
    public ParticipantImageMirrorXEvent(String participantId, boolean mirrorX){
        // A null id is stored as given, since nothing here checks it.
        this.participantId = participantId;
        this.mirrorX = mirrorX;
    }
    //endregion
}
