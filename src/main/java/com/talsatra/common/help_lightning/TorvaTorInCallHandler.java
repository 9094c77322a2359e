/*
 * Callback for a knowledge item chosen during a call, given its Uri, type and optional document
 * id.
 */
package com.talsatra.common.help_lightning;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TorvaTorInCallHandler {
    void onKnowledgeSelected(@NotNull Uri uri, @NotNull String type, @Nullable String docId);
}
