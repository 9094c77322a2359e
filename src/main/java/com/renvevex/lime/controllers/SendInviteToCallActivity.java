/*
 * Hosts the invite screens as pages of a ViewPager2 that only a bottom navigation bar can switch
 * between, and reports the outcome of one-time-use link invites with toasts. Intent extras decide
 * the night mode and which pages exist. Call-manager checks and the current user's license also
 * shape the page set. Menu items map to adapter item ids, positions are looked up through the
 * adapter, and transitionToTab keeps the visible page and the action bar title in step. EventBus
 * handlers drive the network status bar, close the screen when a call ends and turn invite results
 * into messages.
 */
package com.renvevex.lime.controllers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.R;
import com.renvevex.lime.adapters.SendInvitePagerAdapter;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.OneTimeUseLinkInviteResultEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserInfoEvent;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.core.android_util.ViewExtensionsKt;
import com.renvevex.lime.hlsdk.models.HLPermissions;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent;
import com.renvevex.lime.views.NetworkStatusBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class SendInviteToCallActivity extends ClientActivity
{
    /**
     * Holds currentTabPosition across recreation; onCreate restores it before setupPagerAdapter,
     * so the first transitionToTab opens the saved page.
     */
    private static final  String SAVEDSTATE_CURRENT_TAB = "savedstate_current_tab";
    private static final String ARG_FROM_CALL = "from_call";
    private static final String ARG_DARK_THEME = "dark_theme";

    // Currently selected fragment
    private int currentTabPosition = 0;

    private BottomNavigationView bottomNavigationView;
    private ViewPager2 viewPager2;
    private SendInvitePagerAdapter pagerAdapter;

    private NetworkStatusBar mNetworkConnectionBar;
    private static final int REQUEST_READ_CONTACTS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Local night mode is set before super.onCreate so the dark theme is already in place when
        // the layout is inflated.
        if (getIntent().getBooleanExtra(ARG_DARK_THEME, false)) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_to_my_help_space);

        bottomNavigationView = findViewById(R.id.invite_bottom_nav_view);
        mNetworkConnectionBar = findViewById(R.id.connection);

        // Only non-null after recreation; a fresh launch keeps position 0.
        if (savedInstanceState != null) {
            currentTabPosition = savedInstanceState.getInt(SAVEDSTATE_CURRENT_TAB);
        }

        setupPagerAdapter();

        ViewExtensionsKt.setupSystemBarsInsets(
                findViewById(R.id.toolbar_actionbar_invite_to_my_help_space),
                findViewById(R.id.invite_bottom_nav_view)
        );
    }

    private void setupPagerAdapter() {
        viewPager2 = findViewById(R.id.invite_content_view_pager);
        // The pager keeps no page state of its own, because the tab is restored through
        // currentTabPosition; with user input disabled, swipes do nothing and only the bottom bar
        // changes pages.
        viewPager2.setSaveEnabled(false);
        viewPager2.setUserInputEnabled(false);

        // Inside a call, the code page depends on canInviteLink; outside one, only users with an
        // EXPERT license get it, and the directory page needs both canInviteContact and the
        // "directory" permission.
        boolean fromCall = getIntent().getBooleanExtra(ARG_FROM_CALL, false);
        boolean showDir = HLGssVideoManager.INSTANCE.canInviteContact() && HLPermissions.check("directory");
        boolean showCode = fromCall ?
            HLGssVideoManager.INSTANCE.canInviteLink() :
            HLClient.INSTANCE.getCurrentUser().getLicenseType().equals(LicenseType.EXPERT);

        // The adapter builds its page list from these flags, so positions shift with the flags and
        // menu handling has to translate item ids to positions through the adapter.
        pagerAdapter = new SendInvitePagerAdapter(this, fromCall, showDir, showCode);
        viewPager2.setAdapter(pagerAdapter);
        // Runs before the listener is attached, so hidden menu items are already hidden when the
        // bar first shows.
        updatePagerAdapter();

        // Item ids: 10 = contacts, 11 = directory, 12 = send invite
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
            {
                // Reset first so a menu item not matched below falls back to the first page.
                currentTabPosition = 0;
                switch (menuItem.getItemId()) {
                    case R.id.nav_in_call_send_invite:
                        currentTabPosition = pagerAdapter.getPositionFromId(12);
                        break;
                    case R.id.nav_in_call_directory:
                        currentTabPosition = pagerAdapter.getPositionFromId(11);
                        break;
                    case R.id.nav_in_call_contacts:
                        currentTabPosition = pagerAdapter.getPositionFromId(10);
                        break;
                }
                transitionToTab(currentTabPosition);
                return true;
            }
        });

        // Opens the restored or default page and sets its title, since the listener only fires on
        // user selection.
        transitionToTab(currentTabPosition);
    }

    private void updatePagerAdapter() {
        // With one page or none there is nothing to switch to, so the bar is hidden; otherwise
        // each menu item stays visible only if the adapter holds its item id.
        if(pagerAdapter.getItemCount() > 1) {
            bottomNavigationView.setVisibility(View.VISIBLE);

            bottomNavigationView.getMenu().findItem(R.id.nav_in_call_send_invite)
                    .setVisible(pagerAdapter.containsItem(12L));
            bottomNavigationView.getMenu().findItem(R.id.nav_in_call_directory)
                    .setVisible(pagerAdapter.containsItem(11L));
            bottomNavigationView.getMenu().findItem(R.id.nav_in_call_contacts)
                    .setVisible(pagerAdapter.containsItem(10L));
        }
        else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a position, not an item id, so it is only meaningful against an adapter built
        // with the same flags.
        outState.putInt(SAVEDSTATE_CURRENT_TAB, currentTabPosition);
    }

    private void transitionToTab(int nextTabPosition) {
        // Skips re-selecting the page already shown; passing false jumps without the scroll
        // animation.
        if(viewPager2.getCurrentItem() != nextTabPosition)
            viewPager2.setCurrentItem(nextTabPosition, false);
        // The title follows the item id at that position: 11 gives the directory title, 10 the
        // contacts title, and any other id, such as 12, the send-invitation title.
        if (pagerAdapter.getItemId(nextTabPosition) == 11L) {
            setupBasicActionBar(R.string.tab_directory_txt);
        }
        else if (pagerAdapter.getItemId(nextTabPosition) == 10L) {
            setupBasicActionBar(R.string.contacts);
        }
        else
            setupBasicActionBar(R.string.send_invitation);
    }

    @Override
    public void onUserRefreshed(RefreshUserEvent event)
    {
        // A completed user refresh means the connection is usable again, so the status bar is
        // hidden.
        showNetworkStatusBar(false);
    }

    /**
     * Being sticky, the event is delivered on registration even if posted earlier; removing it in
     * finally, even if hiding throws, stops it from being delivered again.
     */
    @Subscribe(sticky = true)
    public void onRefreshUserInfo(RefreshUserInfoEvent event)
    {
        Timber.d("onRefreshUserInfo");
        try {
            showNetworkStatusBar(false);
        } finally {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onHLConnectionStatusChanged(HLConnectionStatus status)
    {
        Timber.d("onBallyhooConnectionChange: %s", status);
        // CONNECTED shows the bar only while the disclaimer is not yet accepted, CONNECTING always
        // shows it, and every other state leaves it as it is.
        switch(status){
            case CONNECTED:
                if (!hlClient.isDisclaimerAccepted()) {
                    showNetworkStatusBar(true);
                }
                else{
                    showNetworkStatusBar(false);
                }
                break;
            case CONNECTING:
                showNetworkStatusBar(true);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        // Home/up closes this screen and reports the item handled; anything else goes to the
        // superclass.
        if (id == android.R.id.home)
        {
            finish();
        } else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void populateAutoComplete()
    {
        Timber.d("populateAutoComplete");
        if (!mayRequestContacts())
        {
            return;
        }

        Timber.d("populateAutoComplete we have permission");

    }

    private boolean mayRequestContacts() {
        // Only checks whether READ_CONTACTS is already granted; nothing here asks the user for it.
        int contactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
        if (contactsPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Continues only when exactly one result came back and it is a grant.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }

    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        //Create adapter to tell the AutoCompleteTextView what to show in its dropdown list.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(SendInviteToCallActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emailAddressCollection);
    }


    @Subscribe
    public void handleOneTimeUseLinkInviteResultEvent(OneTimeUseLinkInviteResultEvent event) {
        // A successful call still carries separate SMS and email statuses: 0 toasts success with
        // the destination, 1 is skipped silently, and anything else is an error code. For example,
        // SMS 0 and email 1 show one success toast and then close the screen.
        if(event.wasSuccessful()){
            boolean shouldFinish = true;
            // Status 0: invite sent, 1: not requested, anything else: error code
            switch (event.result.getSmsInviteStatus()) {
                case 0:
                    showSuccess(event.result.getPhoneNumber());
                    break;
                case 1:
                    break;
                default: {
                    // An SMS error keeps the screen open and looks the code up in
                    // BallyhooExceptionDB; either number-format error gets the not-a-mobile-number
                    // message, and every other code gets the generic message with the phone
                    // number.
                    shouldFinish = false;
                    BallyhooExceptionDB exceptionDB = BallyhooExceptionDB.lookupEnum(event.result.getSmsInviteStatus());
                    switch (exceptionDB) {
                        case INVALID_MOBILE_NUMBER:
                        case INVALID_E164_NUMBER:
                            showFailure(R.string.send_sms_invite_error_not_mobile_number, event.result.getPhoneNumber());
                            break;

                        default:
                            showFailure(R.string.help_space_invitation_send_specific_error, event.result.getPhoneNumber());
                            break;
                    }
                }
            }
            switch (event.result.getEmailInviteStatus()) {
                case 0:
                    showSuccess(event.result.getEmail());
                    break;
                case 1:
                    break;
                default:
                    shouldFinish = true;
                    showFailure(R.string.help_space_invitation_send_specific_error, event.result.getEmail());
                    break;
            }
            if(shouldFinish)
                finish();
        }
        else {
            // A failed request compares its error code with COOLDOWN; a match shows the cooldown
            // message with no argument, and any other code shows the generic message for the
            // destination currently being invited.
            if(BallyhooExceptionDB.COOLDOWN.getCode() == event.errorCode)
                showFailure(R.string.resend_invite_cooldown, null);
            else
                showFailure(R.string.help_space_invitation_send_specific_error, event.getCurrentInviteDestination());
        }
    }

    @Subscribe
    public void onCallFinished(CallFinishedEvent event) {
        // Once the call ends, the in-call invite pages have nothing left to act on, so the screen
        // closes.
        finish();
    }

    private void showSuccess(String destination) {
        // The destination is formatted into the success string, so a null destination is formatted
        // as it is.
        Toast.makeText(this,
                getString(R.string.help_space_invitation_sent_successfully, destination),
                Toast.LENGTH_LONG).show();
    }

    private void showFailure(int resId, String item) {
        Toast.makeText(this,
                getString(resId, item),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Null-guarded because findViewById returns null when the layout lacks the connection view.
     */
    private void showNetworkStatusBar(boolean show) {
        if(show) {
            if(mNetworkConnectionBar != null)
                 mNetworkConnectionBar.show();
        } else {
            if(mNetworkConnectionBar != null)
                mNetworkConnectionBar.hide();
        }
    }

    /**
     * Defaults to the light theme and the not-in-call page rules.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, false, false);
    }

    /**
     * Both extras are read back in onCreate and setupPagerAdapter; leaving either out means false
     * there.
     */
    public static Intent createIntent(Context context, boolean darkTheme, boolean fromCall) {
        Intent intent = new Intent(context, SendInviteToCallActivity.class);
        intent.putExtra(ARG_DARK_THEME, darkTheme);
        intent.putExtra(ARG_FROM_CALL, fromCall);
        return intent;
    }

}
