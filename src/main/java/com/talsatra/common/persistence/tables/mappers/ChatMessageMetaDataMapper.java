/*
 * Reads chat message rows into ChatMsgMetaData, which wraps the rebuilt AbsChatMessage with its
 * room id, message id, read flag and message index. It uses the same inherited cursor helpers as
 * the message mapper. It then adds the deleted flag and, for attachments not yet sent, a
 * copy-request flag.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.chat.entities.FBChatMessage;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.utils.s3uploader.FileUtils;

import org.jetbrains.annotations.NotNull;

public class ChatMessageMetaDataMapper extends BaseMessageMapper<ChatMsgMetaData, ChatMsgMetaData> {

    @Override
    public ContentValues getContentValues(@NotNull ChatMsgMetaData chatMsgMetaData) {
        return null;
    }

    @Override
    public ChatMsgMetaData createEntity(Cursor cursor) {
        FBChatMessage qbChatMessage = mapCursorToQBChatMessage(cursor);
        boolean isRead = getBooleanColumn(cursor, ChatMessagesTable.COLUMN_IS_READ);
        boolean isDeleted = getBooleanColumn(cursor, ChatMessagesTable.COLUMN_IS_DELETED);
        long lastModifies = getLongColumn(cursor, ChatMessagesTable.COLUMN_LAST_MODIFIED);
        long messageIndex = getLongColumn(cursor, ChatMessagesTable.COLUMN_MESSAGE_INDEX);
        AbsChatMessage.MessageSendStatus sendStatus = getEnumColumn(cursor, ChatMessagesTable.COLUMN_SEND_STATUS, AbsChatMessage.MessageSendStatus.class);
        AbsChatMessage.MessageType type = getEnumColumn(cursor, ChatMessagesTable.COLUMN_TYPE, AbsChatMessage.MessageType.class);

        AbsChatMessage absChatMessage = mapQbTOAbs(qbChatMessage, type, isRead, lastModifies, sendStatus);
        // The room id comes from the parsed body and the message id from the rebuilt message, not
        // from the dialog and message id columns.
        ChatMsgMetaData newMetaData = new ChatMsgMetaData(absChatMessage, qbChatMessage.getAssociatedRoomId(), absChatMessage.getMessageQBId(), isRead, messageIndex);
        newMetaData.markAsDeleted(isDeleted);
        // The copy flag is set only for attachment messages whose send status is anything other
        // than SentSuccessfully; for all other rows setCopyRequest is not called.
        if (sendStatus != AbsChatMessage.MessageSendStatus.SentSuccessfully && absChatMessage instanceof AttachmentChatMessage) {
            TableColumn copyColumn = ChatMessagesTable.COLUMN_IS_COPY;
            // Checking for null first keeps a value that was never stored from being read as a
            // stored boolean.
            boolean isCopyColumnNull = isNullColumn(cursor, copyColumn);
            if (isCopyColumnNull) {
                // Older rows have no copy flag; derive it from whether the attachment is a URL
                newMetaData.setCopyRequest(FileUtils.isUrl(((AttachmentChatMessage) absChatMessage).getAttachmentUrl()));
            } else {
                boolean isCopy = getBooleanColumn(cursor, copyColumn);
                newMetaData.setCopyRequest(isCopy);
            }
        }
        return newMetaData;
    }
}
