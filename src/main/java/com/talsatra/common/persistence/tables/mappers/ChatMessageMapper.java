/*
 * Maps chat messages to and from rows of the chat messages table, writing from ChatMsgMetaData and
 * reading back as AbsChatMessage. The full write fills every column. Three narrow builders each
 * fill one column, for updates that must leave the rest of the row alone. Reading goes through the
 * inherited mapCursorToQBChatMessage and mapQbTOAbs helpers, with the read, deleted, modified,
 * type and send-status columns passed in beside the stored body.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.chat.entities.FBChatMessage;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;

import org.jetbrains.annotations.NotNull;

public class ChatMessageMapper extends BaseMessageMapper<ChatMsgMetaData, AbsChatMessage> {

    @Override
    public ContentValues getContentValues(@NotNull ChatMsgMetaData chatMsgMetaData) {
        ContentValues cv = new ContentValues();
        putString(cv, ChatMessagesTable.COLUMN_QB_MESSAGE_ID, chatMsgMetaData.getQbMessageId());
        putString(cv, ChatMessagesTable.COLUMN_QB_DIALOG_ID, chatMsgMetaData.getQbDialogId());
        putObject(cv, ChatMessagesTable.COLUMN_BODY, chatMsgMetaData.getAbsChatMessage());
        // Type and send status are kept in their own columns as well as inside the body;
        // createEntity reads these columns and passes them to mapQbTOAbs.
        putEnum(cv, ChatMessagesTable.COLUMN_TYPE, chatMsgMetaData.getAbsChatMessage().getMessageType());
        putEnum(cv, ChatMessagesTable.COLUMN_SEND_STATUS, chatMsgMetaData.getAbsChatMessage().getMessageSendStatus());
        putBoolean(cv, ChatMessagesTable.COLUMN_IS_READ, chatMsgMetaData.isRead());
        // The modified time is the moment of writing, not a value taken from the entity, so every
        // full write updates it.
        putLong(cv, ChatMessagesTable.COLUMN_LAST_MODIFIED, System.currentTimeMillis());
        putBoolean(cv, ChatMessagesTable.COLUMN_IS_DELETED, chatMsgMetaData.isDeleted());
        putLong(cv, ChatMessagesTable.COLUMN_MESSAGE_INDEX, chatMsgMetaData.getMessageIndex());
        putBoolean(cv, ChatMessagesTable.COLUMN_IS_COPY, chatMsgMetaData.isCopyRequest());

        return cv;
    }

    /**
     * Holds only the body column, so an update built from it replaces the message body and leaves
     * status, flags and index untouched.
     */
    public ContentValues getMessageBodyContentValues(AbsChatMessage chatMessage) {
        ContentValues cv = new ContentValues();
        putObject(cv, ChatMessagesTable.COLUMN_BODY, chatMessage);
        return cv;
    }

    public ContentValues getMessageDialogIdContentValues(String dialogId) {
        ContentValues cv = new ContentValues();
        putString(cv, ChatMessagesTable.COLUMN_QB_DIALOG_ID, dialogId);
        return cv;
    }

    public ContentValues getSendStatusContentValues(AbsChatMessage.MessageSendStatus status) {
        ContentValues cv = new ContentValues();
        putEnum(cv, ChatMessagesTable.COLUMN_SEND_STATUS, status);
        return cv;
    }

    @Override
    public AbsChatMessage createEntity(Cursor cursor) {
        FBChatMessage qbChatMessage = mapCursorToQBChatMessage(cursor);
        boolean isRead = getBooleanColumn(cursor, ChatMessagesTable.COLUMN_IS_READ);
        boolean isDeleted = getBooleanColumn(cursor, ChatMessagesTable.COLUMN_IS_DELETED);
        long lastModifies = getLongColumn(cursor, ChatMessagesTable.COLUMN_LAST_MODIFIED);
        AbsChatMessage.MessageType type = getEnumColumn(cursor, ChatMessagesTable.COLUMN_TYPE, AbsChatMessage.MessageType.class);
        AbsChatMessage.MessageSendStatus sendStatus = getEnumColumn(cursor, ChatMessagesTable.COLUMN_SEND_STATUS, AbsChatMessage.MessageSendStatus.class);

        // A null result is returned as it is; otherwise the deleted flag, which mapQbTOAbs does
        // not take, is set on the rebuilt message afterwards.
        AbsChatMessage absChatMessage = mapQbTOAbs(qbChatMessage, type, isRead, lastModifies, sendStatus);
        if (absChatMessage != null) {
            absChatMessage.markAsDeleted(isDeleted);
        }

        return absChatMessage;
    }

}
