package com.renvevex.libballyhooj.gss.models.state;

/** The version of the schema model being used with the Gss session state */
public final class GssSessionStateSchema4Kt {
    /**
     * Schema version 4 of the Gss session state model.
     */
    public static final int schemaVersion = 4;
}
