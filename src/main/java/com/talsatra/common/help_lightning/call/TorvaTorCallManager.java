/*
 * Starts a call on a ticket for a session and callee, passing two boolean flags through, and
 * builds the dialog shown after a call for a record id.
 */
package com.talsatra.common.help_lightning.call;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.renvevex.libballyhooj.client.models.GaldrSession;

import org.jetbrains.annotations.NotNull;

public interface TorvaTorCallManager {
    void makeCall(@NotNull Context context, int ticketId, @NotNull GaldrSession session, @NotNull CalleeInfo calleeInfo, boolean originalConnected, boolean cameraOff);
    @NotNull
    DialogFragment createPostCallDialog(@NotNull String recordId);
}
