package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.renvevex.lime.misc.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pages the app opens (sign-in, surveys, legal pages) go to a Custom Tab when a browser offers
 * them; with none, the app's own web view shows the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFallbackTest {

    @Test
    public void withoutACustomTabsBrowserThePageOpensInTheAppsWebView() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Uri page = Uri.parse("https://company.example/legal/privacy");

        Util.openCustomTab(activity, page.toString());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasicWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page.toString(), started.getStringExtra(BasicWebViewActivity.EXTRA_URL));
    }
}
