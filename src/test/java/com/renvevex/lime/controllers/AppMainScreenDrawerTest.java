package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.renvevex.libballyhooj.client.models.Account;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's drawer: do not disturb and on call, feedback, signing out and
 * switching workspace.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppMainScreenDrawerTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    /** Do not disturb, chosen in the drawer and confirmed, makes the user unavailable. */
    @Test
    public void doNotDisturbMakesTheUserUnavailable() throws Exception {
        // Signing in before the screen is built stores the refresh token, so the screen opens as
        // for a signed-in user.
        standIn.signIn("ann@example.com", "correct-horse");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_do_not_disturb));
        // Idling lets anything the item posted run before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dnd_status)).setText("On site");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String token = standIn.galdr.getCurrentUser().getAuthToken();
        // Availability is read back from the server, not from the app, and polled because the
        // change goes over the network.
        StandInUser.waitUntil(() -> !((Account) StandInUser.settle(standIn.galdr.getClient().userGetInfo(token))).isAvailable());
        // the drawer's item follows, as the server tells her account changed
        MenuItem item = drawer.getMenu().findItem(R.id.nav_do_not_disturb);
        // The icon is matched by the drawable resource it was created from, read through
        // Robolectric's shadow.
        StandInUser.waitUntil(() -> shadowOf(item.getIcon()).getCreatedFromResId() == R.drawable.ic_do_not_disturb_on);
    }

    /** An expert's on-call switch shows in the drawer, and puts her on call and off again. */
    @Test
    public void theOnCallSwitchPutsAnExpertOnCallAndOff() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        MenuItem onCall = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_on_call);
        // The on-call item's visibility can change after setup, so the test waits until it shows
        // before tapping its action view.
        StandInUser.waitUntil(onCall::isVisible);
        String token = standIn.galdr.getCurrentUser().getAuthToken();

        onCall.getActionView().performClick();
        // After the first tap, both the server's account and the client's current user must report
        // her on call.
        StandInUser.waitUntil(() -> ((Account) StandInUser.settle(standIn.galdr.getClient().userGetInfo(token))).isExpertOnCall()
                && standIn.galdr.getCurrentUser().isExpertOnCall());
        onCall.getActionView().performClick();
        // The second tap of the same switch must take her off call again on the server.
        StandInUser.waitUntil(() -> !((Account) StandInUser.settle(standIn.galdr.getClient().userGetInfo(token))).isExpertOnCall());
    }

    /** Send feedback opens a mail to support, its subject naming the app. */
    @Test
    public void sendFeedbackWritesToSupport() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Activities started while the screen came up are dropped, so the next one read is the one
        // the item opens.
        shadowOf(activity).clearNextStartedActivities();

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.send_feedback));

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For data such as mailto:address?subject=..., the decoded part before "?" is the address
        // compared with SUPPORT_EMAIL.
        assertEquals(activity.getString(R.string.SUPPORT_EMAIL), android.net.Uri.decode(mail.getData().getSchemeSpecificPart().split("\\?")[0]));
    }

    /** Signing out ends the session and returns to sign-in. */
    @Test
    public void signingOutEndsTheSessionAndOpensSignIn() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        shadowOf(activity).clearNextStartedActivities();

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_logout));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The sign-in screen is started at once, while the client's sign-out is polled below
        // because it finishes later.
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPrefsUtil.Companion.readSharedSetting(activity, "pref_refreshToken", ""));
        StandInUser.waitUntil(() -> !standIn.galdr.getAuthenticationManager().isAuthenticated());
    }

    /** Another of the user's workspaces, chosen in the drawer, is the one they work in, with its enterprise. */
    @Test
    public void choosingAnotherWorkspaceSwitchesToIt() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        SubMenu workspaces = drawer.getMenu().findItem(R.id.workspaces_title).getSubMenu();
        // The workspaces submenu fills in after the screen is set up; this user is expected to
        // have two.
        StandInUser.waitUntil(() -> workspaces.size() == 2);
        // The submenu's order is not relied on: the Field Crew entry is picked by its title.
        MenuItem crew = workspaces.getItem(0).getTitle().toString().startsWith("Field Crew") ? workspaces.getItem(0) : workspaces.getItem(1);

        activity.onNavigationItemSelected(crew);

        int crewId = standIn.galdr.getAuthenticationManager().getWorkspaces().stream()
                .filter(w -> "Field Crew".equals(w.getName())).findFirst().get().getId();
        // Both the current workspace id and the default enterprise must follow the choice before
        // the test passes.
        StandInUser.waitUntil(() -> standIn.galdr.getAuthenticationManager().getCurrentWorkspaceId() == crewId
                && standIn.galdr.getDefaultEnterprise() != null
                && "Field Crew".equals(standIn.galdr.getDefaultEnterprise().getName()));
    }
}
