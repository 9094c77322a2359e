/*
 * Loads, converts and resizes pictures for the app through one lazily created instance. It loads
 * circular avatars into image views with Picasso and falls back to a themed placeholder. It makes
 * 512-pixel thumbnails from bitmaps, PDFs, videos, raster images and SVGs. It turns camera Image
 * frames in JPEG, RGBA or YUV 420 layouts into byte arrays. Every size cap goes through a private
 * resize that scales only when a side is over the limit, and upload paths then compress to JPEG or
 * PNG and wrap the bytes in an input stream. Most failures are caught and logged with Timber, and
 * the caller gets null, an empty stream or a placeholder instead.
 */
package com.renvevex.lime.hlsdk.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.PictureDrawable;
import android.media.ExifInterface;
import android.media.Image;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants;
import com.renvevex.lime.hlsdk.misc.image.ImageHelper;
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager;
import com.renvevex.lime.hlsdk.views.CircleTransform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * Helpers for loading, converting and resizing pictures.
 */
@Keep
public class PictureManager {

    /**
     * The single instance handed out by getInstance; it stays null until the first call.
     */
    private static PictureManager mInstance;

    /**
     * Maximum resolution picture to upload
     */
    public static final int MAX_UPLOAD_DIMENSION = 2048;

    /**
     * Maximum thumbnail dimension
     */
    public static final int MAX_THUMBNAIL_DIMENSION = 512;

    /**
     * Maximum dimension for full screen display
     */
    public static final int MAX_FULL_SCREEN_DIMENSION = 1024;

    /**
     * Maximum display dimension for the overall app
     */
    public static final int MAX_DISPLAYING_DIMENSION = 2048;

    /**
     * Maximum uploading file size
     */
    public static final int MAX_UPLOAD_SIZE = 1024 * 1024 * 5;

    /**
     * Default resource quality for compressing or reducing certain resource
     */
    public static final int RESOURCE_QUALITY = 35;

    /**
     * Resource quality for high-quality resource scenarios
     */
    public static final int HIGHEST_RESOURCE_QUALITY = 100;


    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private PictureManager() {

    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static PictureManager getInstance() {
        if (mInstance == null) {
            mInstance = new PictureManager();
        }
        return mInstance;
    }

    /**
     * Returns the very same bitmap object when both sides already fit. Otherwise it returns a new
     * scaled copy that keeps the aspect ratio; for example, 4000x3000 with a 2048 cap becomes
     * 2048x1536.
     */
    private Bitmap resize(@NonNull Bitmap bitmap, int maxDimension) {
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();

        if (origWidth <= maxDimension && origHeight <= maxDimension) {
            return bitmap;
        }

        int[] dim = ensureDimensionsKeepingAspectRatio(origWidth, origHeight, maxDimension, maxDimension);
        int newWidth = dim[0];
        int newHeight = dim[1];

        Timber.d("resizing -- orig: " + origWidth + "x" + origHeight + "; resize: " + newWidth + "x" + newHeight);
        return resizeBitmap(bitmap, newWidth, newHeight);
    }

    /**
     * Fits the size in two passes, width first and then height. Each pass scales both sides by the
     * same factor and truncates with int casts. Example: 1024x4096 into 2048x2048 skips the width
     * pass, then scales by 0.5 to give 512x2048.
     */
    private int[] ensureDimensionsKeepingAspectRatio(int origWidth, int origHeight, int maxWidth, int maxHeight) {
        int newWidth = origWidth;
        int newHeight = origHeight;
        if (newWidth > maxWidth) {
            double scale = maxWidth / (double) newWidth;
            // Height is scaled before width, but both use the factor taken from the current width,
            // so the order does not change the result.
            newHeight = (int) (newHeight * scale);
            newWidth = (int) (newWidth * scale);

        }
        if (newHeight > maxHeight) {
            double scale = maxHeight / (double) newHeight;
            // This pass starts from the width the first pass may already have shrunk, so the two
            // scale factors compound.
            newWidth = (int) (newWidth * scale);
            newHeight = (int) (newHeight * scale);
        }

        return new int[]{newWidth, newHeight};
    }

    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Passing true asks for bilinear filtering, which smooths the downscaled result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public void loadImageIntoView(String url, AppCompatImageView imageView) {
        // Uses the themed avatar as the fallback image and keeps Picasso's placeholder while the
        // load runs.
        loadImageIntoView(url, imageView, ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_user_avatar), true);
    }

