/*
 * Holds one access grant: an id, a token, a permission list and a session type.
 */
package com.renvevex.libballyhooj.gss.models;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Access {
    public @Getter @Setter String id;
    public @Getter @Setter List<String> permissions;
    public @Getter @Setter SessionType sessionType;
    public @Getter @Setter String token;
    public @Getter @Setter String participantId;

    public Access(String kind, String token, List<String> permissions, SessionType sessionType, String id) {
        this.id = id;
        this.token = token;
        this.permissions = permissions;
        this.sessionType = sessionType;
        // participantId starts as a copy of id, and the two can differ later through their
        // separate setters.
        this.participantId = id;
    }
}
