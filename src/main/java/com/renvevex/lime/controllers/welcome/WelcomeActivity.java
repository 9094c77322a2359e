/*
 * Hosts the welcome screen of the sign-in flow, showing HLWelcomeFragment or
 * RegisterDeviceByPinFragment in welcome_view, always under one tag, and reacting to client
 * callbacks inherited from ClientActivity. Incoming intents can ask for a logout, hand an OAuth
 * return to the welcome fragment, or send the user back to a running call. After a successful
 * login or refresh, when no disclaimer is pending, it starts the next activity as a fresh task and
 * finishes itself. Fragment lookups by tag check the type first, because the pin fragment shares
 * that tag.
 */
package com.renvevex.lime.controllers.welcome;

import com.renvevex.libballyhooj.client.models.PasswordPolicy;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.renvevex.lime.R;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.ClientActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.LogoutEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.misc.ModulesAuthFlowManager;
import com.renvevex.lime.models.HLAuthenticationHelper;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WelcomeActivity extends ClientActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Both fragments share this tag, so findFragmentByTag returns whichever one was last placed in
     * welcome_view.
     */
    private final String HL_WELCOME_FRAGMENT_TAG = "hl_welcome_fragment_tag";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity_layout);
        // On recreation the fragment manager has already restored the fragment, so adding it again
        // is skipped.
        if ((getSupportFragmentManager().findFragmentByTag(HL_WELCOME_FRAGMENT_TAG)) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.welcome_view, new HLWelcomeFragment(), HL_WELCOME_FRAGMENT_TAG).commit();
        }

        // Logout runs after the fragment transaction is queued, and checkForActiveCall can still
        // finish the activity right after.
        if (getIntent() != null && getIntent().hasExtra("doLogout") && Boolean.TRUE.equals(getIntent().getBooleanExtra("doLogout", false))) {
            ModulesAuthFlowManager.INSTANCE.userLogout();
        }
        checkForActiveCall();
    }

    /**
     * replace removes the fragment currently in welcome_view, and with no back stack entry the old
     * one is not kept.
     */
    private void changeFragment(Fragment fragment) {
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.welcome_view, fragment, HL_WELCOME_FRAGMENT_TAG)
                .commit();
    }

    public void switchToHLWelcomeFragment() {
        Fragment fragment = new HLWelcomeFragment();
        changeFragment(fragment);
    }

    public void switchToRegisterDeviceByPinFragment() {
        Fragment fragment = new RegisterDeviceByPinFragment();
        changeFragment(fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later reads such as getNextIntent see this intent's
        // extras, not the launch intent's.
        setIntent(intent);

        // This is an action to logout
        if (intent.getBooleanExtra("doLogout", false)) {
            ModulesAuthFlowManager.INSTANCE.userLogout();
        } else {
            handleNewOauthIntent(intent);
        }
    }

    private void handleNewOauthIntent(Intent intent) {
        // Only a data URI with the expected scheme and a host equal to the oauth_sign_in string
        // counts as an OAuth return; any other intent falls through to the active-call check.
        if (intent.getData() != null
                && TextUtils.equals(intent.getData().getScheme(), "com.example.oauthclient")
                && TextUtils.equals(intent.getData().getHost(), getString(R.string.oauth_sign_in))) {

            // This is a potential oauth2 return
            // get me our fragment
            try {
                // If the pin fragment holds the tag the cast throws ClassCastException, and if no
                // fragment is attached requireNonNull throws; both are logged and the return is
                // dropped.
                HLWelcomeFragment fragment = (HLWelcomeFragment) getSupportFragmentManager().findFragmentByTag(HL_WELCOME_FRAGMENT_TAG);
                Objects.requireNonNull(fragment).decodeOauthReturn(intent.getData());
            } catch (NullPointerException | ClassCastException npe) {
                Timber.e(npe, "couldn't find our fragment");
            }
        } else {
            checkForActiveCall();
        }
    }

    /**
     * When a call is still running, the activity hands off to it and finishes, so the welcome
     * screen is not left on top.
     */
    private void checkForActiveCall() {
        // Are we on a call right now?
        if (!HLGssVideoManager.INSTANCE.isCallFinished()) {
            Timber.d("Currently in a call -> return to it");
            HLClient.INSTANCE.returnToActiveCall();
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        HLAuthenticationHelper.INSTANCE.startHLFullClient();

        // Any stored sp_pin_value other than the "{}" default switches to the pin fragment; a
        // missing key reads as "{}" and leaves the current fragment.
        if (!SharedPrefsUtil.Companion.readSharedSetting(getApplicationContext(), "sp_pin_value", "{}").equals("{}")) {
            this.switchToRegisterDeviceByPinFragment();
        }
    }

    @Override
    protected void onRefreshFailed(int reason) {
        // Preferences are cleared, then LogoutEvent(true) is posted on the default EventBus, and
        // only then is the error dialog shown with the given reason.
        SharedPrefsUtil.Companion.clearSharedPrefs(this);
        EventBus.getDefault().post(new LogoutEvent(true));
        alertDialog(R.string.ALERT_ERROR_HEADING, reason, "authentication_failed");
    }

    @Override
    public void onUserRefreshed(RefreshUserEvent event) {
        // While a disclaimer still needs accepting, the refresh result is ignored here; on failure
        // only the welcome fragment's progress indicator is turned off.
        if (!hlClient.needsToAcceptDisclaimer()) {
            if (event.isSuccess()) {
                proceedLogin();
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(HL_WELCOME_FRAGMENT_TAG);
                if (fragment instanceof HLWelcomeFragment) {
                    ((HLWelcomeFragment) fragment).showProgress(false);
                }

            }
        }
    }

    @Override
    public void onHLConnectionStatusChanged(HLConnectionStatus connectionStatus) {
        // Only CONNECTED fetches the password policy, and the callback forwards it only if the
        // welcome fragment still holds the tag when the result arrives.
        if (connectionStatus == HLConnectionStatus.CONNECTED) {
            HLClient.INSTANCE.getPasswordPolicy().done(
                    passwordPolicy -> {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HL_WELCOME_FRAGMENT_TAG);
                        if (fragment instanceof HLWelcomeFragment) {
                            ((HLWelcomeFragment) fragment).onUserPasswordPolicyRetrieved((PasswordPolicy) passwordPolicy);
                        }
                    }
            );
        }
    }

    @Override
    public void onAuthenticationSuccess(HLAuthenticatedUser user) {
        super.onAuthenticationSuccess(user);

        // The stored username and password are wiped on every success, whether or not login goes
        // on.
        SharedPrefsUtil.Companion.wipeSharedSetting(this, "pref_username");
        SharedPrefsUtil.Companion.wipeSharedSetting(this, "pref_password");
        if (!hlClient.needsToAcceptDisclaimer()) {
            proceedLogin();
        }
    }

    private void proceedLogin() {
        // start user screen activity here
        @NonNull Intent loginIntent = getNextIntent();
        // NEW_TASK with CLEAR_TASK makes the destination the root of a fresh task, so back does
        // not lead to this screen; finish() ends this instance as well.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    @NonNull
    private Intent getNextIntent() {
        // check if there was a next intent in the current intent
        Intent nextIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // An EXTRA_INTENT from the launcher names where to go after login. Its selector is cleared
        // and the resolved component is pinned, and it is kept only if that activity is in this
        // app's package. A component from another package sets nextIntent to null, so
        // AppMainScreen is used instead.
        if (nextIntent != null) {
            // only continue to activities that belong to this app
            nextIntent.setSelector(null);
            ComponentName component = nextIntent.resolveActivity(getPackageManager());
            if (component != null && getPackageName().equals(component.getPackageName())) {
                nextIntent.setComponent(component);
            } else {
                Timber.w("Ignoring next intent outside of this app");
                nextIntent = null;
            }
        }
        if (nextIntent == null) {
            // apparently not, so start the default destination in the app
            nextIntent = new Intent(WelcomeActivity.this, AppMainScreen.class);
        }
        return nextIntent;
    }

    @Override
    public void onAuthenticationFailed(Throwable exception) {
        // The progress indicator is hidden before the shared error handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HL_WELCOME_FRAGMENT_TAG);
        if (fragment instanceof HLWelcomeFragment) {
            ((HLWelcomeFragment) fragment).showProgress(false);
        }

        handleAuthFailedError(exception);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
