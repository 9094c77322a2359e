/*
 * Stores pending image-message send requests in their own table and rebuilds them from it. A row
 * holds the message id, image path, annotation path and copy flag, and reading passes these four
 * values straight to the ImageChatMessageSendRequest constructor.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.ImageChatMessagesRequestsTable;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessageSendRequest;

import org.jetbrains.annotations.NotNull;

public class ImageChatMessageRequestMapper extends DbEntityMapper<ImageChatMessageSendRequest, ImageChatMessageSendRequest> {

    @Override
    public ImageChatMessageSendRequest createEntity(Cursor cursor) {
        String mediaPath = getStringColumn(cursor, ImageChatMessagesRequestsTable.COLUMN_IMAGE_PATH);
        // This column holds whatever getAnnotationsPath returned on write; here it is passed to
        // the constructor in the annotations argument.
        String annotationsJson = getStringColumn(cursor, ImageChatMessagesRequestsTable.COLUMN_ANNOTATION_PATH);
        String messageId = getStringColumn(cursor, ImageChatMessagesRequestsTable.COLUMN_QB_MESSAGE_ID);
        boolean isCopy = getBooleanColumn(cursor, ImageChatMessagesRequestsTable.COLUMN_IS_COPY);

        return new ImageChatMessageSendRequest(mediaPath, annotationsJson, messageId, isCopy);
    }

    @Override
    public ContentValues getContentValues(@NotNull ImageChatMessageSendRequest imageChatMessageSendRequest) {
        ContentValues cv = new ContentValues();
        // The message id comes from the request's pending image message, so that message must be
        // non-null when writing; createEntity gets back only the id string, not the message.
        putString(cv, ImageChatMessagesRequestsTable.COLUMN_QB_MESSAGE_ID, imageChatMessageSendRequest.getPendingImageMessage().getMessageQBId());
        putString(cv, ImageChatMessagesRequestsTable.COLUMN_IMAGE_PATH, imageChatMessageSendRequest.getMediaPath());
        putString(cv, ImageChatMessagesRequestsTable.COLUMN_ANNOTATION_PATH, imageChatMessageSendRequest.getAnnotationsPath());
        putBoolean(cv, ImageChatMessagesRequestsTable.COLUMN_IS_COPY, imageChatMessageSendRequest.isCopyFilesFromUrl());
        return cv;
    }
}
