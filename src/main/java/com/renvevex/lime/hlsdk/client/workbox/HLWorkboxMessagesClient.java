/*
 * Declares asynchronous message operations on a workbox, on top of the lookup by ID inherited from
 * HLWorkboxClientBase. Workboxes are addressed by string ID and messages by int ID. Calls on a
 * single message (send, edit, delete, fetch) and the paginated listing resolve to a string-keyed
 * map. The history, update-since and receipt-status queries resolve to an Object array instead.
 * getCurrentUserAsContact is the only member that returns directly rather than through a Promise.
 */
package com.renvevex.lime.hlsdk.client.workbox;

import com.renvevex.libballyhooj.client.models.BriefContact;

import java.util.Date;
import java.util.Map;

import org.jdeferred2.Promise;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HLWorkboxMessagesClient extends HLWorkboxClientBase {
    // delete workbox message
    @NotNull Promise<Map<String, Object>, Throwable, ?> deleteWorkboxMessage(@NotNull String workboxId, int messageId);

    /**
     * Takes the same workbox and message IDs as deleteWorkboxMessage, plus the new content string.
     */
    @NotNull Promise<Map<String, Object>, Throwable, ?> editWorkboxMessage(@NotNull String workboxId, int messageId, @NotNull String content);

    /**
     * Paging takes an int direction and an untyped, nullable limit.
     * getWorkboxMessageHistoryByDirection instead takes the direction as a string, plus a starting
     * message ID and an int count.
     */
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxMessagesPaginated(@NotNull String workboxId, int direction,
            @Nullable Object limit);

    // Send chat message by workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> sendWorkboxMessage(@NotNull String workboxId, @NotNull String clientId,
            @NotNull String message, @NotNull String contentType, @NotNull Date messageDate, int messageId, @NotNull String metadata,
            boolean encrypt);

    // Get message by workbox
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxMessageById(@NotNull String workboxId, int messageId);

    // Get message by workbox
    @NotNull Promise<Object[], Throwable, ?> getWorkboxMessageHistoryByDirection(@NotNull String workboxId, int fromMessageId,
            @NotNull String direction, int limitCount);

    // Get message by workbox
    @NotNull Promise<Object[], Throwable, ?> getWorkboxMessageRecentHistory(@NotNull String workboxId, int limitCount);

    // Get message by workbox
    @NotNull Promise<Object[], Throwable, ?> getWorkboxMessageUpdateSince(@NotNull String workboxId, @NotNull Date messageDate,
            int limitCount);

    // Get the current message state
    @NotNull Promise<Object[], Throwable, ?> getWorkboxMessageReceiptStatus(@NotNull String workboxId, int messageId);

    // get current user as a contact
    @NotNull BriefContact getCurrentUserAsContact();
}
