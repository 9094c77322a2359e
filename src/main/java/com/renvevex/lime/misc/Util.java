/*
 * Static UI and data helpers: drawable tinting, color math, loose user-id comparison, a
 * connectivity check, dialogs, snackbars, Custom Tabs launching and packing a Disclaimer into a
 * Bundle. The class holds no state, and only the two snackbar overloads call each other. The
 * private constructor blocks instantiation.
 */
package com.renvevex.lime.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.renvevex.libballyhooj.client.models.Disclaimer;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.CustomTabActivityHelper;
import com.renvevex.lime.controllers.WebViewFallback;

public final class Util {

    private Util(){ }

    public static Drawable tintDrawable(Context context, int drawable, int color){
        // Both drawable and color are resource ids; the color id is resolved to an ARGB int before
        // tinting, and wrapping lets DrawableCompat apply the tint on older API levels.
        Drawable temp = AppCompatResources.getDrawable(context, drawable);
        temp = DrawableCompat.wrap(temp);
        DrawableCompat.setTint(temp, ContextCompat.getColor(context, color));
        return DrawableCompat.unwrap(temp);
    }

    //compares two user ids, either of which may be a String
    public static boolean userIdsAreEqual(Object userId1, Object userId2){
        // If either side is a String, the other is compared by its toString, so "42" equals
        // Integer 42, while a String against null is false.
        if(userId1 instanceof String) {
            return userId2 != null && userId1.equals(userId2.toString());
        }
        else if(userId2 instanceof String){
            return userId1 != null && userId2.equals(userId1.toString());
        }
        else{
            // When neither side is a String, two nulls match by identity and otherwise equals
            // decides, so Integer 42 and Long 42 differ.
            return (userId1 == userId2) || (userId1 != null && userId1.equals(userId2));
        }
    }

    public static boolean isValidEmailAddress(String email) {
        // matches needs the whole string to fit: at least one character, an '@', then at least one
        // more, so "a@b" passes and "@b" fails.
        return email.matches("^.+@.+$");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static int getAttributeColor(@NonNull Context context, @AttrRes int colorId) {
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[] { colorId });
        // Falls back to 0, fully transparent, when the attribute does not resolve to a color; the
        // array is recycled right after and must not be read again.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static int darkenColor(int color, float factor) {
        // Only the low 24 bits are kept, so alpha is dropped and HSVToColor returns an opaque
        // color.
        String hex = String.format("#%06X", (0xFFFFFF & color));
        float hsv[] = new float[3];
        android.graphics.Color.RGBToHSV(Integer.valueOf(hex.substring(1, 3), 16),
                Integer.valueOf(hex.substring(3, 5), 16), Integer.valueOf(hex.substring(5, 7), 16), hsv);
        // Scales brightness: red 0xFF0000 with factor 0.2 has V 1.0, which becomes 0.8 and gives
        // 0xFFCC0000; a factor of 0 keeps the shade and 1 gives black.
        hsv[2] = hsv[2] * (1f - factor);
        color = android.graphics.Color.HSVToColor(hsv);
        return color;
    }

    public static int manipulateColorTransparency(int color, int opacity) {
        // opacity is the new alpha from 0 to 255 and replaces the old one, so 128 gives about half
        // transparency while RGB is kept.
        return android.graphics.Color.argb(opacity, android.graphics.Color.red(color),
                android.graphics.Color.green(color), android.graphics.Color.blue(color));
    }

    public static void _showAlertDialog(String title, String message, Context context) {
        final AlertDialog alert = new MaterialAlertDialogBuilder(context).create();
        alert.setTitle(title);
        alert.setMessage(message);
        // The button listener dismisses the same dialog, reached through the final local.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(android.R.string.ok), (dialog, which) -> alert.dismiss());
        alert.show();
    }

    public static Bundle getBundleFromDisclaimer(Disclaimer disclaimer) {
        Bundle bundle = new Bundle();
        // The keys are plain strings, so whatever reads this Bundle must use the same names.
        bundle.putString("enterprise_name", disclaimer.getEnterpriseName());
        bundle.putInt("enterprise_id", disclaimer.getEnterpriseId());
        bundle.putString("disclaimer_text", disclaimer.getDisclaimerText());
        bundle.putBoolean("needs_acceptance", disclaimer.getNeedsAcceptance());
        return bundle;
    }

    public static void openCustomTab(Activity activity, String url) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        intentBuilder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(com.renvevex.lime.hlsdk.misc.Util.getAccentColor(activity))
                        .setSecondaryToolbarColor(com.renvevex.lime.hlsdk.misc.Util.getAccentColor(activity))
                        .build()
        );

        // Opening is handed to CustomTabActivityHelper with the accent-colored tab intent, the
        // parsed url and a new WebViewFallback.
        CustomTabActivityHelper.openCustomTab(activity,
                intentBuilder.build(), Uri.parse(url), new WebViewFallback());
    }


    public static void showNetworkUnavailableSnack(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // A fragment not attached to an activity returns null here, and the call does nothing.
        if (activity == null)
            return;
        showNetworkUnavailableSnack(activity);
    }


    public static void showNetworkUnavailableSnack(FragmentActivity activity) {
        // The snackbar anchors on the app_main_screen_root view, so an activity whose layout lacks
        // it shows nothing.
        View view = activity.findViewById(R.id.app_main_screen_root);
        if (view == null)
            return;
        Snackbar snackbar = Snackbar
                .make(view, R.string.network_unavailable_action, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