    public void loadImageIntoView(String url, AppCompatImageView imageView, boolean usePlaceholder) {
        loadImageIntoView(url, imageView, ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_user_avatar), usePlaceholder);
    }

    /**
     * Loads the resource synchronously through Picasso, so it blocks the calling thread. On an
     * IOException it returns a blank 64x64 ARGB bitmap rather than null.
     */
    public Bitmap getBitmapFromResourceId(int resourceImage) {
        try {
             return Picasso.get().load(resourceImage).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Bitmap.createBitmap(64,64, Bitmap.Config.ARGB_8888);
    }

    /**
     * Cancels any pending Picasso request on the view first, so a late result from an earlier url
     * cannot overwrite this one. A null or empty url shows defaultImage at once, and a failed load
     * shows it from the error callback. Successful loads are cropped by CircleTransform.
     */
    public void loadImageIntoView(String url, AppCompatImageView imageView, int defaultImage, boolean usePlaceholder) {
        try {
            Picasso.get().cancelRequest(imageView);
            if (!TextUtils.isEmpty(url)) {
                RequestCreator requestCreator = Picasso.get().load(url).transform(new CircleTransform());
                if (!usePlaceholder) {
                    // When usePlaceholder is false, the view keeps whatever it showed until the
                    // new image arrives.
                    requestCreator = requestCreator.noPlaceholder();
                }
                requestCreator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setImageResource(defaultImage);
                        // Clips the fallback drawable to the view's outline, so it follows the
                        // view's shape like the circular loaded images do.
                        imageView.setClipToOutline(true);
                    }

                });
            } else {
                imageView.setImageResource(defaultImage);
                imageView.setClipToOutline(true);
            }
        } catch (IllegalStateException e) {
            // somehow the picasso's content provider wasn't initialized:
            // https://github.com/square/picasso/issues/1862
            Timber.e("Picasso content provider probably wasn't ready: https://github.com/square/picasso/issues/1862");
        }
    }

    /**
     * Uri version of the loader. It follows the same flow, but it has no IllegalStateException
     * guard and always falls back to the themed avatar; a null uri goes straight to the fallback.
     */
    public void loadImageIntoView(Uri uri, AppCompatImageView imageView) {
        Picasso.get().cancelRequest(imageView);
        if (uri != null) {
            Picasso.get().load(uri).transform(new CircleTransform()).into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    int defaultImage = ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_user_avatar);
                    imageView.setImageResource(defaultImage);
                    imageView.setClipToOutline(true);
                }

            });
        } else {
            int defaultImage = ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_user_avatar);
            imageView.setImageResource(defaultImage);
            imageView.setClipToOutline(true);
        }
    }

    public Bitmap resizeForDisplaying(@NonNull Bitmap bitmap) {
        // Caps the longer side at 2048 pixels.
        return resize(bitmap, MAX_DISPLAYING_DIMENSION);
    }

    public Bitmap resizeForThumbnail(@NonNull Bitmap bitmap) {
        // Caps the longer side at 512 pixels.
        return resize(bitmap, MAX_THUMBNAIL_DIMENSION);
    }

    public Bitmap resizeForUpload(@NonNull Bitmap bitmap) {
        // Caps the longer side at 2048 pixels.
        return resize(bitmap, MAX_UPLOAD_DIMENSION);
    }

    /**
     * Builds the name from month-day-year and hour-minute-second, using hyphens and a space. It
     * formats with the default locale, so the digits follow that locale. Two calls within the same
     * second return the same name.
     */
    public String createScreenShotFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH-mm-ss", Locale.getDefault());
        String date = dateFormat.format(new Date());
        String photoFile = "IMG_CAP_" + date + ".jpg";

        return photoFile;
    }

    /**
     * Makes the resource_cache subfolder of the cache directory when it is missing, and ignores
     * the result of mkdirs. It returns a File path only; the file itself is not created.
     */
    public File createCacheFile(Context context, String fileName) {
        File cacheFolder = new File(context.getCacheDir() + File.separator + "resource_cache");
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        return new File(cacheFolder, fileName);
    }

    /**
     * Meant for a worker thread. A non-null bitmap is used as it is. Otherwise the uri is decoded
     * according to mimeType, and an unknown type yields null. Any exception is logged and gives
     * null, and every result is capped at 512 pixels.
     */
    @WorkerThread
    public Bitmap generateThumbnail(Bitmap bitmap, Uri uri, String mimeType, Context inputActivity) {
        try {
            Bitmap finalBitmapToShow = bitmap;
            if (bitmap == null && uri != null) {
                if (ExtensionConstants.isPDFMimeType(mimeType)) {
                    PdfiumCore pdfiumCore = new PdfiumCore(inputActivity);
                    // Renders the first page, because getDocumentPage takes a 1-based number. The
                    // page comes out at 2048 pixels on its long side before the thumbnail resize.
                    finalBitmapToShow = getDocumentPage(1, inputActivity, pdfiumCore, uri, "");
                } else if (ExtensionConstants.isVideoMimeType(mimeType)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // On API 29 and above this asks the content resolver for a 512x512
                            // thumbnail, and if that throws it grabs a video frame instead.
                            finalBitmapToShow = inputActivity.getContentResolver().loadThumbnail(uri, new Size(MAX_THUMBNAIL_DIMENSION, MAX_THUMBNAIL_DIMENSION), null);
                        } catch (Exception e) {
                            finalBitmapToShow = generateVideoThumbnail(uri, inputActivity);
                        }
                    } else {
                        finalBitmapToShow = generateVideoThumbnail(uri, inputActivity);
                    }
                } else if (ExtensionConstants.isNativelySupportedImageType(mimeType) || ExtensionConstants.isAnimatedImageType(mimeType)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // This path has no inner fallback, so an exception here reaches the outer
                        // catch and the method returns null.
                        finalBitmapToShow = inputActivity.getContentResolver().loadThumbnail(uri, new Size(MAX_THUMBNAIL_DIMENSION, MAX_THUMBNAIL_DIMENSION), null);
                    } else {
                        finalBitmapToShow = getBitmapFromUri(inputActivity, uri);
                    }
                } else if (ExtensionConstants.isImageSVGMimeType(mimeType)) {
                    // SVGs are rendered at their intrinsic size and only then shrunk.
                    finalBitmapToShow = createBitmapForUploadFromSVG(inputActivity, uri);
                }
            }

            if (finalBitmapToShow != null) {
                return resizeForThumbnail(finalBitmapToShow);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return null;
    }

    /**
     * Decodes through ImageHelper, then applies the rotation that ImageHelper reads for the uri.
     * If the rotation step fails, the unrotated bitmap is kept. If decoding fails, it decodes the
     * themed avatar resource instead of throwing.
     */
    public Bitmap getBitmapFromUri(Context context, @NonNull Uri uri) {
        Bitmap bitmap;
        try {
            bitmap = ImageHelper.loadBitmap(context, uri);
            try {
                ImageHelper.RotationInfo rotationInfo = ImageHelper.readRotationInfo(bitmap, context, uri);
                // Rotates rotationInfo.bitmap, the bitmap that readRotationInfo hands back, rather
                // than the local variable.
                bitmap = ImageHelper.applyRotation(rotationInfo.bitmap, rotationInfo.matrix, false, false);
            } catch (Exception e) {
                Timber.e(e);
            }
        } catch (Exception e) {
            Timber.e(e);
            bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_user_avatar));
        }
        return bitmap;
    }

    /**
     * Grabs a frame of the video at the given uri to use as its thumbnail.
     */
    private Bitmap generateVideoThumbnail(Uri videoUri, Context context) throws IOException {
        // Released in the finally block, so the native retriever is freed even when setDataSource
        // throws.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, videoUri);
            Bitmap bmFrame = null;
            // With no time argument, the retriever chooses a representative frame.
            bmFrame = metadataRetriever.getFrameAtTime();
            return bmFrame;
        } finally {
            metadataRetriever.release();
        }
    }

    /**
     * Takes a 1-based pageNum and renders it so the longer side is 2048 and the other side follows
     * the page ratio. A 612x792 page gives 1582x2048, and a square page falls to the else branch
     * as 2048x2048. IOException, SecurityException and NullPointerException are rethrown as
     * IllegalStateException without their cause.
     */
    public Bitmap getDocumentPage(int pageNum, Context context, PdfiumCore pdfiumCore, Uri uri, String password) throws IllegalStateException {
        pageNum -= 1;
        PdfDocument pdfDocument = null;
        ParcelFileDescriptor fileDescriptor = null;
        try {
            // requireNonNull turns a null uri or a null descriptor into a NullPointerException,
            // which the catch below reports as "Could not open file".
            fileDescriptor = Objects.requireNonNull(context.getContentResolver().openFileDescriptor(Objects.requireNonNull(uri), "r"));
            pdfDocument = pdfiumCore.newDocument(fileDescriptor, password);
            // The page has to be opened before its size can be read or it can be rendered.
            pdfiumCore.openPage(pdfDocument, pageNum);
            int width = pdfiumCore.getPageWidth(pdfDocument, pageNum);
            int height = pdfiumCore.getPageHeight(pdfDocument, pageNum);
            // ratio is width over height, so it is above 1 for landscape pages and at most 1
            // otherwise.
            double ratio = (double)width / height;
            int scaledWidth;
            int scaledHeight;
            if (width > height) {
                scaledHeight = (int)(MAX_DISPLAYING_DIMENSION / ratio);
                scaledWidth = MAX_DISPLAYING_DIMENSION;
            } else {
                scaledWidth = (int)(MAX_DISPLAYING_DIMENSION * ratio);
                scaledHeight = MAX_DISPLAYING_DIMENSION;
            }

            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            // Draws the whole page into the full bitmap, starting at the origin.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNum, 0, 0, scaledWidth, scaledHeight);
            return bitmap;
        } catch (IOException | SecurityException | NullPointerException e) {
            throw new IllegalStateException("Could not open file");
        } finally {
            // Frees the native document and the file descriptor once the page is rendered or on failure.
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument); // important!
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Deletes each top-level entry of the cache directory and ignores the results. File.delete
     * removes no contents, so a directory goes only if it is already empty. A null context does
     * nothing.
     */
    public void clearCacheDir(@Nullable Context context) {
        if (context != null) {
            File cacheDir = context.getCacheDir();
            if (cacheDir.isDirectory()) {
                File[] cacheFiles = cacheDir.listFiles();
                if (cacheFiles != null) {
                    for (File file : cacheFiles) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies the whole first plane from index 0 to its capacity. For JPEG images this is the
     * compressed file; for RGBA_8888 it is the raw pixel plane.
     */
    private byte[] getBytesFromJPEGImage(@NonNull Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        byte[] data = new byte[buffer.capacity()];
        buffer.get(data);
        return data;
    }

    /**
     * Takes the bulk copy when the Y row stride equals the width, meaning the rows carry no
     * padding. Otherwise it copies row by row.
     */
    private byte[] YUV_420_888toNV21(Image image) {
        Image.Plane[] planes = image.getPlanes();

        //Check if we have stride
        if (image.getWidth() == planes[0].getRowStride()) {
            ByteBuffer yBuffer = planes[0].getBuffer();
            ByteBuffer uBuffer = planes[1].getBuffer();
            ByteBuffer vBuffer = planes[2].getBuffer();

            return YUV_420_888toNV21(yBuffer, uBuffer, vBuffer);
        } else {
            //Remove stride line
            return YUV_420_888toNV21withPadding(image);
        }
    }

    /**
     * Joins the Y buffer, then the whole V buffer, then the whole U buffer, sized by their
     * remaining bytes. The relative get calls move each buffer's position, so a second call on the
     * same buffers reads less data.
     */
    private byte[] YUV_420_888toNV21(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();

        byte[] nv21 = new byte[ySize + uSize + vSize];

        yBuffer.get(nv21, 0, ySize);
        vBuffer.get(nv21, ySize, vSize);
        uBuffer.get(nv21, ySize + vSize, uSize);
        return nv21;
    }

    /**
     * Output size is width*height plus 2*(width*height/4); for 640x480 that is 307200 + 2*76800 =
     * 460800. Y rows are copied without padding, then V and U bytes alternate for each chroma
     * sample.
     */
    private byte[] YUV_420_888toNV21withPadding(Image image) {
        //Going to create new buffer for NV21
        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;
        int uvSize = width * height / 4;
        byte[] yuvBytes = new byte[ySize + uvSize * 2];

        //Get plane buffers
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        int rowStride = planes[0].getRowStride();

        int pos = 0;
        //Copy Y
        for (int yPos = 0, yBufferPos = 0; pos < ySize; yPos += width, yBufferPos += rowStride) {
            yBuffer.position(yBufferPos);
            yBuffer.get(yuvBytes, yPos, width);
            pos += width;
        }

        // The V plane's row and pixel strides index both chroma buffers, so U is assumed to share
        // the V layout.
        rowStride = planes[2].getRowStride();
        int pixelStride = planes[2].getPixelStride();

        //Copy VU
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // Example: row 2, col 3 with pixelStride 2 and rowStride 640 reads index 6 + 1280
                // = 1286. The absolute get leaves the buffer positions unchanged.
                int vuPos = col * pixelStride + row * rowStride;
                yuvBytes[pos++] = vBuffer.get(vuPos);
                yuvBytes[pos++] = uBuffer.get(vuPos);
            }
        }

        return yuvBytes;
    }

    private byte[] NV21toJPEG(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        // Compresses the full frame at quality 100.
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        return out.toByteArray();
    }

    /**
     * JPEG and RGBA_8888 frames return their first plane as it is. YUV_420_888 frames are rebuilt
     * as NV21 and then encoded to JPEG. Any other format throws a RuntimeException naming the
     * format code.
     */
    public byte[] imageToByteArray(@NonNull Image image) {
        byte[] data;
        if (image.getFormat() == ImageFormat.JPEG || image.getFormat() == PixelFormat.RGBA_8888) {
            data = getBytesFromJPEGImage(image);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            data = YUV_420_888toNV21(image);
            data = NV21toJPEG(data, image.getWidth(), image.getHeight());
        } else {
            throw new RuntimeException("This image format is not supported: " + image.getFormat());
        }

        return data;
    }

    /**
     * Expects src to hold the Y plane as height rows of stride bytes, then the U plane, then the V
     * plane, each as height/2 rows of uvStride. Returns width*height*3/2 bytes: packed Y, then V,U
     * pairs. For 640x480 with strides 640 and 320, uStart is 307200, vStart is 384000 and the
     * output is 460800 bytes.
     */
    public byte[] convertI420ToNV21(ByteBuffer src, int width, int height, int stride, int uvStride) {

        int ySize = width * height;

        int ouPos = ySize;

        byte[] dataI420 = new byte[ySize * 3 / 2];

        int verticalSize = height / 2;
        int horizontalSize = width / 2;

        //copy Y plane. Y plane is not interlaced with CbCr
        for (int y = 0; y < height; y++) {
            // The relative get after each position call leaves src moved, while the chroma reads
            // further down use absolute indexes.
            src.position(y * stride);
            src.get(dataI420, y * width, width);
        }

        int uStart = stride * height;
        // V starts verticalSize rows of uvStride after U, because U fills height/2 rows.
        int vStart = uStart + verticalSize * uvStride;

        int h = 0;

        //copy Vv and Uu
        //Vv Vv Vv
        //Uu Uu Uu
        while (h < verticalSize) {

            //Move vPos and uPos to the current row of their planes
            int vPos = vStart + h * uvStride;
            int uPos = uStart + h * uvStride;

            for (int i = 0; i < horizontalSize; i++) {

                byte vValue = src.get(vPos + i);
                byte uValue = src.get(uPos + i);

                //place into compact tab
                dataI420[ouPos++] = vValue;
                dataI420[ouPos++] = uValue;
            }
            h++;
        }
        return dataI420;
    }

    public com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum getYUV420ImageFormat(Image image) {
        com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum imgEnum;

        Image.Plane[] planes = image.getPlanes();
        int uPixStride = planes[1].getPixelStride();

        // A U pixel stride of 2 means the chroma bytes are interleaved, which is reported as NV21;
        // any other stride counts as planar I420.
        if (uPixStride == 2) {
            imgEnum = com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum.NV21;
        } else {
            imgEnum = com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum.I420;
        }

        return imgEnum;
    }

    /**
     * Copies the whole plane buffer from index 0 into buffer and moves buffer's position forward,
     * so calls in a row append. It then rewinds the plane so it can be read again. buffer.put
     * throws when buffer lacks room.
     */
    private void copyImagePlane(Image.Plane plane, int imageWidth, int imageHeight, ByteBuffer buffer) {

        ByteBuffer planeBuffer = plane.getBuffer();

        planeBuffer.position(0);

        //Point out
        buffer.put(planeBuffer);

        planeBuffer.position(0);
    }

    /**
     * Appends the full Y, U and V plane buffers in that order, row padding included, and reports
     * I420 in every case. The target buffer must have room for all three plane sizes.
     */
    public com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum copyYUV420ImageToBuffer(Image image, ByteBuffer buffer) {

        int E_PLANE_Y = 0;
        int E_PLANE_U = 1;
        int E_PLANE_V = 2;
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        Image.Plane[] imagePlanes = image.getPlanes();

        Image.Plane yPlane = imagePlanes[E_PLANE_Y];
        Image.Plane uPlane = imagePlanes[E_PLANE_U];
        Image.Plane vPlane = imagePlanes[E_PLANE_V];

        getYUV420ImageFormat(image);

        copyImagePlane(yPlane, imgWidth, imgHeight, buffer);
        copyImagePlane(uPlane, imgWidth, imgHeight / 4, buffer);
        copyImagePlane(vPlane, imgWidth, imgHeight / 4, buffer);

        return com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum.I420;
    }

    public Uri getUriForImage(Context context, File file) {
        // The authority is the package name plus ".hl.fileprovider", and FileProvider throws
        // IllegalArgumentException unless a provider with that authority is declared.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".hl.fileprovider", file);
    }

    /**
     * Reads the video's width and height from its metadata and falls back to 512 for a missing,
     * zero or unreadable value. It then asks ThumbnailUtils for a thumbnail of that size. Any
     * exception is logged and gives null, and the retriever is released in every case.
     */
    @Nullable
    @RequiresApi(api = 29)
    private Bitmap handleVideoThumbnailForQAndAbove(File uri) {
        MediaMetadataRetriever metadataRetriever = null;
        Bitmap bitmap;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(uri.getPath());
            int width = getIntMetadata(
                    metadataRetriever,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    MAX_THUMBNAIL_DIMENSION);
            int height = getIntMetadata(
                    metadataRetriever,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MAX_THUMBNAIL_DIMENSION);
            bitmap = ThumbnailUtils.createVideoThumbnail(
                    new File(uri.getPath()),
                    new Size(width, height),
                    null);

            return bitmap;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        } finally {
            try {
                if (metadataRetriever != null) {
                    metadataRetriever.release();
                }
            } catch (Exception ex) { /* Ignore this */ }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on bad text, so a missing
     * key returns defaultValue too. "1920" returns 1920, and "0" returns defaultValue.
     */
    private int getIntMetadata(MediaMetadataRetriever metadataRetriever, int key, int defaultValue) {
        try {
            String stringValue = metadataRetriever.extractMetadata(key);
            int value = Integer.parseInt(stringValue);
            return value == 0 ? defaultValue : value;
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Parses the SVG, records it into a Picture, and draws that onto an ARGB bitmap of the
     * drawable's intrinsic size. A parse error returns null.
     */
    public Bitmap createBitmapForUploadFromSVG(Context context, Uri uri) {
        try {
            SVG svg = SVG.getFromInputStream(getInputStreamFromUri(context, uri));
            PictureDrawable pictureDrawable = new PictureDrawable(svg.renderToPicture());
            Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;
        } catch (SVGParseException ignored) { }

        return null;
    }

    /**
     * A given bitmap is always shrunk and recompressed. Without one, natively supported image
     * types are decoded from the uri first. Any other type, a failure, or a missing bitmap falls
     * through to the raw stream of the uri, so the result is never null.
     */
    @NonNull
    public InputStream getInputStreamFromUriTryResize(Context context, @Nullable Bitmap bitmap, @Nullable Uri uri, String mimeType) {
        try {
            if (bitmap != null) {
                return resizeAndGetInputStream(bitmap, mimeType);
            } else if (ExtensionConstants.isNativelySupportedImageType(mimeType) && uri != null) {
                Bitmap resultBitmap1 = getBitmapFromUri(context, uri);
                if (resultBitmap1 != null) {
                    return resizeAndGetInputStream(resultBitmap1, mimeType);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return getInputStreamFromUri(context, uri);
    }

    /**
     * On success the caller gets an open stream and has to close it. When the resolver throws or
     * returns null, it returns a zero-length stream so callers never receive null.
     */
    @NonNull
    public InputStream getInputStreamFromUri(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                return inputStream;
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Meant for a worker thread. A null file or a non-video mimeType returns null. API 29 and
     * above size the thumbnail from the video's metadata, and older versions use the MINI_KIND
     * thumbnail. Either result is capped at 512 pixels, and exceptions give null.
     */
    @WorkerThread
    public Bitmap generateVideoThumbnail(File videoFile, String videoType) {
        try {
            Bitmap initialBitmap = null;

            if (videoFile != null && ExtensionConstants.isVideoMimeType(videoType)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    initialBitmap = handleVideoThumbnailForQAndAbove(videoFile);
                } else {
                    initialBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                }
            }

            return initialBitmap != null ? resizeForThumbnail(initialBitmap) : null;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Rounds each side down to a multiple of 16, then scales both sides by the smaller of the two
     * ratios and rounds each down again. 1280x720 stays 1280x720 because the factor is 1.0. Any
     * side under 16 drives the factor to 0, so both outputs become 0.
     */
    public static int[] scaleToNearestMultipleOf16(int width, @SuppressWarnings("SameParameterValue") int height) {
        int[] outSize = new int[2];

        double widthSizeModified = findNearestMultipleOf16(width);
        double heightSizeModified = findNearestMultipleOf16(height);

        double scalingFactor = Math.min(widthSizeModified / width, heightSizeModified / height);

        double outWidthSize = width * scalingFactor;
        double outHeightSize = height * scalingFactor;

        outSize[0] = findNearestMultipleOf16((int) outWidthSize);
        outSize[1] = findNearestMultipleOf16((int) outHeightSize);

        return outSize;
    }

    /**
     * Rounds down by removing the remainder: 1000 becomes 992 and 15 becomes 0.
     */
    private static int findNearestMultipleOf16(int size) {
        return size - (size % 16);
    }


    /**
     * Caps the bitmap at the 2048 upload size, compresses it at quality 35, and returns the bytes
     * as an in-memory stream.
     */
    @NonNull
    public InputStream resizeAndGetInputStream(Bitmap bitmap, String mimeType) {
        Bitmap finalBitmap = resizeForUpload(bitmap);

        byte[] jpegBytes = getJpegByteArrayFromBitmap(finalBitmap, RESOURCE_QUALITY, mimeType);

        return new ByteArrayInputStream(jpegBytes);
    }

    /**
     * Only the exact string "image/png" gives PNG, and PNG ignores the quality hint because it is
     * lossless. Every other value, null included, gives JPEG.
     */
    public byte[] getJpegByteArrayFromBitmap(Bitmap bitmap, int quality, String mimeType) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if ("image/png".equals(mimeType)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        return stream.toByteArray();
    }

    public FrameLayout loadAvatarIntoInCallView(Context context, FrameLayout constraintLayout, AbstractNamedAvatarIdentifiable ballyhoojAvatar) {
        // Shows the person's avatar rather than the group icon.
        return loadAvatarIntoInCallView(context, constraintLayout, ballyhoojAvatar, false);
    }

    /**
     * Clears the container, then shows one of four things: the group icon, the avatar url loaded
     * as a circle, initials over a tinted background, or the themed default avatar. It returns the
     * same container it was given.
     */
    public FrameLayout loadAvatarIntoInCallView(Context context, FrameLayout constraintLayout, AbstractNamedAvatarIdentifiable ballyhoojAvatar, boolean isGroupIcon) {
        AppCompatImageView imageView = new AppCompatImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        // Removing the old children first means repeated calls replace the avatar instead of
        // stacking views.
        constraintLayout.removeAllViews();
        if (isGroupIcon) {
            imageView.setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_icon_group));
            imageView.setClipToOutline(true);
            constraintLayout.addView(imageView);
        } else if (ballyhoojAvatar != null && !TextUtils.isEmpty(ballyhoojAvatar.getAvatarUrl())) {
            getInstance().loadImageIntoView(ballyhoojAvatar.getAvatarUrl(), imageView);
            constraintLayout.addView(imageView);
        } else if (ballyhoojAvatar != null && !TextUtils.isEmpty(ballyhoojAvatar.getAvatarColor()) && !TextUtils.isEmpty(ballyhoojAvatar.getUserInitials())) {
            imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.avatar_bg));

            String color = ballyhoojAvatar.getAvatarColor();
            // Adds the missing "#" so "3F51B5" becomes "#3F51B5". Color.parseColor throws
            // IllegalArgumentException on text it cannot parse.
            if (!color.startsWith("#")) {
                color = "#".concat(color);
            }
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));
            imageView.setBackgroundTintList(colorStateList);

            AppCompatTextView initialView = new AppCompatTextView(context);
            initialView.setLayoutParams(layoutParams);
            initialView.setText(ballyhoojAvatar.getUserInitials());
            initialView.setGravity(Gravity.CENTER);
            initialView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            //noinspection DuplicateExpressions
            initialView.setPadding(
                    (int) context.getResources().getDimension(R.dimen.avatar_initials_padding),
                    (int) context.getResources().getDimension(R.dimen.avatar_initials_padding),
                    (int) context.getResources().getDimension(R.dimen.avatar_initials_padding),
                    (int) context.getResources().getDimension(R.dimen.avatar_initials_padding)
            );

            // Uniform auto-sizing makes the initials fit the padded area of the view.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(initialView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

            // The image is added before the text, and FrameLayout draws its children in that
            // order, so the initials sit on top.
            constraintLayout.addView(imageView);
            constraintLayout.addView(initialView);
        } else {
            // An empty url sends loadImageIntoView straight to its themed-avatar fallback.
            getInstance().loadImageIntoView("", imageView);
            constraintLayout.addView(imageView);
        }
        return constraintLayout;
    }

    public File createTmpImageFile(Context context) {
        // Names the file from the current milliseconds and places it directly in the cache
        // directory, not in resource_cache.
        return createTmpImageFile(context, "tmp_image_file_" + System.currentTimeMillis() + ".jpg");
    }

    public File createTmpVideoFile(Context context) {
        // Video files go through createTmpImageFile as well, so they land in the same cache
        // directory.
        return createTmpImageFile(context, "video_file_" + System.currentTimeMillis() + ".mp4");
    }

    public File createTmpImageFile(Context context, String fileName) {
        // Returns a path only; the file itself is not created.
        return new File(context.getCacheDir(), fileName);
    }

    /**
     * A Picasso transformation that rotates the decoded bitmap using the rotation info ImageHelper
     * reads for uri. A null uri or a file scheme returns the input unchanged, and a failed
     * rotation logs the error and returns the input.
     */
    public static class DocumentExifTransform implements Transformation {
        public Context context;
        public Uri uri;

        public DocumentExifTransform(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            // Objects.equals copes with a null scheme, so a relative uri counts as not-file and
            // gets the rotation.
            if (uri != null && (!Objects.equals(uri.getScheme(), "file"))) {
                try {
                    ImageHelper.RotationInfo rotationInfo = ImageHelper.readRotationInfo(bitmap, context, uri);
                    return ImageHelper.applyRotation(bitmap, rotationInfo.matrix, false, false);
                } catch (Exception e) {
                    Timber.e(e);
                    return bitmap;
                }
            } else {
                return bitmap;
            }
        }

        @Override
        public String key() {
            // Picasso caches transformed results under this key, so each uri gets its own entry.
            return "documentExifTransform(" + uri + ")";
        }
    }

    /**
     * Maps 90 to ORIENTATION_ROTATE_270, 180 to ORIENTATION_ROTATE_180 and 270 to
     * ORIENTATION_ROTATE_90. Any other value, including 0, 360 and negative numbers, gives
     * ORIENTATION_NORMAL; default is written first but is reached only when no case matches.
     */
    public int getExifOrientationFromRotation(int rotation){
        switch (rotation) {
            default:
                return ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_270;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_90;
        }
    }
}
