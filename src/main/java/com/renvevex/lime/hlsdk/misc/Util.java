/*
 * Stateless static helpers: pixel recolouring, reading the "sub" field from a dot-separated token,
 * theme colour and dimension lookups, and building help links from the stored data center and
 * ENVIRONMENT_CONFIG. There are also network status, MD5 hex strings, a one-button alert dialog,
 * drawable tinting and loose user-id comparison. No method keeps state between calls.
 */
package com.renvevex.lime.hlsdk.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvevex.lime.hlsdk.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    /**
     * Compares whole ARGB ints, so only exact matches, alpha included, are replaced. setPixels
     * requires the bitmap to be mutable.
     */
    public static void replaceColor(int srcColor, int destColor, Bitmap bitmap) {
        // Copies every pixel into one int array, so a 1000x1000 bitmap needs a 4 MB array.
        int bitmapSize = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[bitmapSize];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < bitmapSize; i++) {
            if (pixels[i] == srcColor) {
                pixels[i] = destColor;
            }
        }

        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Decodes the second dot-separated segment as Base64 and returns its "sub" field. A null or
     * empty token gives "", and bad JSON or a missing "sub" also gives "" after printing the stack
     * trace.
     */
    public static String decodeUserId(String jwtEncoded) {

        String userid = "";

        if (!TextUtils.isEmpty(jwtEncoded)) {

            String[] split = jwtEncoded.split("\\.");

            String id = "";

            // new String without a charset uses the platform default, which is UTF-8 on Android.
            String x = new String(Base64.decode(split[1], Base64.DEFAULT));

            JSONObject json;
            try {
                json = new JSONObject(x);
                id = json.getString("sub");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            userid = id;
        }

        return userid;
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();

        // A new TypedValue's data is 0, so no extra style is applied and colorAccent resolves from
        // the context's theme.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorAccent});
        // Returns 0 when the attribute is not set.
        int color = a.getColor(0, 0);

        // The colour is read before the TypedArray is recycled, because it must not be used after
        // recycle.
        a.recycle();

        return color;
    }

    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return android_id;
    }

    /**
     * Rounds up. For example, 1.5 dp at density 1.5 is 2.25 px and becomes 3, and any positive dp
     * gives at least 1 px.
     */
    public static int getDpUnits(float dpUnits, Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpUnits,
                context.getResources().getDisplayMetrics());
        return (int) Math.ceil(px);
    }

    public static Uri getHelpSpaceUrlFromPartial(Context context, String partialUrl) {
        if (TextUtils.isEmpty(partialUrl)) return Uri.EMPTY;

        String spaceId = partialUrl.substring(1);

        Uri.Builder builder = new Uri.Builder();

        // The stored label is used directly as the outer key of ENVIRONMENT_CONFIG, so it must be
        // one of the DataCenter labels.
        String dataCenter = SharedPrefsUtil.Companion.readSharedSetting(context.getApplicationContext(),
                "hl_data_center", Environment.DEFAULT_DATACENTER.getLabel());

        // This literal key is the value of Environment.APP_LINK_HOST.
        String appLinkHost = Environment.ENVIRONMENT_CONFIG.get(dataCenter).get("app_link_host");

        builder.scheme("https")
                .authority(appLinkHost)
                .appendPath(spaceId);

        return builder.build();
    }



    /**
     * Returns "ERROR" when the manager, the active network or its capabilities are missing. Wi-Fi
     * is tested before cellular, so a network that reports both is "WIFI", and any other transport
     * is "UNKNOWN".
     */
    public static String getNetworkType(@Nullable ConnectivityManager connectivityManager) {
        String networkType = "ERROR";

        if(connectivityManager != null) {

            Network network = connectivityManager.getActiveNetwork();

            if (network != null) {

                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

                if (networkCapabilities != null) {

                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        networkType = "WIFI";
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        networkType = "CELLULAR";
                    } else {
                        networkType = "UNKNOWN";
                    }
                }
            }

        }

        return networkType;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        return info != null && info.isConnected();
    }

    public static boolean isValidEmailAddress(String email) {
        // Requires only some text, an @ and more text. "a@b" and "a@b@c" pass, while "a@" and "@b"
        // fail, and no dot is needed.
        return email.matches("^.+@.+$");
    }

    /**
     * Hashes the string's bytes in the default charset and returns 32 lowercase hex digits. If MD5
     * were unavailable the result would be "".
     */
    public static String md5Convert(String s) {
        String md5Converted = "";

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());

            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();

            for (byte b : digest) {
                // Padding to two digits keeps leading zeros, so a byte of 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }

            md5Converted = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5Converted;
    }

    /**
     * The positive button uses the platform "OK" string and only dismisses the dialog. The dialog
     * is shown at once, so the context must be able to host a window.
     */
    public static void showAlertDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                context.getResources().getString(android.R.string.ok),
                (dialog, which) -> alertDialog.dismiss());

        alertDialog.show();
    }

    @Nullable
    public static Drawable tintDrawable(Context context, @DrawableRes int iconId, int drawableTint) {
        Drawable hlAppIcon = ContextCompat.getDrawable(context, iconId);


        if (hlAppIcon != null) {

            DrawableCompat.setTint(hlAppIcon, resolveColor(context, drawableTint));
            // unwrap returns the drawable itself unless it is a compat wrapper, so callers get the
            // tinted drawable and not a wrapper.
            Drawable unwrapped = DrawableCompat.unwrap(hlAppIcon);

            return unwrapped;

        } else {

            return null;
        }

    }

    /**
     * The accent attribute or the accent colour resource maps to the theme accent. Any other value
     * is tried as a colour resource id, and if that lookup throws, the value is returned
     * unchanged. For example, 0xFF112233 is not a resource id, so it comes back as is.
     */
    public static int resolveColor(Context context, int drawableTint) {

        //check for special named color
        if (drawableTint == R.attr.colorAccent || drawableTint == R.color.accentColor) {
            return getAccentColor(context);
        } else {
            try {
                drawableTint = ContextCompat.getColor(context, drawableTint);
                return drawableTint;
            } catch (Exception e) {
                return drawableTint;
            }
        }
    }

    /**
     * A String on either side is compared with the other side's toString, so "42" equals Integer
     * 42. Otherwise equals is used, two nulls are equal, and a String against null is unequal.
     */
    public static boolean userIdsAreEqual(Object userId1, Object userId2) {
        if (userId1 instanceof String) {
            return userId2 != null && userId1.equals(userId2.toString());
        }

        if (userId2 instanceof String) {
            return userId1 != null && userId2.equals(userId1.toString());
        }

        return userId1 == userId2 || (userId1 != null && userId1.equals(userId2));
    }

}
