package com.talsatra.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.TypedValue;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.talsatra.common.BaseTalsaTraApplication;

import java.util.Locale;

/**
 * Gets the resources from the application context.
 */
public class ResourcesManager {

    private static final String LOG_TAG = "ResourcesManager";
    /**
     * Captured once when the class is loaded, from the application context. The application
     * context must exist before first use.
     */
    private static final Resources RESOURCES = BaseTalsaTraApplication.getContext().getResources();

    public static int currentOrientation() {
        return RESOURCES.getConfiguration().orientation;
    }

    public static String getString(@StringRes int resId) {
        return RESOURCES.getString(resId);
    }

    public static String getString(@StringRes int resId, Object... args) {
        return RESOURCES.getString(resId, args);
    }

    /**
     * Formats with the default locale, so numbers follow that locale's digits and separators.
     */
    public static String getString(String pattern, Object... args) {
        return String.format(Locale.getDefault(), pattern, args);
    }

    public static String[] getStringArr(@ArrayRes int resId) {
        return RESOURCES.getStringArray(resId);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return RESOURCES.getColor(resId);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        return RESOURCES.getDimensionPixelSize(resId);
    }

    public static float getDisplayMetricsDensity() {
        return RESOURCES.getDisplayMetrics().density;
    }

    /**
     * Returns the cached Resources manager.
     */
    public static Resources getResources() {
        return RESOURCES;
    }

    public static String getQuantityString(@PluralsRes int resId, int singularOrPlural, Object... args) {
        return RESOURCES.getQuantityString(resId, singularOrPlural, args);
    }

    public static int getIntResource(int resId) {
        return RESOURCES.getInteger(resId);
    }

    /**
     * Resolves references first. The resource must hold a float value.
     */
    public static float getFloatResource(int resId) {
        TypedValue typedValue = new TypedValue();
        RESOURCES.getValue(resId, typedValue, true);
        return typedValue.getFloat();
    }

    /**
     * Gets a bitmap or vector drawable resource and returns it as a bitmap.
     *
     * @param resId - the id of the drawable to inflate.
     * @return the bitmap of the drawable, or null if the drawable type is not supported.
     */
    @Nullable
    public static Bitmap getDrawableAsBitmap(int resId) {
        Drawable drawable = ContextCompat.getDrawable(BaseTalsaTraApplication.getContext(), resId);
        return getBitmapFromDrawable(drawable);
    }

    @Nullable
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A null drawable falls through to the error branch. A BitmapDrawable returns its own
        // bitmap instead of a newly drawn one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            // Draws at the intrinsic size. If that size is zero or negative, createBitmap throws
            // IllegalArgumentException.
            return getVectorDrawableBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable);
        } else {
            Log.e(LOG_TAG, "Unsupported drawable type: " + drawable);
            return null;
        }
    }

    /**
     * Every drawable is stretched over the whole canvas and drawn in order, so later ones end up
     * on top. Their bounds stay changed after the call.
     */
    public static Bitmap getVectorDrawableBitmap(int width, int height, Drawable... drawables) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Drawable drawable : drawables) {
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Gets a bitmap for vector drawable with defined width, height and tint.
     * @param resId  vector drawable resource id
     * @param width  result bitmap width
     * @param height result bitmap height
     * @param tint   tint that will be applied to result drawable,
     *               zero(0) value will result drawable without tint
     * @return bitmap for applied{@param tint} to {@param resId} on {@param width}x{@param height} canvas
     */
    @Nullable
    public static Bitmap getVectorDrawableBitmap(int resId, int width, int height, @ColorInt int tint) {
        Drawable drawable = ContextCompat.getDrawable(BaseTalsaTraApplication.getContext(), resId);
        if (drawable instanceof VectorDrawable) {
            if (tint != 0) {
                drawable.mutate().setTint(tint);
            }
            return getVectorDrawableBitmap(width, height, drawable);
        } else {
            Log.e(LOG_TAG, "getVectorDrawableBitmap. Not a vector drawable: " + drawable);
            return null;
        }
    }

    /**
     * Gets the drawable for the resource defined by {@param resId}
     */
    public static Drawable getResourceDrawable(int resId) {
        return ContextCompat.getDrawable(BaseTalsaTraApplication.getContext(), resId);
    }

    /**
     * Looks up an id in the "android" package. Returns 0 when no such id exists.
     */
    public static int getAndroidIdentifier(String key) {
        return RESOURCES.getIdentifier(key, "id", "android");
    }
}
