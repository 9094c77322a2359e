/*
 * Immutable bundle, of the type GssClientDelegate.gssSessionReady receives, that holds the OpenTok
 * session id and token, a schema number, the session state, and that state's revision.
 */
package com.renvevex.libballyhooj.gss.models;

import com.renvevex.libballyhooj.gss.models.state.GssSessionState;

public class GssSessionReadyInfo {

    public final String openTokSessionId;
    public final String openTokToken;
    public final Integer schema;
    public final GssSessionState state;
    public final Integer revision;

    /**
     * jsonSchema is stored as schema and gssSessionState as state, so the getter names differ from
     * the parameter names.
     */
    public GssSessionReadyInfo(String openTokSessionId, String openTokToken, Integer jsonSchema,
                               GssSessionState gssSessionState, Integer revision) {
        this.openTokSessionId = openTokSessionId;
        this.openTokToken = openTokToken;
        this.schema = jsonSchema;
        this.state = gssSessionState;
        this.revision = revision;
    }

    public String getOpenTokSessionId() {
        return openTokSessionId;
    }

    public String getOpenTokToken() {
        return openTokToken;
    }

    public Integer getRevision() {
        return revision;
    }

    public Integer getSchema() {
        return schema;
    }

    public GssSessionState getState() {
        return state;
    }
}
