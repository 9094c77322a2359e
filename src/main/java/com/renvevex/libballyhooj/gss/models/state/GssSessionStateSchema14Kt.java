package com.renvevex.libballyhooj.gss.models.state;

/** The version of the schema model being used with the Gss session state */
public final class GssSessionStateSchema14Kt {
    /**
     * Schema version 14 of the Gss session state model.
     */
    public static final int schemaVersion = 14;
}
