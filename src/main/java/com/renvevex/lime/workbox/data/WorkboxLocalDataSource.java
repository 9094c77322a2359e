/*
 * Declares the on-device store for workboxes, their settings, message drafts, participants and
 * guests. Methods that return Flow give observable streams that emit again as the stored data
 * changes. Methods taking a Continuation and returning Object are Kotlin suspend functions seen
 * from Java; they perform one read or write and resume the continuation with the result. Draft,
 * settings and count updates are all keyed by workbox id.
 */
package com.renvevex.lime.workbox.data;

import com.renvevex.lime.workbox.Guest;
import com.renvevex.lime.workbox.Participant;
import com.renvevex.lime.workbox.Workbox;
import com.renvevex.lime.workbox.WorkboxSettings;

import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkboxLocalDataSource {
    @NotNull
    Flow<Workbox> queryWorkboxById(int workboxId);

    /**
     * One-shot suspend read of a single workbox, unlike the observable queryWorkboxById.
     */
    Object getWorkboxById(int id,
                          @NotNull Continuation<? super Workbox> continuation);

    /**
     * The workspace id is passed alongside the whole list, so every workbox in one call is stored
     * under the same workspace.
     */
    Object insertWorkboxes(@NotNull List<Workbox> workboxes, int workspaceId,
                           @NotNull Continuation<? super Unit> continuation);

    /**
     * Picks one workbox from the given ids by its sync time rather than returning them all.
     */
    Object getOldestSyncedWorkboxFromList(@NotNull List<Integer> workboxIds,
                                          @NotNull Continuation<? super Workbox> continuation);

    @NotNull
    Flow<List<Workbox>> getActiveWorkboxes();

    @NotNull
    Flow<List<Workbox>> getHistoryWorkboxes();

    Object insertWorkbox(@NotNull Workbox workbox,
                         @NotNull Continuation<? super Unit> continuation);

    /**
     * Pairs with getWorkboxMessageDraft; the draft is stored per workbox id.
     */
    Object insertWorkboxMessageDraft(int workboxId, @NotNull String draft,
                                     @NotNull Continuation<? super Unit> continuation);

    Object getWorkboxMessageDraft(int workboxId,
                                  @NotNull Continuation<? super String> continuation);

    @NotNull
    Flow<WorkboxSettings> getWorkboxSettings(int workboxId);

    /**
     * Unlike getWorkboxSettings, this returns the settings directly, without a Flow or
     * continuation.
     */
    @NotNull
    WorkboxSettings getWorkboxSettingsSync(int workboxId);

    Object insertWorkboxSettings(int workboxId, @NotNull WorkboxSettings settings,
                                 @NotNull Continuation<? super Unit> continuation);

    @NotNull
    Flow<List<Participant>> getWorkboxParticipants(int workboxId);

    @NotNull
    Flow<List<Guest>> getWorkboxGuests(int workboxId);

    Object updateWorkboxProceduresCount(int workboxId, int proceduresCount,
                                        @NotNull Continuation<? super Unit> continuation);

    Object updateLastActiveTime(int workboxId, @NotNull Date lastActiveTime,
                                @NotNull Continuation<? super Unit> continuation);

    Object updateWorkboxUnreadMessagesCount(int workboxId, int unreadMessagesCount,
                                            @NotNull Continuation<? super Unit> continuation);

    /**
     * Stores lastReadMessageId, the new last-read id, on the current user's participant or guest
     * row of the workbox.
     */
    Object updateLastReadMessageId(int workboxId, int participantId, int lastReadMessageId,
                                   @NotNull Continuation<? super Unit> continuation);

    Object deleteWorkboxById(int workboxId,
                             @NotNull Continuation<? super Unit> continuation);

    /**
     * A single stream of unread messages that takes no workbox id.
     */
    @NotNull
    Flow<Integer> getUnreadMessageCount();

    /**
     * Suspend call that takes no workbox id, unlike the other write methods.
     */
    Object clearData(@NotNull Continuation<? super Unit> continuation);
}
