/*
 * Declares the remote calls for workboxes: fetching them by id, token, call id or invite link,
 * paged listing, call sessions, and changes to procedures, custom fields, title, participants and
 * guests. Each method is a Kotlin suspend function seen from Java, taking a Continuation and
 * returning Object. Most mutating calls resume with a Workbox, and setWorkboxLastReadMessage is
 * the only one that resumes with a Boolean instead.
 */
package com.renvevex.lime.workbox.data;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.SessionAuth;
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo;
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue;
import com.renvevex.lime.workbox.Workbox;
import com.renvevex.lime.workbox.WorkboxReceiptStatus;
import com.renvevex.lime.workbox.WorkboxesInfo;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkboxNetworkDataSource {
    /**
     * Resumes with a WorkboxesInfo for the given user token rather than with a list of workboxes.
     */
    Object getWorkboxesInfo(@NotNull String userToken,
                            @NotNull Continuation<? super WorkboxesInfo> continuation);

    Object getWorkboxReceiptStatus(int workboxId, @NotNull Continuation<? super WorkboxReceiptStatus> continuation);

    /**
     * Remote counterpart of the local getWorkboxById; both take an int id and resume with a
     * Workbox.
     */
    Object getWorkboxById(int id, @NotNull Continuation<? super Workbox> continuation);

    Object getWorkboxByToken(@NotNull String token, @NotNull Continuation<? super Workbox> continuation);

    /**
     * currentPage and a nullable, untyped nextCursor both select the page; the resulting
     * ItemsListPage carries the items for that request.
     */
    Object getWorkboxListPaginated(int currentPage, @Nullable
                                   Object nextCursor,
                                   @NotNull
                                   Continuation<? super ItemsListPage> continuation);

    /**
     * Resumes with a SessionAuth for the workbox's active call, unlike workboxCreateSession, which
     * resumes with a GaldrSession.
     */
    Object getWorkboxActiveCall(int workboxId,
                                @NotNull Continuation<? super SessionAuth> continuation);

    Object workboxCreateSession(int workboxId, @NotNull Continuation<? super GaldrSession> continuation);

    /**
     * Looks a workbox up by a string call id and resumes with WorkboxCallInfo rather than a plain
     * Workbox.
     */
    Object getWorkboxByCallId(@NotNull String callId,
                              @NotNull Continuation<? super WorkboxCallInfo> continuation);

    Object getWorkboxFromInviteLink(@NotNull String inviteLink,
                                    @NotNull Continuation<? super Workbox> continuation);

    /**
     * The state is passed as a raw string with no check against Status, so callers must supply a
     * value the receiver accepts.
     */
    Object updateProcedureState(int workboxId, @NotNull String taskUuid, int taskId,
                                @NotNull String state, long actionTime,
                                @NotNull Continuation<? super Workbox> continuation);

    /**
     * Besides procedure id and version, the caller supplies the initial state, a task uuid, a
     * values url, an action time, an offline flag and an owner id.
     */
    Object addProcedureToWorkbox(int workboxId, int procedureId, int procedureVersion,
                                 @NotNull String state,
                                 @NotNull
                                 String taskUuid, @NotNull String valuesUrl,
                                 long actionTime, boolean saveOffline, int ownerId,
                                 @NotNull
                                 Continuation<? super Workbox> continuation);

    /**
     * Accepts any list of BaseCustomFieldValue subtypes and resumes with the resulting Workbox.
     */
    Object updateCustomFields(int workboxId, @NotNull
                              List<? extends BaseCustomFieldValue<?>> fields,
                              @NotNull
                              Continuation<? super Workbox> continuation);

    Object setWorkboxTitle(int workboxId, @NotNull String title,
                           @NotNull Continuation<? super Workbox> continuation);

    /**
     * The only mutating call here that resumes with a Boolean rather than a Workbox.
     */
    Object setWorkboxLastReadMessage(int workboxId, int messageId,
                                     @NotNull Continuation<? super Boolean> continuation);

    /**
     * Counterpart of closeWorkbox; both take only the workbox id.
     */
    Object reopenWorkbox(int workboxId,
                         @NotNull Continuation<? super Workbox> continuation);

    Object closeWorkbox(int workboxId,
                        @NotNull Continuation<? super Workbox> continuation);

    /**
     * Participants are addressed by employee id in both add and remove.
     */
    Object addWorkboxParticipant(int workboxId, int employeeId,
                                 @NotNull Continuation<? super Workbox> continuation);

    Object removeWorkboxParticipant(int workboxId, int employeeId,
                                    @NotNull Continuation<? super Workbox> continuation);

    /**
     * The first call here that creates a workbox, taking an array of employee ids and a title,
     * with no workbox id.
     */
    Object createWorkbox(@NotNull int[] employeeIds, @NotNull String title,
                         @NotNull Continuation<? super Workbox> continuation);

    /**
     * Guest invitations take a WorkboxGuestInviteInfo request object rather than separate fields.
     */
    Object inviteWorkboxGuest(int workboxId, @NotNull WorkboxGuestInviteInfo inviteInfo,
                              @NotNull Continuation<? super Workbox> continuation);

    /**
     * A guest is identified by guest token alone here.
     */
    Object removeWorkboxGuest(int workboxId, @NotNull String guestToken,
                              @NotNull Continuation<? super Workbox> continuation);

    /**
     * Resending needs the action as well as the guest token.
     */
    Object resendWorkboxGuestInvite(int workboxId, @NotNull String guestToken,
                                    @NotNull String action,
                                    @NotNull Continuation<? super Workbox> continuation);
}
