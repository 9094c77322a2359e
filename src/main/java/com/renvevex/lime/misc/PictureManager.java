package com.renvevex.lime.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's pictures: avatars loaded into views (through the SDK's loader), the user's own avatar
 * taken from the camera or the gallery, and screen captures saved during a call.
 */
public class PictureManager {

    /** The longer side of an uploaded avatar, in pixels. */
    private static final int AVATAR_SIZE = 512;

    private static PictureManager instance;

    private final com.renvevex.lime.hlsdk.misc.PictureManager sdkPictureManager =
            com.renvevex.lime.hlsdk.misc.PictureManager.getInstance();

    private PictureManager() {
    }

    public static synchronized PictureManager getInstance() {
        if (instance == null)
            instance = new PictureManager();
        return instance;
    }

    /** A round avatar; an empty url shows the default avatar. */
    public void loadImageIntoView(String url, AppCompatImageView imageView) {
        sdkPictureManager.loadImageIntoView(url, imageView);
    }

    public void loadImageIntoView(String url, AppCompatImageView imageView, boolean usePlaceholder) {
        sdkPictureManager.loadImageIntoView(url, imageView, usePlaceholder);
    }

    /**
     * With circle false the picture (a logo, say) is shown as it is, not cut to a round avatar.
     */
    public void loadImageIntoView(String url, AppCompatImageView imageView, boolean usePlaceholder, boolean circle) {
        if (circle || TextUtils.isEmpty(url)) {
            sdkPictureManager.loadImageIntoView(url, imageView, usePlaceholder);
            return;
        }
        RequestCreator request = Picasso.get().load(url);
        if (!usePlaceholder)
            request = request.noPlaceholder();
        request.into(imageView);
    }

    /** The avatar of a device account that has no picture of its own. */
    public void setDeviceAvatar(AppCompatImageView imageView) {
        imageView.setImageResource(R.drawable.ic_device_avatar);
        imageView.setClipToOutline(true);
    }

    /** A new empty file in the cache for the camera to write the avatar into. */
    public File createImageFileForAvatar(Context context) {
        File file = new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
        return file;
    }

    /** Saves a captured screen as a JPEG in the cache and returns its path. */
    public String createImageFileForScreenCapture(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "screen_capture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public byte[] getJpegByteArrayFromBitmap(Bitmap bitmap, int quality) {
        return sdkPictureManager.getJpegByteArrayFromBitmap(bitmap, quality, "image/jpeg");
    }

    /** The clockwise rotation, in degrees, the picture's EXIF orientation asks for. */
    public int getRotationFromExifOrientation(ContentResolver contentResolver, Uri uri) throws IOException {
        try (InputStream in = contentResolver.openInputStream(uri)) {
            if (in == null) return 0;
            return new ExifInterface(in).getRotationDegrees();
        }
    }

    public Bitmap getBitmapFromUri(@NonNull Uri uri) throws IOException {
        try (InputStream in = LimeApp.getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return BitmapFactory.decodeStream(in);
        }
    }

    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales the picture down so its longer side is at most AVATAR_SIZE; smaller ones stay. */
    public Bitmap resizeForAvatar(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= AVATAR_SIZE) return bitmap;
        float scale = (float) AVATAR_SIZE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
