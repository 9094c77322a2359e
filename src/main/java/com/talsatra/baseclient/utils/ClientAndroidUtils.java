package com.talsatra.baseclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.capturemedia.CaptureMediaActivity;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.AudioChatMessage;
import com.talsatra.common.quickBlox.messages.DocumentChatMessage;
import com.talsatra.common.quickBlox.messages.PdfChatMessage;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.utils.CaptureImageHelper;
import com.talsatra.common.utils.Toaster;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Android helpers of the client screens.
 */
public final class ClientAndroidUtils {

    private ClientAndroidUtils() {
    }

    /**
     * The display name of a content URI, or for other URIs (and when the provider has none) its
     * last path segment.
     */
    public static String getNameFromUri(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * The size in bytes a content provider reports for the URI, or 0 when it reports none.
     */
    public static long getSizeFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return 0;
    }

    public static void setStatusBarColorResId(Activity activity, @ColorRes int colorResId) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }

    /**
     * Request code of the media preview; its result carries MEDIA_DATA and TYPE.
     */
    public static final int REQUEST_CODE_MEDIA_PREVIEW = 3;

    public static void startActivityWithMediaFromGallery(Activity activity, Intent galleryResult, @Nullable Ticket ticket, @Nullable Fragment fragment) {
        startActivityWithMediaFromGallery(activity, ticket, false, fragment, galleryResult.getData());
    }

    private static final Executor GALLERY_COPY_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Opens the preview of a picture or video picked in the gallery; the fragment (else the
     * activity) gets the accepted media back. The picked content is no file the upload can read,
     * so the preview gets a copy of it in the cache, made off the main thread as a picked
     * document's is.
     */
    public static void startActivityWithMediaFromGallery(Activity activity, @Nullable Ticket ticket, boolean forKnowledgeOnly,
                                                         @Nullable Fragment fragment, @Nullable Uri uri) {
        if (uri == null) {
            return;
        }
        String type = activity.getContentResolver().getType(uri);
        int captureType = type != null && type.startsWith("video/") ? CaptureMediaActivity.CAPTURE_TYPE_VIDEO : CaptureMediaActivity.CAPTURE_TYPE_IMAGE;
        GALLERY_COPY_EXECUTOR.execute(() -> {
            Uri copy;
            try {
                copy = CaptureImageHelper.copyFromGalleryToCache(activity, uri);
            } catch (IOException e) {
                Toaster.show(R.string.something_went_wrong);
                return;
            }
            activity.runOnUiThread(() -> {
                Intent previewIntent = CaptureMediaActivity.createReturnValueIntent(copy, captureType, true, forKnowledgeOnly);
                if (fragment != null) {
                    if (fragment.isAdded()) {
                        fragment.startActivityForResult(previewIntent, REQUEST_CODE_MEDIA_PREVIEW);
                    }
                } else {
                    activity.startActivityForResult(previewIntent, REQUEST_CODE_MEDIA_PREVIEW);
                }
            });
        });
    }

    /**
     * A message for a local file, of the kind its extension names: image, video, audio, PDF, or
     * else a document.
     */
    public static AttachmentChatMessage getAttachmentChatMessage(@Nullable String extension, Uri fileUri, String fileName, int ticketId) {
        String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        AttachmentChatMessage message;
        if (mimeType == null) {
            message = new DocumentChatMessage(ticketId);
        } else if (ExtensionConstants.isImageMimeType(mimeType)) {
            message = new ImageChatMessage(ticketId);
        } else if (ExtensionConstants.isVideoMimeType(mimeType)) {
            message = new VideoChatMessage(ticketId);
        } else if (ExtensionConstants.isAudioMimeType(mimeType)) {
            message = new AudioChatMessage(ticketId);
        } else if (ExtensionConstants.isPDFMimeType(mimeType)) {
            message = new PdfChatMessage(ticketId);
        } else {
            message = new DocumentChatMessage(ticketId);
        }
        message.setFileName(fileName);
        message.setLocalUri(fileUri.getPath());
        return message;
    }

    /**
     * The local copy of a picked file is ready: its message goes into the ticket's chat as a
     * pending message, which the chat sends and uploads.
     */
    public static void onFileUploadUrlAvailable(@Nullable String extension, Uri fileUri, String fileName, Ticket ticket, boolean isInternalMessage) {
        AttachmentChatMessage message = getAttachmentChatMessage(extension, fileUri, fileName, ticket.getTicketId());
        message.setAttachmentUrl(fileUri.getPath());
        message.setInternalMessage(isInternalMessage);
        String messageId = UUID.randomUUID().toString();
        message.setMessageQBId(messageId);
        message.setSendTime(System.currentTimeMillis());
        DataBaseManager.getInstance().insertChatMessage(new ChatMsgMetaData(message, ticket.getRoomId(), messageId, true, 0));
    }
}
