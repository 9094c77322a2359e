package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.welcome.WelcomeActivity;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Job 9: signing out from the main screen's drawer ends the session and returns to sign-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppMainScreenLogoutTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void signingOutEndsTheSessionAndOpensSignIn() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        shadowOf(activity).clearNextStartedActivities();

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_logout));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPrefsUtil.Companion.readSharedSetting(activity, "pref_refreshToken", ""));
        StandInUser.waitUntil(() -> !standIn.galdr.getAuthenticationManager().isAuthenticated());
    }
}
