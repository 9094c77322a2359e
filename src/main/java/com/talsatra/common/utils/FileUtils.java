package com.talsatra.common.utils;

import android.graphics.Bitmap;

import com.talsatra.common.BaseTalsaTraApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the module: the cache folder, local file paths and moving files.
 */
public class FileUtils {
    private static final String FILE_PREFIX = "file://";

    public static File getCacheFolder() {
        return BaseTalsaTraApplication.getContext().getCacheDir();
    }

    /**
     * A file in the cache folder named after the image, with the format's extension.
     */
    public static File getImageFileOnCacheFolder(String imageName, Bitmap.CompressFormat format) {
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        return new File(getCacheFolder(), imageName + extension);
    }

    /**
     * Creates the file and its folders when missing; false when it could not be created.
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e("FileUtils", "Failed to create " + file, e);
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(dropAnyLocalFilePrefix(path)).exists();
    }

    /**
     * The path without a leading "file://".
     */
    public static String dropAnyLocalFilePrefix(String path) {
        return path != null && path.startsWith(FILE_PREFIX) ? path.substring(FILE_PREFIX.length()) : path;
    }

    public static void writeTextToFile(String path, String text) throws IOException {
        File file = new File(path);
        createFile(file);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    /**
     * Moves every file of one folder into another (created when missing); false when a file
     * could not be moved.
     */
    public static boolean moveAllFilesFromOneFolderToAnother(File sourceFolder, File targetFolder) {
        File[] files = sourceFolder.listFiles();
        if (files == null) {
            return true;
        }
        if (!targetFolder.exists() && !targetFolder.mkdirs()) {
            return false;
        }
        boolean allMoved = true;
        for (File file : files) {
            allMoved &= file.renameTo(new File(targetFolder, file.getName()));
        }
        return allMoved;
    }
}
