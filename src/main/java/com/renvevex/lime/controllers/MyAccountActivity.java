/*
 * Shows the signed-in user's account details and lets the user edit their name, title, location,
 * mobile phone, avatar and password, along with help-space, account-management and license
 * sections. onCreate fills the views from HLClient.INSTANCE's current user. Each edit opens an
 * HLDialogFragment and first records a key in changingString; onDialogPositiveClick uses that key
 * to pick the matching change method, which sends the request and updates the text right away.
 * Avatar edits go from a context menu through a permission request, a camera or picker activity
 * and onActivityResult's image processing to an upload. Password, avatar, name and policy results
 * arrive later in the @Subscribe handlers, and a few UI fields are saved across recreation.
 */
package com.renvevex.lime.controllers;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.exceptions.BallyhooException;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.events.DetailsChangeEvent;
import com.renvevex.lime.fragments.HLDialogFragment;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.AvatarChangedEvent;
import com.renvevex.lime.hlsdk.client.events.NamedChangedEvent;
import com.renvevex.lime.hlsdk.client.events.PasswordChangedEvent;
import com.renvevex.lime.hlsdk.client.events.PasswordPolicyRetrievedEvent;
import com.renvevex.lime.hlsdk.client.events.PhoneChangedEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.core.android_util.ViewExtensionsKt;
import com.renvevex.lime.hlsdk.misc.Environment;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.models.NullUser;
import com.renvevex.lime.hlsdk.models.UserInterface;
import com.renvevex.lime.misc.PermissionsUtil;
import com.renvevex.lime.misc.PhoneUtils;
import com.renvevex.lime.misc.PictureManager;
import com.renvevex.lime.models.analytics.VIPAnalytics;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred2.DoneCallback;

import timber.log.Timber;

/**
 * Also acts as the listener for its own HLDialogFragment edit dialogs and handles the camera and
 * storage permission results it asks for.
 */
public class MyAccountActivity extends ClientActivity implements ActivityCompat.OnRequestPermissionsResultCallback, HLDialogFragment.HLDialogListener {

    private AppCompatImageView mAvatar;
    private TextInputEditText mPassword;
    private TextInputEditText mNewPassword;
    private TextInputEditText mConfNewPassword;
    private TextView mPasswordPolicy;
    private TextView nameText;
    private TextView titleText;
    private TextView locationText;
    private TextView mobilePhoneText;
    private CoordinatorLayout mCoordLayout;
    /**
     * Set only by startCameraActivityForResult and read back for request code 200. It is not put
     * in the saved state, so onActivityResult guards against it being null.
     */
    private File mAvatarFile = null;
    /**
     * True from onCreateContextMenu until onContextMenuClosed. It is saved so that onResume can
     * reopen the avatar menu after the activity is recreated.
     */
    private boolean mShowingAvatarContextMenu;

    private final String SAVEDSTATE_AVATAR_CONTEXT_MENU = "savedstate_avatar_context_menu";
    private final String SAVEDSTATE_HELP_SPACE_URL = "savedsate_help_space_url";
    private final String SAVEDSTATE_CHANGING_STRING = "savedsate_changing_string";

    /**
     * Holds which field the open edit dialog changes: "name", "title", "location" or
     * "mobile_phone". onDialogPositiveClick compares against these exact strings, so a new edit
     * type needs a matching branch there.
     */
    private String changingString = "";
    /**
     * The help-space URL that copyUrlToClipboard copies. When it is empty, the copy does nothing.
     */
    private String helpSpaceLink = "";

    /**
     * Permission request code for storage. The camera request uses the literal 3, and
     * onRequestPermissionsResult handles both codes in one case.
     */
    private final int REQUEST_CODE_STORAGE = 0;

    @Override
    public void onHLConnectionStatusChanged(HLConnectionStatus connectionStatus) {
        // Closes the screen once the client starts reconnecting, rather than keep showing user
        // data that may be stale.
        if(connectionStatus == HLConnectionStatus.CONNECTING) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_account_activity);
        mCoordLayout = findViewById(R.id.my_account_coord_layout);


