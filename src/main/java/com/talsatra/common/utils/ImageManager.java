package com.talsatra.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and shows images (remote urls and local files) through the image loader, with a memory
 * and disc cache. Local files are named with the "file://" scheme.
 */
public class ImageManager {
    private static final String LOCAL_FILE_PREFIX = "file://";

    private static DisplayImageOptions sDisplayOptions;

    /**
     * Told when every image of loadImages was loaded (or failed, then without its bitmap).
     */
    public interface OnImagesDoneLoadingListener {
        void onImagesDoneLoading(Map<String, Bitmap> urlToBitmap);
    }

    public static void initInstance(Context context) {
        sDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(8 * 1024 * 1024))
                .defaultDisplayImageOptions(sDisplayOptions)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    private static String adjust(String url) {
        return adjustLocalFileUriIfNeeded(url);
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(adjust(url), imageView);
    }

    public static void displayImage(String url, ImageView imageView, @DrawableRes int placeholder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(sDisplayOptions)
                .showImageOnLoading(placeholder)
                .showImageOnFail(placeholder)
                .showImageForEmptyUri(placeholder)
                .build();
        ImageLoader.getInstance().displayImage(adjust(url), imageView, options);
    }

    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        // The image loader tells an empty address as loaded (with no bitmap); the listener is not told, so what the
        // caller shows until a load (a placeholder) stays, as when a given image fails to load.
        ImageLoader.getInstance().displayImage(adjust(url), imageView, TextUtils.isEmpty(url) ? null : listener);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(adjust(url), listener);
    }

    public static Bitmap loadImageSync(String url) {
        return ImageLoader.getInstance().loadImageSync(adjust(url));
    }

    /**
     * Loads all the images and reports them together once the last one is done.
     */
    public static void loadImages(final OnImagesDoneLoadingListener listener, final String... urls) {
        final Map<String, Bitmap> loaded = new HashMap<>();
        if (urls == null || urls.length == 0) {
            listener.onImagesDoneLoading(loaded);
            return;
        }
        final int[] remaining = {urls.length};
        for (final String url : urls) {
            ImageLoader.getInstance().loadImage(adjust(url), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    done(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    done(null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    done(null);
                }

                private void done(Bitmap bitmap) {
                    synchronized (loaded) {
                        if (bitmap != null) {
                            loaded.put(url, bitmap);
                        }
                        remaining[0]--;
                        if (remaining[0] == 0) {
                            listener.onImagesDoneLoading(loaded);
                        }
                    }
                }
            });
        }
    }

    public static Bitmap getBitmapFromCache(String url) {
        return ImageLoader.getInstance().getMemoryCache().get(adjust(url));
    }

    public static void saveBitmapToCache(String url, Bitmap bitmap) {
        ImageLoader.getInstance().getMemoryCache().put(adjust(url), bitmap);
    }

    public static void removeItemFromCache(String url) {
        ImageLoader.getInstance().getMemoryCache().remove(adjust(url));
        if (ImageLoader.getInstance().getDiskCache() != null) {
            ImageLoader.getInstance().getDiskCache().remove(adjust(url));
        }
    }

    public static boolean isLocalUrlFormat(String url) {
        return url != null && url.startsWith(LOCAL_FILE_PREFIX);
    }

    /**
     * A file path as a local url ("file://" and the path).
     */
    public static String convertToLocalUrl(String path) {
        return isLocalUrlFormat(path) ? path : LOCAL_FILE_PREFIX + path;
    }

    public static String dropLocalFileUriPrefix(String url) {
        return isLocalUrlFormat(url) ? url.substring(LOCAL_FILE_PREFIX.length()) : url;
    }

    /**
     * A plain file path (starting with "/") becomes a local url; anything else is kept.
     */
    public static String adjustLocalFileUriIfNeeded(String url) {
        return url != null && url.startsWith("/") ? LOCAL_FILE_PREFIX + url : url;
    }
}
