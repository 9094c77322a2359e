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
    @Nullable
    Object getWorkboxesInfo(@NotNull String userToken,
                            @NotNull Continuation<? super WorkboxesInfo> continuation);

    @Nullable
    Object getWorkboxReceiptStatus(int messageId, @NotNull Continuation<? super WorkboxReceiptStatus> continuation);

    @Nullable
    Object getWorkboxById(int id, @NotNull Continuation<? super Workbox> continuation);

    @Nullable
    Object getWorkboxByToken(@NotNull String token, @NotNull Continuation<? super Workbox> continuation);

    /**
     * The page number and the cursor are both sent. The cursor is an untyped Object and may be
     * null.
     */
    @Nullable
    Object getWorkboxListPaginated(int currentPage, @Nullable
                                   Object nextCursor,
                                   @NotNull
                                   Continuation<? super ItemsListPage> continuation);

    @Nullable
    Object getWorkboxActiveCall(int workboxId,
                                @NotNull Continuation<? super SessionAuth> continuation);

    @Nullable
    Object workboxCreateSession(int workboxId, @NotNull Continuation<? super GaldrSession> continuation);

    @Nullable
    Object getWorkboxByCallId(@NotNull String callId,
                              @NotNull Continuation<? super WorkboxCallInfo> continuation);

    @Nullable
    Object getWorkboxFromInviteLink(@NotNull String inviteLink,
                                    @NotNull Continuation<? super Workbox> continuation);

    /**
     * The status is passed as a raw int with no check against Status, so callers must supply a
     * value the receiver accepts.
     */
    @Nullable
    Object updateProcedureState(int id, @NotNull String procedureId, int status,
                                @NotNull String notes, long dueDate,
                                @NotNull Continuation<? super Workbox> continuation);

    /**
     * Every argument is required. Strings are non-null, so an absent value has to be sent as a
     * string, not as null.
     */
    @Nullable
    Object addProcedureToWorkbox(int workboxId, int blueprintId, int instructionId,
                                 @NotNull String notes,
                                 @NotNull
                                 String title, @NotNull String description,
                                 long dueDate, boolean notify, int ownerId,
                                 @NotNull
                                 Continuation<? super Workbox> continuation);

    @Nullable
    Object updateCustomFields(int workboxId, @NotNull
                              List<? extends BaseCustomFieldValue<?>> fields,
                              @NotNull
                              Continuation<? super Workbox> continuation);

    @Nullable
    Object setWorkboxTitle(int workboxId, @NotNull String title,
                           @NotNull Continuation<? super Workbox> continuation);

    /**
     * Completes with a Boolean, unlike the other mutating calls here, which complete with a
     * Workbox.
     */
    @Nullable
    Object setWorkboxLastReadMessage(int workboxId, int messageId,
                                     @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object reopenWorkbox(int workboxId,
                         @NotNull Continuation<? super Workbox> continuation);

    @Nullable
    Object closeWorkbox(int workboxId,
                        @NotNull Continuation<? super Workbox> continuation);

    @Nullable
    Object addWorkboxParticipant(int workboxId, int employeeId,
                                 @NotNull Continuation<? super Workbox> continuation);

    @Nullable
    Object removeWorkboxParticipant(int workboxId, int employeeId,
                                    @NotNull Continuation<? super Workbox> continuation);

    /**
     * employeeIds must not be null. The annotation does not rule out an empty array.
     */
    @Nullable
    Object createWorkbox(@NotNull int[] employeeIds, @NotNull String title,
                         @NotNull Continuation<? super Workbox> continuation);

    @Nullable
    Object inviteWorkboxGuest(int workboxId, @NotNull WorkboxGuestInviteInfo inviteInfo,
                              @NotNull Continuation<? super Workbox> continuation);

    /**
     * A guest is identified by phone number alone here.
     */
    @Nullable
    Object removeWorkboxGuest(int workboxId, @NotNull String phoneNumber,
                              @NotNull Continuation<? super Workbox> continuation);

    /**
     * Resending needs the country code as well as the phone number.
     */
    @Nullable
    Object resendWorkboxGuestInvite(int workboxId, @NotNull String phoneNumber,
                                    @NotNull String countryCode,
                                    @NotNull Continuation<? super Workbox> continuation);
}
