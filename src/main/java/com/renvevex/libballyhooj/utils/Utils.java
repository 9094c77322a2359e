package com.renvevex.libballyhooj.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers the client library shares.
 */
public final class Utils {

    private static final int TRANSFER_BUFFER_SIZE = 8 * 1024;

    private Utils() {
    }

    /**
     * Numbers decoded from a message array become a float array. Null gives null.
     */
    public static float[] getFloatArrayFromObjectArray(@Nullable Object[] objects) {
        if (objects == null) {
            return null;
        }
        float[] result = new float[objects.length];
        for (int i = 0; i < objects.length; i++) {
            result[i] = ((Number) objects[i]).floatValue();
        }
        return result;
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is being dropped
        }
    }

    /**
     * URLs from the server trimmed, with spaces escaped. A missing URL gives "", so it still parses.
     */
    @NonNull
    public static String getSanitizedUrl(@Nullable String url) {
        if (url == null) {
            return "";
        }
        return url.trim().replace(" ", "%20");
    }

    /**
     * Copies everything left in input to output and returns the number of bytes copied. Neither
     * stream is closed.
     */
    public static long transferTo(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of value.
     */
    public static String convertToMD5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
