/*
 * Reports whether the user is an instant user and gives a non-null login link.
 */
package com.renvevex.lime.controllers.contracts;

import org.jetbrains.annotations.NotNull;

public interface InstantUserHandler {
    boolean isInstantUser();

    @NotNull
    String getLoginLink();
}
