package com.renvevex.lime.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the page in the app's own web view, BasicWebViewActivity.
 */
public class WebViewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, BasicWebViewActivity.class);
        intent.putExtra(BasicWebViewActivity.EXTRA_URL, uri.toString());
        activity.startActivity(intent);
    }
}
