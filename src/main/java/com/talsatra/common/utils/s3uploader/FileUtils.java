package com.talsatra.common.utils.s3uploader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Helpers about file names, urls and types for uploads and attachments.
 */
public class FileUtils {

    /**
     * The extension of a file name or url, lower case without the dot; empty when none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot <= slash || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The mime type of a content or file uri.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(uri.toString()));
    }

    public static boolean isUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public static boolean isLocal(String path) {
        return path != null && !isUrl(path);
    }
}
