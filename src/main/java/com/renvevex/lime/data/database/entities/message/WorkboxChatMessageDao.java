/*
 * Declares the read and write operations for chat messages, which are grouped by an int workbox ID
 * and identified by an int message ID or a string UUID. Reads of one workbox's messages and of the
 * minimum message ID come back as Kotlin coroutine Flows. The other reads return a single query
 * entity or string.
 */
package com.renvevex.lime.data.database.entities.message;

import java.util.Date;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface WorkboxChatMessageDao {
    void insertAll(List<WorkboxChatMessageDbEntity> workboxChatMessageEntities);

    void updateAll(List<WorkboxChatMessageDbEntity> workboxChatMessageEntities);

    /**
     * Returns a Flow, so callers collect it from a coroutine rather than getting a list straight
     * back.
     */
    Flow<List<WorkboxChatMessageQueryEntity>> getWorkboxMessages(int workboxId);

    void updateMessageStatus(int messageId, String messageStatus);

    void updateMessagesReceivedStatus(int workboxId, String receivedTime, int sentTime, int toMessageId, int messageId);

    void updateMessagesReadStatus(int workboxId, String readTime, int sentTime, int toMessageId, int messageId);

    WorkboxChatMessageQueryEntity getLastSentSyncedMessage(int workboxId);

    WorkboxChatMessageQueryEntity getOldestSentSyncedMessage(int workboxId);

    WorkboxChatMessageQueryEntity getLastEditedOrDeletedSyncedMessage(int workboxId);

    Flow<Integer> getMinMessageId();

    String getProcedureStateMessageUuid(String procedureId, String procedureState);

    void markMessageDeleted(int messageId, boolean isDeleted);

    void editMessage(int messageId, String content, String newStatus);

    void updateMessageDeliveryStatus(int messageId, String receivedStatus, String readStatus);

    void updateMessageId(int oldId, int newId);

    /**
     * Takes a java.util.Date, while the received and read status updates take their times as a
     * String and an int.
     */
    void updateMessageSentTime(int messageId, Date timestamp);

    WorkboxChatMessageQueryEntity getMessageByUuid(String messageUuid);

    WorkboxChatMessageQueryEntity getMessageById(int messageId);
}
