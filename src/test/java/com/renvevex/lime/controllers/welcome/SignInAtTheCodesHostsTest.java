package com.renvevex.lime.controllers.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

/**
 * Signing in as a person would, with the code's own host names resolved to the stand-ins on this
 * machine (stubs/hosts/hosts): data center and login type, password, and a returning user signed
 * in again when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInAtTheCodesHostsTest {

    @Rule
    public StandInUser standIn = new StandInUser(true);

    /** The user name brings the password field; a wrong password is refused, the right one signs in. */
    @Test
    public void aUserNameBringsThePasswordFieldAndTheRightPasswordSignsIn() throws Exception {
        standIn.hosts.http.addUser("ann@example.com", Collections.emptyList());
        standIn.hosts.http.setDataCenter("ann@example.com", "proda");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.signin_email_or_username_txt);
        EditText password = activity.findViewById(R.id.signin_password_txt);
        View passwordField = activity.findViewById(R.id.signin_password_layout);

        user.setText("ann@example.com");
        activity.findViewById(R.id.signin_button).performClick();
        StandInUser.waitUntil(() -> passwordField.getVisibility() == View.VISIBLE);

        password.setText("wrong-horse");
        activity.findViewById(R.id.signin_button).performClick();
        StandInUser.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("authentication_failed") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("correct-horse");
        activity.findViewById(R.id.signin_button).performClick();
        StandInUser.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AppMainScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ann Example", HLClient.INSTANCE.getCurrentUser().getName());
    }

    /** With a stored refresh token, starting the app connects and signs the user in again. */
    @Test
    public void aReturningUserIsSignedInAgainWhenTheAppStarts() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Object[] tokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"ann@example.com", "correct-horse", "d"});
        SharedPrefsUtil.Companion.saveSharedSetting(context, "pref_refreshToken", (String) tokens[1]);
        // the app starts its client itself
        HLClient.INSTANCE.getHlGaldrClient().shutdown();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AppMainScreen screen = Robolectric.buildActivity(AppMainScreen.class, launch).setup().get();

        StandInUser.waitUntil(() -> HLClient.INSTANCE.authenticated()
                && "Ann Example".equals(HLClient.INSTANCE.getCurrentUser().getName()));
        assertFalse(screen.isFinishing());
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(next.getComponent()).contains(WelcomeActivity.class.getName()));
    }
}