        setupBasicActionBar(R.string.myAccount);

        nameText = (TextView) findViewById(R.id.my_account_display_name);
        titleText = (TextView) findViewById(R.id.my_account_title);
        locationText = (TextView) findViewById(R.id.my_account_location);
        mobilePhoneText = (TextView) findViewById((R.id.my_mobile_phone));
        // Formats the phone number both as it is typed and when setText fills it below.
        mobilePhoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        TextView emailText = (TextView) findViewById(R.id.my_account_email);
        mAvatar = (AppCompatImageView) findViewById(R.id.my_account_avatar_icon);
        mPassword = (TextInputEditText) findViewById(R.id.my_account_old_password);
        mNewPassword = (TextInputEditText) findViewById(R.id.my_account_new_password);
        mConfNewPassword = (TextInputEditText) findViewById(R.id.my_account_new_password_conf);
        mPasswordPolicy = (TextView) findViewById(R.id.password_policy_description);

        // Only starts the request. The policy text arrives later in onPasswordPolicyRetrieved, and
        // until then the policy view keeps its layout text.
        HLClient.INSTANCE.getPasswordPolicy();

        //Let's set up all of our user info in the text fields.
        nameText.setText(HLClient.INSTANCE.getCurrentUser().getName());
        titleText.setText(HLClient.INSTANCE.getCurrentUser().getTitle());
        locationText.setText(HLClient.INSTANCE.getCurrentUser().getLocation());
        mobilePhoneText.setText(HLClient.INSTANCE.getCurrentUser().getMobilePhone());
        emailText.setText(HLClient.INSTANCE.getCurrentUser().getEmail());

        PictureManager.getInstance().loadImageIntoView(HLClient.INSTANCE.getCurrentUser().getAvatar().getUrl(), mAvatar);
        // Registering the view lets both a long press and the click listener below open the avatar
        // menu built in onCreateContextMenu.
        registerForContextMenu(mAvatar);

        mAvatar.setOnClickListener(view -> mAvatar.showContextMenu());

        // Restored after the user fields are filled but before setupAdaptableUI, which replaces
        // helpSpaceLink whenever the user has a help space.
        if(savedInstanceState != null) {
            mShowingAvatarContextMenu = savedInstanceState.getBoolean(SAVEDSTATE_AVATAR_CONTEXT_MENU);
            helpSpaceLink = savedInstanceState.getString(SAVEDSTATE_HELP_SPACE_URL);
            changingString = savedInstanceState.getString(SAVEDSTATE_CHANGING_STRING);
        }

        setupAdaptableUI();

