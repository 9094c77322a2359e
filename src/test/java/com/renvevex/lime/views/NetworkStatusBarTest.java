/*
 * Checks the text and visibility a NetworkStatusBar takes after show(), with and without an active
 * network. Each test places a hidden bar in a fresh activity's content before calling show().
 */
package com.renvevex.lime.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvevex.lime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * The main screen's connection bar: without a network it says the service is unreachable, with
 * one that the app is connecting, and it opens after a short delay.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusBarTest {

    /**
     * Starts the bar as GONE inside a FrameLayout that becomes the activity's content, so a
     * VISIBLE result can only come from show().
     */
    private NetworkStatusBar barIn(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        NetworkStatusBar bar = new NetworkStatusBar(activity);
        bar.setVisibility(View.GONE);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        return bar;
    }

    @Test
    public void withoutANetworkTheBarSaysUnreachableAndOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity manager report no network for this
        // activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkStatusBar bar = barIn(activity);

        bar.show();
        // Runs the main looper's tasks that fall due in the next 150 ms, so an opening that show()
        // posts with a delay has happened before the checks.
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(activity.getString(R.string.unreachable), bar.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void withANetworkTheBarSaysConnecting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkStatusBar bar = barIn(activity);

        // No looper time passes here, so the connecting text is read straight after show(). This
        // test leaves the connectivity manager in its default state.
        bar.show();

        assertEquals(activity.getString(R.string.connecting), bar.getText().toString());
    }
}
