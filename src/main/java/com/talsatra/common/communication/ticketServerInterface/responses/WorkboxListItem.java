/*
 * Describes what the workbox list reads from each entry: id, non-null title, optional description,
 * timestamps, reopen and unread state, and the request or memo kind.
 */
package com.talsatra.common.communication.ticketServerInterface.responses;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Common interface for items shown in the workbox list. */
public interface WorkboxListItem {

    int getItemId();

    @NotNull
    String getTitle();

    @Nullable
    String getDescription();

    long getCreationTime();

    long getLastActiveAt();

    boolean getCanBeReopened();

    int getUnreadMessagesCount();

    boolean isIncomingRequest();

    boolean isOutgoingRequest();

    boolean isMemo();

}
