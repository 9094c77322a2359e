/*
 * Turns a chat messages row into a typed chat message in two calls. mapCursorToQBChatMessage
 * copies four columns into an FBChatMessage; mapQbTOAbs then asks messageClassOf for the class of
 * the given type and parses the body with sGson into it. The read flag, last-modified time and
 * send status are not read here but come in as arguments from the subclass.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.database.Cursor;

import com.talsatra.common.chat.entities.FBChatMessage;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AudioChatMessage;
import com.talsatra.common.quickBlox.messages.DocumentChatMessage;
import com.talsatra.common.quickBlox.messages.PdfChatMessage;
import com.talsatra.common.quickBlox.messages.QRChatMessage;
import com.talsatra.common.quickBlox.messages.TextChatMessage;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.quickBlox.messages.ticket_procedure.ProcedureStateChatMessage;

/**
 * Reads a chat messages row: the stored message JSON (the body) becomes the message of its type.
 */
public abstract class BaseMessageMapper<From, To> extends DbEntityMapper<From, To> {

    protected FBChatMessage mapCursorToQBChatMessage(Cursor cursor) {
        FBChatMessage message = new FBChatMessage();
        message.setId(getStringColumn(cursor, ChatMessagesTable.COLUMN_QB_MESSAGE_ID));
        message.setAssociatedRoomId(getStringColumn(cursor, ChatMessagesTable.COLUMN_QB_DIALOG_ID));
        message.setBody(getStringColumn(cursor, ChatMessagesTable.COLUMN_BODY));
        message.setIndex(getLongColumn(cursor, ChatMessagesTable.COLUMN_MESSAGE_INDEX));
        return message;
    }

    /**
     * The message of the given type from the row's body; null for a type stored without a
     * message class.
     */
    protected AbsChatMessage mapQbTOAbs(FBChatMessage qbChatMessage, AbsChatMessage.MessageType type, boolean isRead,
                                        long lastModified, AbsChatMessage.MessageSendStatus sendStatus) {
        Class<? extends AbsChatMessage> messageClass = messageClassOf(type);
        // Returns before parsing when the type has no class or the row has no body.
        if (messageClass == null || qbChatMessage.getBody() == null) {
            return null;
        }
        // Nothing is caught here, so a parse exception reaches the caller.
        AbsChatMessage message = sGson.fromJson(qbChatMessage.getBody(), messageClass);
        if (message == null) {
            return null;
        }
        // The id inside the body wins; the row's id is used only when the body had none, e.g. a
        // body without an id and a row id "m1" give a message with id "m1".
        if (message.getMessageQBId() == null) {
            message.setMessageQBId(qbChatMessage.getId());
        }
        // Set on every parsed message, overriding any values the body held, so the arguments
        // decide read state, time and send status.
        message.setRead(isRead);
        message.setLastModified(lastModified);
        message.setMessageSendStatus(sendStatus);
        return message;
    }

    /**
     * Several types share a class: Image, HQImage and Diagram all parse as ImageChatMessage. A
     * null type returns before the switch, which would otherwise throw NullPointerException.
     */
    private static Class<? extends AbsChatMessage> messageClassOf(AbsChatMessage.MessageType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case Text:
                return TextChatMessage.class;
            case Image:
            case HQImage:
            case Diagram:
                return ImageChatMessage.class;
            case Video:
                return VideoChatMessage.class;
            case AUDIO:
                return AudioChatMessage.class;
            case DOCUMENT:
                return DocumentChatMessage.class;
            case PDF:
                return PdfChatMessage.class;
            case QR:
                return QRChatMessage.class;
            case ProcedureState:
                return ProcedureStateChatMessage.class;
            case TicketClosed:
            case TicketOpenedInOfflineMode:
                return com.talsatra.common.quickBlox.messages.system.BasicTicketActionSystemChatMessage.class;
            // Any other type, including constants added to the enum later, gets null, and
            // mapQbTOAbs then returns null too.
            default:
                return null;
        }
    }
}
