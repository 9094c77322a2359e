/*
 * Session info: whether the session is active, and its participants keyed by string.
 */
package com.renvevex.libballyhooj.gss.models;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class GssInfo {

    public  @Getter
    boolean active;
    public @Getter
    HashMap<String, StateParticipant> participants;

    public GssInfo(boolean active, Map<String, StateParticipant> participants) {
        this.active = active;
        // A HashMap is kept as given, and any other Map is copied into a new HashMap to fit the
        // field type; a null map throws NullPointerException in that copy.
        this.participants = (participants instanceof HashMap) ?
                (HashMap<String, StateParticipant>)participants :
                new HashMap<>(participants);
    }

}
