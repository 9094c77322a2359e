package com.renvevex.lime.controllers.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * The identity provider sends the browser back to the app with Galdr tokens; the sign-in
 * screen checks the state it sent and signs the user in with them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OauthReturnTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theOauthReturnSignsTheUserIn() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        // what HLWelcomeFragment.checkLoginType keeps before opening the provider's page
        SharedPrefsUtil.Companion.saveSharedSetting(activity, "pref_oauth_k_value", "k-1");
        String state = Base64.encodeToString(new JSONObject().put("k", "k-1").toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
        // the tokens the provider's federation with Galdr hands back for Ann
        Object[] tokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"ann@example.com", "correct-horse", "d"});
        Uri back = Uri.parse("com.example.oauthclient://oauthsignin").buildUpon()
                .appendQueryParameter("primary_token", (String) tokens[0])
                .appendQueryParameter("primary_refresh", (String) tokens[1])
                .appendQueryParameter("state", state).build();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, back));

        StandInUser.waitUntil(() -> activity.isFinishing());
        assertEquals("Ann Example", HLClient.INSTANCE.getCurrentUser().getName());
        assertEquals(tokens[1], SharedPrefsUtil.Companion.readSharedSetting(activity, "pref_refreshToken", ""));
        assertEquals(AppMainScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
