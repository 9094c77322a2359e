/*
 * Builds and parses upload tags of the form type%%id, where the id is either an integer request id
 * or a string message id. Parsing splits the tag on the separator and takes the pieces by
 * position.
 */
package com.talsatra.common.chat.utils;

import androidx.annotation.Nullable;

public class S3ChatMediaUploadUtils
{
    public static final String TAG_AUDIO = "audio";
    public static final String TAG_DOC = "document";
    public static final String TAG_PDF = "pdf";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_MARKER_IMAGE = "marker_image";
    public static final String TAG_ANNOTATIONS_IMAGE = "annotations_image";
    public static final String TAG_THUMB = "thumb";

    /**
     * Used both as a format piece and as a split regex; % has no regex meaning, so the split
     * matches the literal text.
     */
    private static final String UPLOAD_TAG_SEPARATOR = "%%";

    public static String generateFileTagForInternalMessageRequest(String type, int requestId)
    {
        return String.format("%s%s%d",
                type,
                UPLOAD_TAG_SEPARATOR,
                requestId);
    }

    public static int extractRequestIDFromTagForInternalMessageRequest(String tag)
    {
        int requestId;

        try
        {
            // A tag with no separator or a non-numeric id gives -1; for example, audio%%42 gives
            // 42 and audio gives -1.
            requestId = Integer.parseInt(tag.split(UPLOAD_TAG_SEPARATOR)[1]);
        }
        catch (ArrayIndexOutOfBoundsException | NumberFormatException e)
        {
            requestId = -1;
        }

        return requestId;
    }

    public static String generateFileTagForExternalMessageRequest(String type, String messageId)
    {
        return String.format("%s%s%s",
                type,
                UPLOAD_TAG_SEPARATOR,
                messageId);
    }

    @Nullable
    public static String extractMessageIDFromTagForExternalMessageRequest(String tag)
    {
        String messageID;

        try
        {
            // Returns null when no separator is present; if the id itself contains the separator,
            // only its first segment is returned.
            messageID = tag.split(UPLOAD_TAG_SEPARATOR)[1];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            messageID = null;
        }

        return messageID;
    }

    public static String extractTypeFromTag(String tag)
    {
        // With no separator, the whole tag comes back as the type.
        return tag.split(UPLOAD_TAG_SEPARATOR)[0];
    }
}
