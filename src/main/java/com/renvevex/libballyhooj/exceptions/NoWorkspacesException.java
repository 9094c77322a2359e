/*
 * Checked exception for the case of no workspaces; it keeps its possibly null message in its own
 * field and returns that from getMessage.
 */
package com.renvevex.libballyhooj.exceptions;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown when no workspaces are found.
 */
public final class NoWorkspacesException extends Exception {

    @Nullable
    public final String message;

    public NoWorkspacesException(@Nullable String message) {
        super(message);
        this.message = message;
    }

    @Nullable
    @Override
    public String getMessage() {
        return this.message;
    }
}
