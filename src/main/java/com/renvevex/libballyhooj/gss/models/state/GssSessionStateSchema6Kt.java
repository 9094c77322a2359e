package com.renvevex.libballyhooj.gss.models.state;

/** The version of the schema model being used with the Gss session state */
public final class GssSessionStateSchema6Kt {
    /**
     * Schema version 6 of the Gss session state model.
     */
    public static final int schemaVersion = 6;
}
