package com.renvevex.lime.hlsdk.client.workbox;

import androidx.lifecycle.LiveData;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest;
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest;
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo;

import java.util.List;
import java.util.Map;

import org.jdeferred2.Promise;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Workbox operations layered on getWorkboxById from the base interface. Workboxes are addressed
 * here by a GUID string, while getWorkboxById takes an int.
 */
public interface HLWorkboxClient extends HLWorkboxClientBase {
    // get workbox info
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxesInfo(@NotNull String guids);

    // add procedure to workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> addProcedureToWorkbox(@NotNull AddProcedureToWorkboxRequest dto);

    /**
     * Takes the workbox GUID, not the numeric ID that getWorkboxById takes.
     */
    @NotNull Promise<Map<String, Object>, Throwable, ?> closeWorkbox(@NotNull String guid);

    /**
     * participants is a non-null int array, matching the int user IDs that addWorkboxParticipant
     * takes.
     */
    @NotNull Promise<Map<String, Object>, Throwable, ?> createWorkbox(@NotNull int[] participants, @NotNull String title);

    /**
     * Observers can react to workspace changes through this LiveData. getWorkspaceId gives a plain
     * int snapshot instead.
     */
    @NotNull LiveData<Integer> getCurrentWorkspaceId();

    // Get active call for workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxActiveCall(@NotNull String guid);

    // get workbox by call
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxByCallId(@NotNull String callId);

    // get workbox by token
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxByToken(@NotNull String token);

    // get workbox by URL
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxFromInviteLink(@NotNull String url);

    // get multiple workbox by pagination
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxListPaginated(int direction, @Nullable Object limit);

    // Get the current message state
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxReceiptStatus(@NotNull String guid);

    // Add user into participants list
    @NotNull Promise<Map<String, Object>, Throwable, ?> addWorkboxParticipant(@NotNull String guid, int userId);

    // Invite guest user into workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> inviteWorkboxGuest(@NotNull String guid, @NotNull WorkboxGuestInviteInfo dto);

    // Remove guest user from workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> removeWorkboxGuest(@NotNull String workboxId, @NotNull String guestId);

    // Remove user from participants list
    @NotNull Promise<Map<String, Object>, Throwable, ?> removeWorkboxParticipant(@NotNull String guid, int userId);

    /**
     * Takes the workbox GUID, as closeWorkbox does.
     */
    @NotNull Promise<Map<String, Object>, Throwable, ?> reopenWorkbox(@NotNull String guid);

    // Resent guest user invitation to workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> resendWorkboxGuestInvite(@NotNull String workboxId, @NotNull String guestId, @NotNull String inviteId);

    // set last read message ID (after reading)
    @NotNull Promise<Boolean, Throwable, ?> setWorkboxLastReadMessage(@NotNull String guid, int messageId);

    // set workbox title
    @NotNull Promise<Map<String, Object>, Throwable, ?> setWorkboxTitle(@NotNull String guid, @NotNull String title);

    // update custom fields
    @NotNull Promise<Map<String, Object>, Throwable, ?> updateCustomFields(@NotNull String guid, @NotNull List<Map<String, Object>> data);

    // update procedure state
    @NotNull Promise<Map<String, Object>, Throwable, ?> updateProcedureState(@NotNull UpdateProcedureStateRequest dto);

    // get workbox session for galdr
    @NotNull Promise<GaldrSession, Throwable, ?> workboxCreateSession(@NotNull String guid);

    /**
     * A plain int read with no change notification. Use getCurrentWorkspaceId to observe changes.
     */
    int getWorkspaceId();

    /**
     * Declared non-null, so callers need no null check.
     */
    @NotNull String getCurrentUserName();

    /**
     * Returned as a primitive int, so it can never be null.
     */
    int getCurrentUserId();
}
