package com.talsatra.baseclient.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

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
}
