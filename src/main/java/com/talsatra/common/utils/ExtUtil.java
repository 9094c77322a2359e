package com.talsatra.common.utils;

import android.webkit.MimeTypeMap;

import com.talsatra.common.utils.s3uploader.FileUtils;

/**
 * File extension and mime type of a url or path.
 */
public class ExtUtil {

    public static String getFileExtensionFromUrl(String url) {
        return FileUtils.getExtension(url);
    }

    public static String getMimeTypeFromUrl(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionFromUrl(url));
    }
}
