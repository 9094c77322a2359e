/*
 * Lets the user invite someone by name and email address, with the invite button enabled only
 * while the name is not blank and the email passes validation. A contact can also be picked from
 * the address book: the button checks the contacts permission and the disclaimer, launches the
 * system picker, and onActivityResult reads the picked contact's email rows into mContactArray for
 * EmailPickerDialogFragment. sendInvitation shows a progress dialog tagged "inviteProgress" and
 * sends the request through HLClient. The outcome arrives as a FriendInvitedEvent, and
 * onFriendInvited dismisses that dialog by its tag before showing success or a mapped error.
 */
package com.renvevex.lime.controllers;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.fragments.EmailPickerDialogFragment;
import com.renvevex.lime.fragments.HLDialogFragment;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.FriendInvitedEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.core.android_util.ViewExtensionsKt;
import com.renvevex.lime.misc.PermissionsUtil;
import com.renvevex.lime.misc.Util;
import com.renvevex.lime.models.analytics.VIPAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.jdeferred2.DoneCallback;

import timber.log.Timber;

public class InviteFriendsActivity extends ClientActivity {

    private TextInputEditText mNameTxt, mEmailTxt;
    private Button mInviteBtn;
    private MaterialButton mContactBookButton;

    /**
     * Cached result of the last email check, read by _validateInviteFields; every text change
     * recomputes it, so it never lags behind the email field.
     */
    private boolean mEmailCorrect;
    /**
     * Rows from the last successful contact pick, each a map with the keys "Name" and "Email"; it
     * is replaced on every OK result with request code 100.
     */
    private ArrayList<HashMap<String, String>> mContactArray;

    @Override
    public void onUserRefreshed(final RefreshUserEvent pEvent) {

    }

    @Override
    public void onHLConnectionStatusChanged(final HLConnectionStatus pNewStatus) {
        // The screen closes as soon as the client starts reconnecting.
        if (pNewStatus == HLConnectionStatus.CONNECTING) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_friends_activity);
        setupBasicActionBar(R.string.INVITE_FRIENDS);

        mNameTxt = (TextInputEditText) findViewById(R.id.invite_name_edit_text);
        mEmailTxt = (TextInputEditText) findViewById(R.id.invite_email_edit_text);
        mContactBookButton = findViewById(R.id.contact_book_edit_text);
        mInviteBtn = (Button) (findViewById(R.id.invite_btn));

        // Runs once on the empty fields so the invite button starts disabled.
        _validateEmail();

