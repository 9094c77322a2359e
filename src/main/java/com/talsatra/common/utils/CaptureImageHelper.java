package com.talsatra.common.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Copies picked media into the app's cache, where the upload and the players read it.
 */
public final class CaptureImageHelper {

    private CaptureImageHelper() {
    }

    /**
     * Copies the content behind uri into a new file of the cache folder, named at random with the
     * extension of its MIME type, and returns the copy's file URI. Blocks; call it off the main
     * thread.
     */
    public static Uri copyFromGalleryToCache(Context context, Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(FileUtils.getCacheFolder(), UUID.randomUUID() + (extension != null ? "." + extension : ""));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("No content at " + uri);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        return Uri.fromFile(file);
    }
}