        // Hands the toolbar and scroll views to the shared inset helper so that content clears the
        // system bars.
        ViewExtensionsKt.setupSystemBarsInsets(findViewById(R.id.toolbar_layout),
                findViewById(R.id.scrollView));
    }

    /**
     * Takes a View so it fits a click-handler signature; the view itself is unused. The
     * isFinishing check avoids showing a dialog on a closing activity. changingString is set
     * before the dialog appears so that its positive click reaches changeName.
     */
    public void editDisplayName(View v) {

        if(!isFinishing()){
            changingString = "name";
            HLDialogFragment nameDialog = HLDialogFragment.newChangeAccountStringInstance
                    (HLClient.INSTANCE.getCurrentUser().getName(), getString(R.string.change_user_display_name),
                            getString(R.string.display_name), false);
            nameDialog.show(getSupportFragmentManager(), "changeAccountString");
        }

    }

    public void editTitle(View v) {

        // Same pattern as editDisplayName, routing to changeTitle.
        if(!isFinishing()){
            changingString = "title";
            HLDialogFragment titleDialog = HLDialogFragment.newChangeAccountStringInstance
                    (HLClient.INSTANCE.getCurrentUser().getTitle(), getString(R.string.change_user_title),
                            getString(R.string.user_title), false
                    );
            titleDialog.show(getSupportFragmentManager(), "changeTitle");
        }

    }

    public void editLocation(View v) {

        // Same pattern, routing to changeLocation.
        if(!isFinishing()){
            changingString = "location";
            HLDialogFragment locationDialog = HLDialogFragment.newChangeAccountStringInstance(HLClient.INSTANCE.getCurrentUser().getLocation()
                    , getString(R.string.change_user_location), getString(R.string.user_location), false);
            locationDialog.show(getSupportFragmentManager(), "changeLocation");
        }

    }

    public void editMobilePhone(View v) {

        // Same pattern, routing to changeMobilePhone. This is the only edit dialog created with
        // the last argument true.
        if(!isFinishing()){
            changingString = "mobile_phone";
            HLDialogFragment mobilePhoneDialog = HLDialogFragment.newChangeAccountStringInstance
                    (HLClient.INSTANCE.getCurrentUser().getMobilePhone(), getString(R.string.change_mobile_phone),
                            getString(R.string.mobile_phone), true);
            mobilePhoneDialog.show(getSupportFragmentManager(), "changeMobilePhone");
        }

    }

    /**
     * Rebuilds the sections that depend on the user and is run again from onUserRefreshed. A null
     * current user is replaced by a NullUser, so the checks below never meet null.
     */
    private void setupAdaptableUI() {
        UserInterface user = HLClient.INSTANCE.getCurrentUser();

        if(user == null) {
            user = new NullUser();
        }

        View helpSpaceSection = findViewById(R.id.my_help_space_card);
        View copyButton = findViewById(R.id.my_help_space_url_copy_button);

        // Hidden first and shown again only in the help-space branch, so a user without a help
        // space never gets a copy button.
        copyButton.setVisibility(View.GONE);

        if(user.hasHelpSpace()) {
            helpSpaceSection.setVisibility(View.VISIBLE);
            helpSpaceLink = user.getHelpSpaceUrl();

            TextView url = findViewById(R.id.help_space_url);
            // Returning true consumes the long press, so no other long-press handling runs on the
            // URL view.
            url.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    copyUrlToClipboard(view);
                    return true;
                }
            });

            url.setText(user.getHelpSpaceUrl());
            url.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
        } else {
            helpSpaceSection.setVisibility(View.GONE);
        }

        adjustUiForAccountType(user);
    }

    /**
     * Decides which account cards are visible. The password card shows only for PASSWORD accounts,
     * and a null or UNKNOWN auth type hides both the password card and the manage-account section.
     * OAUTH2 and PASSWORD each fill my_account_link with a different link. Any other auth type
     * keeps the manage-account section as the layout left it.
     */
    private void adjustUiForAccountType(UserInterface user) {
        int passwordVisibility = View.GONE;

        if(user.getAuthType() == Account.AuthType.PASSWORD)
            passwordVisibility = View.VISIBLE;

        if(user.getAuthType() == null || user.getAuthType() == Account.AuthType.UNKNOWN) {
            findViewById(R.id.change_password_card).setVisibility(View.GONE);
            findViewById(R.id.manage_account_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.change_password_card).setVisibility(passwordVisibility);

            switch (user.getAuthType()) {
                case OAUTH2:
                    TextView accountLinkText = findViewById(R.id.my_account_link);
                    accountLinkText.setText(user.getOauth2().getAccountUrl().toString());

                    findViewById(R.id.manage_account_layout).setVisibility(View.VISIBLE);

                    // The email line gets zero padding here, while the PASSWORD branch gives it
                    // the my_account_last_line_bot_padding bottom padding.
                    findViewById(R.id.my_account_email).setPadding(0, 0, 0, 0);

                    break;
                case PASSWORD:
                    // Reads the "hl_data_center" setting, defaulting to "proda", and maps that
                    // label to a DataCenter and back to its label. It then looks up
                    // "app_link_host" in that data center's config and formats it into the
                    // FORGET_PASS_URL string.
                    String appUrlHost = getString(R.string.FORGET_PASS_URL,
                            Environment.ENVIRONMENT_CONFIG.get(
                                    Environment.DataCenter.getDataCenterFromLabel(SharedPrefsUtil.Companion.readSharedSetting(getApplicationContext(),
                                            "hl_data_center",
                                            "proda")).getLabel()).get("app_link_host"));
                    URL appUrl = null;

                    try {
                        appUrl = new URL("https", appUrlHost, "");
                    } catch(MalformedURLException e) {
                        e.printStackTrace();
                    }

                    if(appUrl != null) {
                        TextView passwordLinkText = findViewById(R.id.my_account_link);
                        passwordLinkText.setText(appUrl.toString());

                        findViewById(R.id.manage_account_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.my_account_email).setPadding(0, 0, 0, getResources()
                                .getDimensionPixelSize(R.dimen.my_account_last_line_bot_padding));
                    } else {
                        findViewById(R.id.manage_account_layout).setVisibility(View.GONE);
                    }

                    break;
                default:

            }
        }

        // The license section appears only in enterprise mode. It reads the license type straight
        // from the current user, and every type other than TEAM or DEVICE is shown as expert.
        boolean isEnterprise = inEnterprise();

        if(isEnterprise) {
            String licenseTypeName;
            String licenseTypeDescription;

            switch(HLClient.INSTANCE.getCurrentUser().getLicenseType()) {
                case TEAM:
                    licenseTypeName = getString(R.string.license_type_team);
                    licenseTypeDescription = getString(R.string.license_type_description_team, appNameRepository.getAppName());
                    break;
                case DEVICE:
                    licenseTypeName = getString(R.string.license_type_device);
                    licenseTypeDescription = getString(R.string.license_type_description_team, appNameRepository.getAppName());
                    break;
                default:
                    licenseTypeName = getString(R.string.license_type_expert);
                    licenseTypeDescription = getString(R.string.license_type_description_expert, appNameRepository.getAppName());
                    break;
            }

            ((TextView) findViewById(R.id.my_account_license_type)).setText(licenseTypeName);
            ((TextView) findViewById(R.id.my_account_license_type_description)).setText(licenseTypeDescription);

            findViewById(R.id.license_type_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.license_type_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Public with a View parameter so it can also serve as the copy button's click handler. It
     * copies only when a clipboard service exists and helpSpaceLink is not empty; otherwise no
     * snackbar appears.
     */
    public void copyUrlToClipboard(View view) {

        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        if(cm != null && !TextUtils.isEmpty(helpSpaceLink)) {
            ClipData clip = ClipData.newPlainText("personal_room_url", helpSpaceLink);
            cm.setPrimaryClip(clip);

            Snackbar.make(mCoordLayout, getText(R.string.link_copied_to_clipboard), Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVEDSTATE_AVATAR_CONTEXT_MENU, mShowingAvatarContextMenu);
        outState.putString(SAVEDSTATE_HELP_SPACE_URL, helpSpaceLink);
        outState.putString(SAVEDSTATE_CHANGING_STRING, changingString);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posting to the view's queue runs showContextMenu after onResume has returned, rather
        // than during it.
        if(mShowingAvatarContextMenu) {
            mAvatar.post(() -> mAvatar.showContextMenu());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Skips the request when the name is empty or unchanged. The label updates at once without
     * waiting for the server, and the analytics event is sent only when the promise resolves. The
     * server's answer also comes back as a NamedChangedEvent.
     */
    public void changeName(String name) {
        Timber.d("changeName");
        if(canMakeChanges()){
            if(!HLClient.INSTANCE.getCurrentUser().getName().equals(name) && !TextUtils.isEmpty(name)) {
                HLClient.INSTANCE.setUserName(name).then((DoneCallback<Boolean>) __ ->
                        VIPAnalytics.getInstance().sendGAEvent(LimeApp.getContext(), "MyAccount", "savedchanges"));
                nameText.setText(name);
            }
        }
    }

    public void changeTitle(String title) {
        Timber.d("changeTitle");
        if(canMakeChanges()){
            // Ignores an empty or unchanged title. No analytics callback is attached here.
            if(!HLClient.INSTANCE.getCurrentUser().getTitle().equals(title) && !TextUtils.isEmpty(title)) {
                HLClient.INSTANCE.setUserTitle(title);
                titleText.setText(title);
            }
        }
    }

    public void changeLocation(String location) {
        Timber.d("changeLocation");
        if(canMakeChanges()){
            // There is no emptiness check, so an empty string can clear the location.
            if(!HLClient.INSTANCE.getCurrentUser().getLocation().equals(location)) {
                HLClient.INSTANCE.setUserLocation(location).then((DoneCallback<Boolean>) __ ->
                        VIPAnalytics.getInstance().sendGAEvent(LimeApp.getContext(), "MyAccount", "savedchanges"));
                locationText.setText(location);
            }
        }
    }

    public void changeMobilePhone(String phone) {
        Timber.d("changeMobilePhone");
        if(canMakeChanges()) {
            // Compares the raw input with the stored number, but shows the result formatted by
            // PhoneUtils.
            if(!HLClient.INSTANCE.getCurrentUser().getMobilePhone().equals(phone)) {
                HLClient.INSTANCE.setUserPhone(phone).then((DoneCallback<Boolean>) __ ->
                        VIPAnalytics.getInstance().sendGAEvent(LimeApp.getContext(), "MyAccount", "savedchanges"));
                mobilePhoneText.setText(PhoneUtils.getPrettyPhoneNumber(phone));
            }
        }
    }

    /**
     * Applies only to PASSWORD accounts. The three fields are disabled while the request runs, and
     * every exit path turns them back on: the error branches here, a failed canMakeChanges, or
     * onPasswordChanged once the server replies.
     */
    public void changePassword(View view) {

        if (HLClient.INSTANCE.getCurrentUser().getAuthType() != Account.AuthType.PASSWORD) {
            return;
        }

        mPassword.setEnabled(false);
        mNewPassword.setEnabled(false);
        mConfNewPassword.setEnabled(false);

        String currentPassword = mPassword.getText() == null ? "" : mPassword.getText().toString();
        String newPassword = mNewPassword.getText() == null ? "" : mNewPassword.getText().toString();

        String confirmPassword = mConfNewPassword.getText() == null ? "":mConfNewPassword.getText().toString();


        // New and confirmation must match and be non-blank after trimming. For example, "   " and
        // "   " match but fall into the blank branch, while "abc" and "abd" reach the mismatch
        // dialog.
        if(newPassword.equals(confirmPassword) && !newPassword.trim().equalsIgnoreCase("")){

            if(canMakeChanges()){

                final int passwordAlert = R.string.passwordAlert;
                // This tag must match the lookup in onPasswordChanged, which dismisses the
                // progress dialog when the result arrives.
                final String passwordProgressTag = "passwordProgress";

                HLDialogFragment passwordProgressDialog = HLDialogFragment.newProgressInstance(passwordAlert);
                passwordProgressDialog.show(getSupportFragmentManager(), passwordProgressTag);
                HLClient.INSTANCE.setUserPassword(currentPassword, newPassword).then((DoneCallback<Boolean>) __ ->
                        VIPAnalytics.getInstance().sendGAEvent(LimeApp.getContext(), "MyAccount", "savedchanges"));
            } else {
                mPassword.setEnabled(true);
                mNewPassword.setEnabled(true);
                mConfNewPassword.setEnabled(true);
            }

        }else if(newPassword.trim().equalsIgnoreCase("")){
            HLDialogFragment passwordBlankErrorDialog
                    = HLDialogFragment.newAlertInstance(R.string.ALERT_ERROR_HEADING, R.string.passwordBlank);
            passwordBlankErrorDialog.show(getSupportFragmentManager(), "passwordBlank");
            mPassword.setEnabled(true);
            mNewPassword.setEnabled(true);
            mConfNewPassword.setEnabled(true);

        }else{
            HLDialogFragment passwordMismatchErrorDialog
                    = HLDialogFragment.newAlertInstance(R.string.empty, R.string.passwordMismatch);
            passwordMismatchErrorDialog.show(getSupportFragmentManager(), "passwordMismatch");
            mPassword.setEnabled(true);
            mNewPassword.setEnabled(true);
            mConfNewPassword.setEnabled(true);
        }

    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_avatar, menu);
        menu.setHeaderTitle(getResources().getString(R.string.changeAvatar));

        // Marks the menu as open for onSaveInstanceState. onContextMenuClosed clears the flag
        // again.
        mShowingAvatarContextMenu = true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);

        mShowingAvatarContextMenu = false;
    }

    @Override
    // This method is invoked when an item in the context menu is selected
    public boolean onContextItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Camera use needs the CAMERA permission,
        // requested with code 3. Picking an existing image needs storage permission only before
        // Android Q, requested with REQUEST_CODE_STORAGE. Cancel just closes the menu.
        switch (item.getItemId()) {
            case R.id.avatar_take_photo:
                if(PermissionsUtil.checkCameraPermission(this)) startCameraActivityForResult();
                else ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 3);
                return true;
            case R.id.avatar_choose_existing:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionsUtil.checkStoragePermissions(this)) chooseExistingImage(this);
                else ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_STORAGE);
                return true;
            case R.id.avatar_cancel:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void startCameraActivityForResult() {
        // The file is kept in mAvatarFile so that onActivityResult can read the photo back under
        // request code 200.
        mAvatarFile = PictureManager.getInstance().createImageFileForAvatar(this);
        Uri outputFileUri = getUriFromFile(mAvatarFile);
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the full image to this URI instead of returning a
        // thumbnail in the result Intent. The write-grant flag lets it write there.
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        grantUriPermission("com.example.companion", outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePicture, 200);
    }

    /* This method is invoked when a option item is selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe()
    public void onNameChanged(NamedChangedEvent namedChangedEvent) {
        // On success, reposts a DetailsChangeEvent so that other subscribers can refresh the
        // displayed details.
        if(namedChangedEvent.isSuccess()) EventBus.getDefault().post(new DetailsChangeEvent());
    }

    @Subscribe()
    public void onPasswordChanged(PasswordChangedEvent passwordChangedEvent) {
        // Found by the tag used in changePassword. Dismissing it only when present avoids a null
        // cast if the dialog is already gone.
        Fragment passwordProgressDialog = getSupportFragmentManager().findFragmentByTag("passwordProgress");
        if(passwordProgressDialog != null) ((DialogFragment) passwordProgressDialog).dismiss();

        if(passwordChangedEvent.isSuccess()){
            HLDialogFragment passwordSuccessDialog
                    = HLDialogFragment.newAlertInstance(R.string.success, R.string.passwordSuccess);
            passwordSuccessDialog.show(getSupportFragmentManager(), "passwordChanged");
            mPassword.setText(getResources().getString(R.string.empty));
            mNewPassword.setText(getResources().getString(R.string.empty));
            mConfNewPassword.setText(getResources().getString(R.string.empty));
            mPassword.setEnabled(true);
            mNewPassword.setEnabled(true);
            mConfNewPassword.setEnabled(true);
        }else{
            // Failures are sorted into three messages. A BallyhooException whose message equals
            // the incorrectPassword string shows the wrong-password dialog. A BallyhooExceptionDB
            // invalid-password error shows the policy text loaded earlier. Anything else shows the
            // generic error.
            if(passwordChangedEvent.error instanceof BallyhooException &&
                    passwordChangedEvent.error.getMessage().equals(getResources().getString(R.string.incorrectPassword))) {
                HLDialogFragment wrongPasswordDialog
                        = HLDialogFragment.newAlertInstance(R.string.empty, R.string.wrongPassword);
                wrongPasswordDialog.show(getSupportFragmentManager(), "wrongPassword");
            } else if(BallyhooExceptionDB.isInvalidPasswordException(passwordChangedEvent.error)) {
                HLDialogFragment invalidPasswordDialog = HLDialogFragment.newAlertInstance(
                        "", mPasswordPolicy.getText().toString());
                invalidPasswordDialog.show(getSupportFragmentManager(), "passwordPolicyError");
            } else {
                HLDialogFragment passwordErrorDialog
                        = HLDialogFragment.newAlertInstance(R.string.ALERT_ERROR_HEADING, R.string.passwordError);
                passwordErrorDialog.show(getSupportFragmentManager(), "passwordError");
            }

            // The fields are cleared and turned back on whether or not the change succeeded.
            mPassword.setText(getResources().getString(R.string.empty));
            mNewPassword.setText(getResources().getString(R.string.empty));
            mConfNewPassword.setText(getResources().getString(R.string.empty));
            mPassword.setEnabled(true);
            mNewPassword.setEnabled(true);
            mConfNewPassword.setEnabled(true);
        }
    }

    @Subscribe()
    public void onPhoneChanged(PhoneChangedEvent phoneChangedEvent) {
    }

    @Subscribe()
    public void onAvatarChanged(AvatarChangedEvent avatarChangedEvent) {
        // Turns back on the avatar that changeAvatar disabled, so the menu can be used again
        // whatever the result.
        mAvatar.setEnabled(true);
        if(avatarChangedEvent.isSuccess()){
            Snackbar.make(mCoordLayout, getText(R.string.AVATAR_UPDATE_SUCCESS), Snackbar.LENGTH_LONG).show();
            PictureManager.getInstance().loadImageIntoView(HLClient.INSTANCE.getCurrentUser().getAvatar().getUrl(), mAvatar);
        }else{
            alertDialog(R.string.ALERT_ERROR_HEADING, R.string.avatarError, "avatarError");
        }

    }

    @Subscribe
    public void onPasswordPolicyRetrieved(PasswordPolicyRetrievedEvent passwordPolicyRetrievedEvent) {
        // This policy text is also reused as the message when the server rejects a new password as
        // invalid.
        mPasswordPolicy.setText(passwordPolicyRetrievedEvent.getPolicy().getPasswordRequiredDescription());
    }

    @Override
    public void onUserRefreshed(RefreshUserEvent eventResponse) {
        // Rebuilds only the help-space, account-type and license sections; the name, title and
        // other text fields are left as they are.
        if(eventResponse.isSuccess()) {

            setupAdaptableUI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes share one path. When granted, the original action runs again. When
        // the check method says so, a rationale dialog appears. Otherwise a storage denial gets a
        // lasting snackbar that opens this app's system settings, and a camera denial shows
        // nothing.
        switch (requestCode) {
            case 3:
            case REQUEST_CODE_STORAGE:
                if(PermissionsUtil.verifyPermissions(grantResults)) {
                    if(requestCode == REQUEST_CODE_STORAGE) chooseExistingImage(this);
                    else startCameraActivityForResult();
                } else if (shouldShowCameraOrStoragePermissionsSnackbar(requestCode)) {
                    // Create a dialog with more info about permissions and suggest to give them
                    HLDialogFragment alertDialog = HLDialogFragment.newAlertInstance(getResources().getString(R.string.permsExplanationReadStorageAlertTitle),
                            getResources().getString(R.string.permsExplanationReadStorageAlertSubheader, appNameRepository.getAppName()));
                    alertDialog.show(getSupportFragmentManager(), "storagePermsAlert");
                } else if (requestCode == REQUEST_CODE_STORAGE) {
                    String permissionSnackbarMessage = getResources().getString(R.string.snackbarReadStoragePerms, appNameRepository.getAppName());

                    Snackbar.make(mCoordLayout,
                            permissionSnackbarMessage,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.snackbarPermsAction, view -> {
                                // The "package:" URI opens the details page of this app, and
                                // NEW_TASK starts it as its own task.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap avatar;
        Uri imageUri = Uri.EMPTY;
        // A cancelled or failed capture or pick stops here without changing the avatar.
        if (resultCode != RESULT_OK) return;

        PictureManager pictureManager = PictureManager.getInstance();

        switch (requestCode) {
            case 200:
                try {
                    // A null mAvatarFile throws here, and the catch logs it and abandons the
                    // result.
                    imageUri = Uri.fromFile(mAvatarFile);
                } catch (NullPointerException exception) {
                    Timber.e(exception, "avatar file was null");
                    return;
                }
                break;
            case 100:
                // For request code 100, the picked image comes back as the data URI of the result
                // Intent.
                imageUri = data.getData();
                if (imageUri == null){
                    Timber.e("URI is null");
                    return;
                }
                break;
        }
        try {
            // The EXIF rotation is read from the original URI before decoding, then applied to the
            // decoded bitmap before resizing. The upload happens only if a bitmap survives every
            // step. IO errors, null results and OutOfMemoryError from large images are logged, and
            // no upload follows.
            int imageOrientation = pictureManager.getRotationFromExifOrientation(getContentResolver(), imageUri);
            avatar = pictureManager.getBitmapFromUri(imageUri);
            avatar = pictureManager.rotateBitmap(avatar, imageOrientation);
            avatar = pictureManager.resizeForAvatar(avatar);

            if (avatar != null) changeAvatar(avatar);
        } catch (IOException | OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void changeAvatar(Bitmap avatar) {
        // This snackbar stays until another replaces it, such as the success snackbar in
        // onAvatarChanged.
        Snackbar.make(mCoordLayout, getResources().getText(R.string.imageChange), Snackbar.LENGTH_INDEFINITE).show();

        // Kept disabled until onAvatarChanged turns it back on, so a second change cannot start
        // while one is running.
        mAvatar.setEnabled(false);
        final int maxSize = 50;
        byte[] avatarData = new byte[0];

        if (avatar != null) {
            // maxSize is passed on to PictureManager's JPEG conversion. When avatar is null, the
            // empty array is sent instead.
            avatarData = PictureManager.getInstance().getJpegByteArrayFromBitmap(avatar, maxSize);
        }
        HLClient.INSTANCE.setUserAvatar(avatarData).then((DoneCallback<Boolean>) __ ->
                VIPAnalytics.getInstance().sendGAEvent(LimeApp.getContext(), "MyAccount", "savedchanges"));
    }

    /**
     * Every change path is gated on hlClient.isDisclaimerAccepted(). When that is false, a
     * NETWORK_UNAVAILABLE toast is shown and nothing is sent.
     */
    private boolean canMakeChanges(){
        if(hlClient.isDisclaimerAccepted()) {
            return true;
        }
        else {
            showToast(R.string.NETWORK_UNAVAILABLE);
            return false;
        }
    }

    @Override
    public void onDialogPositiveClick(HLDialogFragment dialog) {
        // Sends the dialog's text to the change method picked by changingString. A value matching
        // none of the four keys, such as the initial empty string, does nothing.
        if(TextUtils.equals(changingString, "name")) {
            changeName(dialog.getChangedAccountString());
        } else if(TextUtils.equals(changingString, "title")) {
            changeTitle(dialog.getChangedAccountString());
        } else if(TextUtils.equals(changingString, "location")) {
            changeLocation(dialog.getChangedAccountString());
        } else if(TextUtils.equals(changingString, "mobile_phone")) {
            changeMobilePhone(dialog.getChangedAccountString());
        }
    }

    /**
     * Cancelling leaves everything as it was; changingString keeps its value until the next edit
     * sets it.
     */
    @Override
    public void onDialogNegativeClick(HLDialogFragment dialog) {

    }
}
