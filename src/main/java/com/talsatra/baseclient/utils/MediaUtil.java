package com.talsatra.baseclient.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.utils.AndroidUtils;

import java.io.File;

/**
 * Taking a picture for the knowledge base with the device's camera app. The picture is written to
 * one temp file in the app's cache; the knowledge screen reads the result under request code 1002
 * (capture type 0, an image) and previews getLocalTempFileUri().
 */
public class MediaUtil {

    public static final int REQUEST_CODE_NATIVE_IMAGE_CAPTURE = 1002;
    private static final String LOCAL_TEMP_FILE_NAME = "knowledge_capture.jpg";

    public static Uri getLocalTempFileUri() {
        return Uri.fromFile(new File(BaseTalsaTraApplication.getContext().getCacheDir(), LOCAL_TEMP_FILE_NAME));
    }

    /**
     * Opens the camera app; title, when given, is offered to it as the picture's title.
     */
    public static void captureMediaFromCamera(Fragment fragment, String title) {
        Context context = fragment.requireContext();
        Uri output = AndroidUtils.getNewFileUri(context, getLocalTempFileUri());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(MediaStore.MediaColumns.TITLE, title);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE_NATIVE_IMAGE_CAPTURE);
    }
}
