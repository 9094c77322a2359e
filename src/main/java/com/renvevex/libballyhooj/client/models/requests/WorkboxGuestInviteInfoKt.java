/*
 * Holds two public string constants, "start_procedure" and "join_session", for request code to
 * share.
 */
package com.renvevex.libballyhooj.client.models.requests;

import org.jetbrains.annotations.NotNull;

public final class WorkboxGuestInviteInfoKt {
    @NotNull
    public static final String ACTION_START_PROCEDURE = "start_procedure";
    @NotNull
    public static final String ACTION_JOIN_SESSION = "join_session";
}
