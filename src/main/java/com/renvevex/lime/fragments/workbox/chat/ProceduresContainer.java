/*
 * Callback for requesting navigation to a procedure by identifier.
 */
package com.renvevex.lime.fragments.workbox.chat;

import org.jetbrains.annotations.NotNull;

public interface ProceduresContainer {
    void onNavigateToProcedureRequested(@NotNull String procedureId);
}