        // With the permission granted but the disclaimer not accepted, the click does nothing;
        // without the permission it asks for it with request code 5, which
        // onRequestPermissionsResult matches.
        mContactBookButton.setOnClickListener(v -> {
            if (PermissionsUtil.checkReadContactsPermission(InviteFriendsActivity.this)) {
                if (hlClient.isDisclaimerAccepted()) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    try {
                        // Request code 100 is the one onActivityResult checks for the picked
                        // contact.
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException ex) {
                        Timber.e(ex, "no activity for contacts");
                        Toast.makeText(InviteFriendsActivity.this, R.string.no_activity_found_to_handle_intent_error_message, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                ActivityCompat.requestPermissions(InviteFriendsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
            }
        });


        mNameTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the name also goes through _validateEmail, because that method finishes
                // by re-evaluating both fields.
                _validateEmail();
            }
        });
        mEmailTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                _validateEmail();
            }
        });

        // Prefills from the "email" and "name" extras; setText fires the watchers above, so the
        // button state reflects the prefilled values.
        if (getIntent().getExtras() != null) {
            String lEmail = getIntent().getExtras().getString("email");
            mEmailTxt.setText(lEmail);
            lEmail = getIntent().getExtras().getString("name");
            mNameTxt.setText(lEmail);
        }

        ViewExtensionsKt.setupSystemBarsInsets(findViewById(R.id.toolbar_actionbar_invite_friends),
                findViewById(R.id.content_layout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Repeats the click handler's picker launch once the requested permission comes back
        // granted, again only if the disclaimer is accepted.
        if (requestCode == 5 && PermissionsUtil.verifyPermissions(grantResults) && hlClient.isDisclaimerAccepted()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException ex) {
                Timber.e(ex, "no activity for contacts");
                Toast.makeText(InviteFriendsActivity.this, R.string.no_activity_found_to_handle_intent_error_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem pItem) {
        switch (pItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(pItem);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that the user confirmed are handled; a cancelled pick leaves the
        // fields and mContactArray unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            mContactArray = new ArrayList<>();
            Cursor lCursor = null;
            try {
                final String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";
                // The last segment of the returned contact URI is used as CONTACT_ID, so the query
                // returns one row per email address of that contact; a contact with two addresses
                // yields two maps.
                final String[] selectionArgs = new String[]{data.getData().getLastPathSegment()};
                // A null projection returns all columns, from which only the email and
                // display-name columns are read.
                lCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, selection, selectionArgs, null);
                if (lCursor != null) {
                    final int lEmailIndex = lCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    final int lNameIndex = lCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);

                    if (lCursor.moveToFirst()) {
                        do {
                            final HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Name", lCursor.getString(lNameIndex));
                            map.put("Email", lCursor.getString(lEmailIndex));
                            mContactArray.add(map);
                        }
                        while (lCursor.moveToNext());
                    }
                }

            } catch (Exception e) {
                // Whatever was read so far is handled below
            } finally {
                if (lCursor != null) {
                    lCursor.close();
                }

                // Because this is in the finally block, the list is checked even after an
                // exception, so a partial read still opens the dialog; with zero rows both fields
                // are cleared and the NO_EMAIL toast is shown.
                if (mContactArray.size() > 0) {
                    _showEmailDialog();
                } else {
                    mNameTxt.setText("");
                    mEmailTxt.setText("");
                    showToast(R.string.NO_EMAIL);
                }
            }
        }

    }

    public void sendInvitation(View view) {
        // The tag "inviteProgress" is how onFriendInvited finds this dialog again to dismiss it.
        HLDialogFragment.newProgressInstance(R.string.INVITE_PROGRESS).show(getSupportFragmentManager(), "inviteProgress");

        if (mEmailTxt.getText() != null && mNameTxt.getText() != null) {
            // The done callback only records analytics; the visible result comes from
            // onFriendInvited when the FriendInvitedEvent is posted.
            HLClient.INSTANCE.createContactRequest(mEmailTxt.getText().toString(), mNameTxt.getText().toString())
                    .then(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean aBoolean) {
                            //Analytics : User invited
                            VIPAnalytics.getInstance().sendGAEvent(LimeApp.getContext(), "InviteFriend", "invitationsent");
                        }
                    });
        }
    }

    /**
     * Delivered through EventBus; it dismisses the progress dialog whether the invite succeeded or
     * failed.
     */
    @Subscribe
    public void onFriendInvited(final FriendInvitedEvent pEvent) {
        final Fragment lDialog = getSupportFragmentManager().findFragmentByTag("inviteProgress");
        if (lDialog != null) {
            ((DialogFragment) lDialog).dismiss();
        }

        if (pEvent.isSuccess()) {
            showToast(R.string.invitation_sent_successfully);
            finish();
        } else {
            int errorMessageId;

            // Error text is chosen in this order: a known Ballyhoo exception's description, then
            // no network, then a message equal to the DUPLICATE_FRIEND_REQUEST string ignoring
            // case, and finally the generic invite error.
            if (BallyhooExceptionDB.isBallyhooException(pEvent.error) == true) {
                errorMessageId = BallyhooExceptionDB.getDescription(pEvent.error);
            } else if (!Util.isNetworkAvailable(getApplicationContext())) {
                errorMessageId = R.string.NETWORK_UNAVAILABLE;
            } else if (getResources().getString(R.string.DUPLICATE_FRIEND_REQUEST).equalsIgnoreCase(pEvent.error.getMessage())) {
                errorMessageId = R.string.DUPLICATE_FRIEND_REQUEST_ERR_MSG;
            } else {
                errorMessageId = R.string.SEND_FRIEND_INVITE_ERROR_MESSAGE;
            }
            HLDialogFragment.newAlertInstance(R.string.ALERT_ERROR_HEADING, errorMessageId).show(getSupportFragmentManager(), "friendInviteFailed");
        }
    }

    private void _showEmailDialog() {
        // Posting to the main looper makes the dialog show on a later pass of the main loop
        // instead of inside onActivityResult.
        final Handler lHandler = new Handler(getMainLooper());
        lHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first row's name goes in as a separate argument, and the whole list is
                // passed so the user can choose among that contact's addresses.
                final EmailPickerDialogFragment lEmailDialog = EmailPickerDialogFragment.newInstance(mContactArray.get(0).get("Name"), mContactArray);
                lEmailDialog.show(getSupportFragmentManager(), "emailDialog");
            }
        });
    }

    /**
     * setText triggers the text watchers, so the fields are revalidated and the invite button
     * updates.
     */
    public void fillInContactInfo(final String pName, final String pEmail) {
        mNameTxt.setText(pName);
        mEmailTxt.setText(pEmail);
    }

    private void _validateEmail() {
        final String lEmail = mEmailTxt.getText().toString().trim();

        mEmailCorrect = Util.isValidEmailAddress(lEmail);

        _validateInviteFields();
    }

    private void _validateInviteFields() {
        // The name counts only when non-blank after trimming, so a name of "   " keeps the button
        // disabled even with a valid email.
        if (!mNameTxt.getText().toString().trim().equalsIgnoreCase("") && mEmailCorrect) {
            mInviteBtn.setEnabled(true);
        } else {
            mInviteBtn.setEnabled(false);
        }
    }

}
