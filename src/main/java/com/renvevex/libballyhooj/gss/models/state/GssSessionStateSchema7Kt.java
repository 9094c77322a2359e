package com.renvevex.libballyhooj.gss.models.state;

/** The version of the schema model being used with the Gss session state */
public final class GssSessionStateSchema7Kt {
    /**
     * Schema version 7 of the Gss session state model.
     */
    public static final int schemaVersion = 7;
}
