/*
 * Builds ACTION_VIEW intents that open a file with an app for a fixed MIME type. Each public
 * getter passes its type to getViewIntent, which takes the uri from prepareUri and adds the
 * read-permission and new-task flags.
 */
package com.talsatra.common.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that open a file (a url, or a downloaded local copy) with an app for its kind.
 */
public class IntentUtil {

    /**
     * A downloaded file's path as a file uri, a url as it is.
     */
    public static Uri prepareUri(String url, boolean downloadedFile) {
        if (downloadedFile && !com.talsatra.common.utils.s3uploader.FileUtils.isUrl(url)) {
            return Uri.fromFile(new File(FileUtils.dropAnyLocalFilePrefix(url)));
        }
        // Urls, and paths not flagged downloaded, are parsed unchanged.
        return Uri.parse(url);
    }

    public static Intent getAudioIntent(String url, boolean downloadedFile) {
        return getViewIntent(url, downloadedFile, "audio/*");
    }

    public static Intent getWordIntent(String url, boolean downloadedFile) {
        return getViewIntent(url, downloadedFile, "application/msword");
    }

    public static Intent getExcelIntent(String url, boolean downloadedFile) {
        return getViewIntent(url, downloadedFile, "application/vnd.ms-excel");
    }

    public static Intent getPptIntent(String url, boolean downloadedFile) {
        return getViewIntent(url, downloadedFile, "application/vnd.ms-powerpoint");
    }

    public static Intent getTextIntent(String url, boolean downloadedFile) {
        return getViewIntent(url, downloadedFile, "text/plain");
    }

    private static Intent getViewIntent(String url, boolean downloadedFile, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(prepareUri(url, downloadedFile), mimeType);
        // Read permission lets the chosen app open the uri; a new task lets a non-activity context
        // start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
