/*
 * Loads images into chat preview views: a still image with an optional annotations overlay, or a
 * video thumbnail. For images, displayImageAndAnnotations loads the base image through
 * ImageManager and, on success, hands the decoded bitmap to onMarkerImageLoaded. That method
 * either reuses a stored overlay path or asks AnnotationsImageFactory to render an overlay sized
 * to that bitmap, then loads it into a second view. For videos, displayVideoPreview tries a
 * thumbnail URL first and falls back to grabbing a frame from the video on a background thread,
 * with view updates posted back to the UI thread.
 */
package com.talsatra.common.utils.preview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatra.common.adapters.AbsChatAdapter;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.CloudFrontConverter;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.views.annotations.AnnotationsImageFactory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import javax.annotation.Nullable;

public class PreviewHelper {

    private static final String LOG_TAG = "PreviewHelper";

    /**
     * isTryingCloudFront marks a retry. It is false on the first call and true on the single retry
     * against the converted bucket URL, which stops any further retries.
     */
    public static void displayImageAndAnnotations(ImageWithAnnotationsHolder imageWithAnnotationsHolder, String imageUrl, ImageView imageIv, ImageView annotationsIv, boolean isTryingCloudFront, View viewToFadeIn) {
        // Cleared before loading so that a previous overlay does not stay on top of the new image
        // while it loads.
        annotationsIv.setImageDrawable(null);
        ImageManager.displayImage(imageUrl, imageIv, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                Log.d(LOG_TAG, "displayImageAndAnnotations() onLoadingComplete");
                // On success viewToFadeIn is hidden and the image is shown; the bitmap is then
                // passed on so the overlay can match its size.
                viewToFadeIn.setVisibility(View.GONE);
                imageIv.setVisibility(View.VISIBLE);
                onMarkerImageLoaded(bitmap, imageWithAnnotationsHolder, annotationsIv);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On the first failure, a URI containing "cloudfront" is converted to a bucket
                // URL. That URL is stored on the holder as its thumbnail and loaded again with
                // isTryingCloudFront set to true.
                if (!isTryingCloudFront) {
                    if (!TextUtils.isEmpty(imageUri) && imageUri.contains("cloudfront")) {
                        String newImageUrl = CloudFrontConverter.convertCloudFrontToBucketUrl(imageUrl);
                        imageWithAnnotationsHolder.setThumbnail(newImageUrl);
                        displayImageAndAnnotations(imageWithAnnotationsHolder, newImageUrl, imageIv, annotationsIv, true,
                                viewToFadeIn);

                    }
                } else {
                    // Only after the retry also fails is viewToFadeIn shown and the image view
                    // made invisible, which keeps its layout space.
                    viewToFadeIn.setVisibility(View.VISIBLE);
                    imageIv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns at once when the holder has no annotations info. A stored overlay path is reused.
     * Otherwise the overlay file is rendered at the base bitmap's width and height, with the item
     * id and the annotations' hashCode passed as strings.
     */
    private static void onMarkerImageLoaded(final Bitmap bitmap, final ImageWithAnnotationsHolder imageWithAnnotationsHolder, final ImageView annotationsIv) {
        Log.d(LOG_TAG, "onMarkerImageLoaded() ");
        if (!imageWithAnnotationsHolder.hasAnnotationsInfo()) {
            return;
        }
        Log.d(LOG_TAG, "onMarkerImageLoaded() Loading annotations");
        String annotationImagePath = imageWithAnnotationsHolder.getAnnotationImagePath();
        if (annotationImagePath == null) {
            AnnotationsImageFactory.getInstance().createAnnotationsImageFile(
                    String.valueOf(imageWithAnnotationsHolder.getImageItemId()),
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    imageWithAnnotationsHolder.getAnnotationsInfo().getAnnotations().getAllAnnotations(),
                    imageWithAnnotationsHolder.isAvailableOffline(),
                    String.valueOf(imageWithAnnotationsHolder.getAnnotationsInfo().getAnnotations().hashCode()),
                    annotationsImageFile -> {
                        Log.d(LOG_TAG, "onMarkerImageLoaded().onAnnotationImageCreated()");
                        String imageFilePath = annotationsImageFile.getPath();
                        // The rendered file path is converted to a local URL for ImageManager and
                        // saved on the holder. A later call with the same holder then takes the
                        // else branch and skips rendering.
                        String convertedFilePath = ImageManager.convertToLocalUrl(imageFilePath);
                        imageWithAnnotationsHolder.setAnnotationImagePath(convertedFilePath);
                        onAnnotationImageAvailable(annotationsIv, convertedFilePath);
                    });
        } else {
            Log.d(LOG_TAG, "displayImageAndAnnotations().onLoadingComplete() Found annotations image path");
            onAnnotationImageAvailable(annotationsIv, annotationImagePath);
        }
    }

    private static void onAnnotationImageAvailable(ImageView annotationsIv, String path) {
        // Loads the overlay into its own view, stacked over the base image; this listener only
        // logs.
        ImageManager.displayImage(path, annotationsIv, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Log.d(LOG_TAG, "onAnnotationImageAvailable onLoadingComplete");
            }
        });
    }


    /**
     * videoThumbnailUrl and videoSizeDebugTv may be null. A null or empty thumbnail URL goes
     * straight to frame extraction.
     */
    public static void displayVideoPreview(@Nullable String videoThumbnailUrl, String videoUrl, ImageView videoThumbImageView, View progressBar, @Nullable TextView videoSizeDebugTv) {
        // Fallback that extracts a frame from the video, passing a null listener so that a second
        // failure ends there. On the direct extraction path this listener is also used, so a
        // failed extraction is tried once more before stopping.
        AbsChatAdapter.ImageNotFoundExceptionListener imageNotFoundExceptionListener = () -> {
            Log.d(LOG_TAG, "displayVideoPreview imageNotFound for: " + videoUrl);
            handleThumbnailFromVideo(videoUrl, videoThumbImageView, progressBar, null, videoSizeDebugTv);
        };
        if (TextUtils.isEmpty(videoThumbnailUrl)) {
            handleThumbnailFromVideo(videoUrl, videoThumbImageView, progressBar, imageNotFoundExceptionListener, videoSizeDebugTv);
        } else {
            handleThumbnailFromThumbUrl(videoThumbnailUrl, videoThumbImageView, progressBar, imageNotFoundExceptionListener, videoSizeDebugTv);
        }
    }

    private static void handleThumbnailFromVideo(final String videoUrl, final ImageView videoThumbImageView, final View progressBar, AbsChatAdapter.ImageNotFoundExceptionListener imageNotFoundExceptionListener, @Nullable TextView videoSizeDebugTv) {
        if (!TextUtils.isEmpty(videoUrl)) {
            // The cache lookup and frame decoding run on the shared thread pool, never on the UI
            // thread; every view update goes through runOnUiThread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // Frames are cached under the video URL itself, so a frame extracted once is
                // reused without decoding the video again.
                Bitmap cacheTempBm = ImageManager.getBitmapFromCache(videoUrl);
                if (cacheTempBm != null) {
                    onThumbnailRetrialCompleted(cacheTempBm, progressBar, videoThumbImageView, videoSizeDebugTv);
                    return;
                }
                // We don't have video thumbnail url, we need to extract it from a frame
                Bitmap bitmap = AndroidUtils.retrieveVideoFrameFromVideo(videoUrl);
                if (bitmap != null) {
                    ImageManager.saveBitmapToCache(videoUrl, bitmap);
                    onThumbnailRetrialCompleted(bitmap, progressBar, videoThumbImageView, videoSizeDebugTv);
                } else {
                    Log.e(LOG_TAG, "Failed to retrieve video frame from the video located at " + videoUrl);
                    // The failure listener is run on the UI thread, not on the pool thread.
                    AndroidUtils.runOnUiThread(() -> {
                        if (imageNotFoundExceptionListener != null) {
                            imageNotFoundExceptionListener.imageNotFoundException();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared success handler for both thumbnail paths. It posts to the UI thread, so it can be
     * called from the pool thread. A null bitmap leaves every view unchanged, including the
     * progress bar.
     */
    @SuppressLint("SetTextI18n")
    private static void onThumbnailRetrialCompleted(Bitmap bitmap, View progressBar, ImageView videoThumbImageView, @Nullable TextView videoSizeDebugTv) {
        AndroidUtils.runOnUiThread(() -> {
            if (bitmap != null) {
                progressBar.setVisibility(View.GONE);
                videoThumbImageView.setImageBitmap(bitmap);
                videoThumbImageView.setVisibility(View.VISIBLE);
                if (videoSizeDebugTv != null) {
                    videoSizeDebugTv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Notifies the listener first, which starts frame extraction when the listener came from
     * displayVideoPreview, then logs the reason and its cause.
     */
    private static void onThumbnailRetrialFailed(FailReason failReason, AbsChatAdapter.ImageNotFoundExceptionListener imageNotFoundExceptionListener) {
        Throwable e = failReason.getCause();
        if (imageNotFoundExceptionListener != null) {
            imageNotFoundExceptionListener.imageNotFoundException();
        }
        Log.e(LOG_TAG, failReason.toString(), e);
    }

    private static void handleThumbnailFromThumbUrl(String videoThumbnailUrl, ImageView videoThumbImageView, View progressBar, AbsChatAdapter.ImageNotFoundExceptionListener imageNotFoundExceptionListener, TextView videoSizeDebugTv) {
        // Success goes to the shared completion handler; failure goes to onThumbnailRetrialFailed
        // and from there to the listener.
        ImageManager.displayImage(videoThumbnailUrl, videoThumbImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d(LOG_TAG, "onLoadingComplete() called with: " + "imageUri = [" + imageUri + "], view = [" + view + "], loadedImage = [" + loadedImage + "]");
                onThumbnailRetrialCompleted(loadedImage, progressBar, videoThumbImageView, videoSizeDebugTv);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d(LOG_TAG, "onLoadingFailed() called with: " +
                        "imageUri = [" + imageUri + "], view = [" + view + "], failReason = [" + failReason + "]");
                onThumbnailRetrialFailed(failReason, imageNotFoundExceptionListener);
            }
        });
    }
}
