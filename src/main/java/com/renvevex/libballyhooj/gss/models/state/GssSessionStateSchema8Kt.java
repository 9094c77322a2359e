package com.renvevex.libballyhooj.gss.models.state;

/**
 * The version of the schema model being used with the Gss session state.
 */
public final class GssSessionStateSchema8Kt {
    /**
     * Schema version 8; the legacy schema version is kept separately as 16.
     */
    public static final int schemaVersion = 8;
    public static final int legacySchemaVersion = 16;
}
