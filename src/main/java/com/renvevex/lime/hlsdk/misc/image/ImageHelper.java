/*
 * Loads a bitmap from a content or file uri and reads that uri's EXIF orientation into a rotation
 * and a matrix that turn the image upright. Decoding and reading the orientation each open their
 * own stream, so the uri must be readable twice. applyRotation builds the upright bitmap from that
 * matrix and any extra flips. It hands back a new bitmap and recycles the input, unless no change
 * is needed.
 */
package com.renvevex.lime.hlsdk.misc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps from content and file uris and turns them upright from their EXIF orientation.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    /**
     * A bitmap with the rotation (degrees) its EXIF orientation asks for, and the matrix that
     * applies that rotation and any mirroring.
     */
    public static final class RotationInfo {
        public final Bitmap bitmap;
        public final Matrix matrix;
        public final int rotation;

        public RotationInfo(Bitmap bitmap, Matrix matrix, int rotation) {
            this.bitmap = bitmap;
            this.matrix = matrix;
            this.rotation = rotation;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Matrix getMatrix() {
            return matrix;
        }

        public int getRotation() {
            return rotation;
        }
    }

    @NonNull
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        // A null decode is turned into an IOException here, so callers of loadBitmap always get a
        // bitmap.
        Bitmap bitmap = decodeBitmap(context, uri);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                // No stream from the resolver gives null. BitmapFactory also returns null when the
                // bytes are not an image.
                return null;
            }
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    @NonNull
    public static RotationInfo readRotationInfo(Bitmap bitmap, Context context, Uri uri) throws IOException {
        int orientation;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                throw new IOException("Cannot open " + uri);
            }
            // A missing orientation tag reads as ORIENTATION_NORMAL and ends in the default
            // branch: identity matrix, rotation 0.
            orientation = new ExifInterface(inputStream)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        Matrix matrix = new Matrix();
        int rotation = 0;
        // For mirrored orientations, rotation records only the turn and the mirroring lives only
        // in the matrix. For example, TRANSPOSE gives rotation 90 and a matrix that rotates by 90
        // and then scales x by -1.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotation = 90;
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotation = 270;
                // Rotating by -90 in the matrix is the same turn as the 270 stored in rotation.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return new RotationInfo(bitmap, matrix, rotation);
    }

    @NonNull
    public static RotationInfo resolveRotation(Bitmap bitmap, Context context, Uri uri) throws IOException {
        return readRotationInfo(bitmap, context, uri);
    }

    @NonNull
    public static Bitmap applyRotation(Bitmap bitmap, Matrix matrix, boolean flipX, boolean flipY) {
        // The copy keeps the caller's matrix, such as RotationInfo.matrix, unchanged by the flips.
        Matrix transform = new Matrix(matrix);
        if (flipX || flipY) {
            transform.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
        }
        // The input comes back untouched and not recycled, so no copy is made.
        if (transform.isIdentity()) {
            return bitmap;
        }
        // With an identity matrix and flipX true, the transform is a scale by (-1, 1). That is not
        // identity, so a mirrored copy is built here.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
        // createBitmap may return its source. The input is recycled only when a new bitmap was
        // made, so callers must use only the returned bitmap afterwards.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    @NonNull
    public static Bitmap rotateAndFlipBitmapInt(Bitmap bitmap, int rotation, boolean flipX, boolean flipY) {
        Matrix matrix = new Matrix();
        // Rotation 0 with no flips gives an identity transform, and the same bitmap is returned.
        matrix.setRotate(rotation);
        return applyRotation(bitmap, matrix, flipX, flipY);
    }
}
