package com.talsatra.common.utils.s3uploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writing bitmaps to files and shrinking images before upload.
 */
public class BitmapUtil {
    private static final String LOG_TAG = "BitmapUtil";

    /**
     * False when the bitmap could not be written.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        FileUtils.createFile(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to write bitmap to " + file, e);
            return false;
        }
    }

    /**
     * Writes the bitmap to a new JPEG file in the cache folder; its uri, or null on failure.
     */
    public static Uri writeBitmapToTempFile(Bitmap bitmap) {
        try {
            File file = File.createTempFile("bitmap_", ".jpg", FileUtils.getCacheFolder());
            return writeBitmapToFile(bitmap, file, Bitmap.CompressFormat.JPEG) ? Uri.fromFile(file) : null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to create a temp file", e);
            return null;
        }
    }

    /**
     * A copy of the image scaled down to at most maxSize pixels on its longer side, in the cache
     * folder; null when the image is already small enough or cannot be read.
     */
    public static File resizeImageIfNeededSync(File image, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= maxSize) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        if (bitmap == null) {
            return null;
        }
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        File resized = new File(FileUtils.getCacheFolder(), "resized_" + image.getName());
        return writeBitmapToFile(scaled, resized, Bitmap.CompressFormat.JPEG) ? resized : null;
    }

    /**
     * Deletes the files of the folder whose names start with prefix.
     */
    public static void deleteAllFilesWhichStartWithPrefix(File folder, String prefix) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }
}
