/*
 * Builds an invitation form (name, email, phone, custom message) next to a shareable link and
 * sends the invitation through HLClient. createLink requests a link whose type depends on whether
 * the form was opened from a call and on the one-time-use checkbox, and a request counter lets
 * only the latest response land. Edits to the name, email or phone fields, link arrival and
 * connection changes all run isFormValid, which enables the invite button only when a link exists,
 * a valid email or phone is present and the client is authenticated. Form values are kept in an
 * activity-scoped view model across view recreation, and EventBus registration follows onResume
 * and onPause.
 */
package com.renvevex.lime.fragments;

import static android.Manifest.permission.READ_CONTACTS;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talsatra.common.utils.ViewUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renvevex.libballyhooj.client.models.HLLink;
import com.renvevex.libballyhooj.client.models.LinkType;
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.session.JoinLinkActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.OneTimeUseLinkInviteResultEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserInfoEvent;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.client.model.HLHelpSpaceCall;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.hlsdk.models.HLPermissions;
import com.renvevex.lime.misc.KeyboardUtils;
import com.renvevex.lime.misc.PermissionsUtil;
import com.renvevex.lime.misc.Util;
import com.renvevex.lime.models.analytics.VIPAnalytics;
import com.renvevex.lime.services.HLInCallService;
import com.renvevex.lime.widget.PhoneNumberTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred2.DoneCallback;

import timber.log.Timber;

/**
 * Acts as its own contacts loader callback, text watcher, focus listener, contact-picker result
 * callback and contact-choice dialog listener, so the same instance is passed to each of those
 * registrations below.
 */
public class SendIndirectInviteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnFocusChangeListener, ActivityResultCallback<Uri>, HLDialogFragment.HLDialogListener {

    /**
     * Projection for the autocomplete loader; ADDRESS is the index of Email.DATA within
     * PROJECTION, so reordering the array requires changing ADDRESS to match.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };
        int ADDRESS = 0;
    }

    protected AutoCompleteTextView mEmailView;
    protected EditText mParticipantNameView;
    protected EditText mCustomInviteMessageView;
    protected PhoneNumberTextInputLayout phoneNumberLayout;

    /**
     * Request code used by mayRequestContacts and matched in onRequestPermissionsResult; the
     * address book button requests the same permission with code 5, which that handler does not
     * match.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    private CheckBox mOneTimeLinkCheckBox;

    private TextView mInviteToHLCall;

    private TextInputLayout mEmailViewLayout;

    protected View linkContainerView;
    private TextView linkTextView;
    private ImageButton linkCopyButton;
    private ProgressBar linkProgressBar;

    private Button mInviteButton;

    /**
     * Null while a link is being fetched; createLink clears it first, and isFormValid treats null
     * as "cannot invite yet".
     */
    private HLLink link;
    /**
     * Set by createLink and read by sendInvitation to choose which analytics event to send.
     */
    private LinkType linkType;
    /**
     * Incremented once per createLink call; each response compares its captured id with this to
     * drop stale results.
     */
    private int linkRequestId;

    private static final String ARG_IS_IN_CALL = "is_in_call";

    private static final String SAVE_STATE_NAME = "state_name";
    private static final String SAVE_STATE_EMAIL = "state_email";
    private static final String SAVE_STATE_PHONE = "state_phone";
    private static final String SAVE_STATE_MESSAGE = "state_message";
    private static final String SAVE_STATE_ONE_TIME_LINK = "state_one_time_link";


    /**
     * Read from the arguments in onCreate; when true, createLink asks for a TPI link tied to the
     * active call session and the one-time-use checkbox is never shown.
     */
    private boolean isFromCall;
    private Unregistrar keyboardListener;
    /**
     * Guards against registering twice, since EventBus rejects a second registration of the same
     * subscriber.
     */
    private boolean registeredToEventBus;

    /**
     * Scoped to the host activity, so the saved form values outlive this fragment's view and
     * survive configuration changes.
     */
    private SendIndirectInviteViewModel viewModel;
    private ActivityResultLauncher<Void> getContactLauncher;

    /**
     * Injection
     */
    @Inject
    AppNameRepository appNameRepository;

    /**
     * Injection runs before super.onCreate so appNameRepository is ready for onCreateView;
     * getArguments must be non-null, which newInstance guarantees.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LimeApp.appComponent.limeFragmentComponent().create().inject(this);
        super.onCreate(savedInstanceState);
        isFromCall = getArguments().getBoolean(ARG_IS_IN_CALL);
    }

    /**
     * registerForActivityResult has to be called before the fragment reaches the created state,
     * and onAttach satisfies that; the view model comes from the activity so it is shared with
     * other fragments of that activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getContactLauncher = registerForActivityResult(new ActivityResultContracts.PickContact(), this);
        viewModel = new ViewModelProvider(requireActivity()).get(SendIndirectInviteViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_indirect_invite, container, false);

        mEmailView = rootView.findViewById(R.id.email);
        mEmailViewLayout = rootView.findViewById(R.id.invite_email_layout);
        // Email, phone and name share the fragment as text watcher, so any edit to them re-runs
        // isFormValid; the custom message is not watched.
        mEmailView.addTextChangedListener(this);
        mEmailView.setOnFocusChangeListener(this);

        // May prompt for the contacts permission; the autocomplete list fills only once the
        // permission is granted.
        populateAutoComplete();

        phoneNumberLayout = rootView.findViewById(R.id.invite_phone_layout);
        phoneNumberLayout.addTextChangedListener(this);
        phoneNumberLayout.setPhoneOnFocusChangeListener(this);

        mParticipantNameView = rootView.findViewById(R.id.participant_name);
        mParticipantNameView.addTextChangedListener(this);
        mParticipantNameView.setOnFocusChangeListener(this);

        mInviteToHLCall = rootView.findViewById(R.id.invite_to_HL_call);
        // Formats the heading with the injected app name; any failure is logged and the view keeps
        // its layout text.
        try {
            mInviteToHLCall.setText(getResources().getString(R.string.invite_to_HL_call, appNameRepository.getAppName()));
        } catch (Exception e) {
            Timber.e(e, "activity was null");
        }

        mCustomInviteMessageView = rootView.findViewById(R.id.custom_invite_message);
        // The keyboard's send action invites only when isFormValid passes; returning false
        // otherwise lets the default editor handling run.
        mCustomInviteMessageView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_SEND) {
                if (isFormValid()) {
                    sendInvitation();
                    return true;
                }
            }
            return false;
        });
        mCustomInviteMessageView.setOnFocusChangeListener(this);

        linkContainerView = rootView.findViewById(R.id.link_layout);
        
        mOneTimeLinkCheckBox = rootView.findViewById(R.id.one_time_use_link_checkbox);
        // The checkbox is shown only when the "one_time_use_links" permission is granted and the
        // form is not opened from a call; createLink checks its visibility, so a hidden checkbox
        // never selects an OTU link.
        if (HLPermissions.check("one_time_use_links") && !isFromCall) {
            // Starts from the saved preference (default true), but the view-model value applied
            // further down overrides it.
            mOneTimeLinkCheckBox.setChecked(SharedPrefsUtil.Companion.readSharedSetting(requireActivity(), "pref_use_one_time_use_link", true));
            // Persists the choice and, 100 ms later on the main thread, requests a new link of the
            // matching type; this also fires when the view-model restore below changes the checked
            // state.
            mOneTimeLinkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(@NonNull CompoundButton buttonView, boolean isChecked) {
                    SharedPrefsUtil.Companion.saveSharedSetting(buttonView.getContext(), "pref_use_one_time_use_link", isChecked);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createLink();
                        }
                    }, 100);
                }
            });
            mOneTimeLinkCheckBox.setVisibility(View.VISIBLE);
        }

        mInviteButton = rootView.findViewById(R.id.my_help_space_invite_button);
        mInviteButton.setOnClickListener(v -> sendInvitation());

        TextView addressBookButton = rootView.findViewById(R.id.address_book_button);
        // With the contacts permission, the picker opens only if the client's disclaimer has been
        // accepted, and tapping does nothing otherwise; without the permission it only requests
        // it, so the user must tap again after granting.
        addressBookButton.setOnClickListener(view -> {
            if (PermissionsUtil.checkReadContactsPermission(getContext())) {
                if (HLClient.INSTANCE.isDisclaimerAccepted()) {
                    try {
                        getContactLauncher.launch(null);
                    } catch (ActivityNotFoundException anf) {
                        Timber.e(anf, "no activity for contacts");
                        Toast.makeText(getContext(), R.string.no_activity_found_to_handle_intent_error_message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (getActivity() != null) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{READ_CONTACTS}, 5);
            }
        });

        linkProgressBar = rootView.findViewById(R.id.fetching_link_spinner);
        linkTextView = rootView.findViewById(R.id.link_url_text);
        // Long-press on the link text and the copy button both go through copyUrlToClipboard.
        linkTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyUrlToClipboard();
                return true;
            }
        });
        linkCopyButton = rootView.findViewById(R.id.link_url_copy_button);
        linkCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyUrlToClipboard();
            }
        });

        // Restoring text fires afterTextChanged, so isFormValid already runs here, usually with
        // link still null and the button disabled.
        mParticipantNameView.setText(viewModel.getSavedName());
        mEmailView.setText(viewModel.getSavedEmail());
        phoneNumberLayout.setText(viewModel.getSavedPhone());
        mCustomInviteMessageView.setText(viewModel.getSavedMessage());
        mOneTimeLinkCheckBox.setChecked(viewModel.getSavedOtpCheck());

        // The link field belongs to the fragment instance, not the view, so a recreated view keeps
        // the existing link instead of requesting a new one.
        if (link == null) {
            createLink();
        }

        // Sets the initial enabled state of the invite button.
        isFormValid();

        return rootView;
    }

    /**
     * Clears the current link first, so the spinner shows and the invite button is disabled until
     * the new link arrives. Type is MHS by default, TPI with the active session id when opened
     * from a call, or OTU when the visible checkbox is checked. Each call gets a new request id.
     * For example, toggling the checkbox twice sends requests 1 and 2; if request 1 answers last,
     * its id 1 differs from linkRequestId 2 and it is ignored.
     */
    private void createLink() {
        link = null;
        isFormValid();
        updateLinkText();
        String sessionId = "";
        linkType = LinkType.MHS;
        if (isFromCall) {
            linkType = LinkType.TPI;
            // Requires an active call entry when isFromCall is true; the session id stays empty
            // for the other link types.
            sessionId = HLClient.INSTANCE.getHlGaldrClient().getActiveGaldrCallEntryInfo().getSessionId();
        } else if (mOneTimeLinkCheckBox.getVisibility() == View.VISIBLE && mOneTimeLinkCheckBox.isChecked()) {
            linkType = LinkType.OTU;
        }
        final int requestId = ++linkRequestId;
        // Only the done path is handled here; until a result arrives the spinner stays and the
        // invite button stays disabled.
        HLClient.INSTANCE.createLink(linkType, sessionId).done(new DoneCallback<HLLink>() {
            @Override
            public void onDone(HLLink result) {
                // Only the newest request may set the link.
                if (requestId != linkRequestId) {
                    return;
                }
                setLink(result);
                isFormValid();
            }
        });
    }

    private void setLink(HLLink link) {
        this.link = link;
        updateLinkText();
    }

    /**
     * A link with an empty short link is shown like a missing one: spinner visible, text hidden,
     * copy disabled.
     */
    private void updateLinkText() {
        if (link == null || TextUtils.isEmpty(link.getShortLink())) {
            linkProgressBar.setVisibility(View.VISIBLE);
            linkTextView.setVisibility(View.GONE);
            linkCopyButton.setEnabled(false);
        } else {
            linkTextView.setVisibility(View.VISIBLE);
            linkTextView.setText(link.getShortLink());
            linkProgressBar.setVisibility(View.GONE);
            linkCopyButton.setEnabled(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerKeyboardListener();
    }

    /**
     * When the keyboard opens, tries to keep the invite button on screen; the returned Unregistrar
     * is kept so onDestroyView can remove the listener.
     */
    private void registerKeyboardListener() {
        keyboardListener = KeyboardVisibilityEvent.INSTANCE.registerEventListener(requireActivity(), isOpen -> {
            if (isOpen) {
                checkSendButtonVisibility();
            }
        });
    }

    /**
     * Acts only while the keyboard is visible and focus is in the phone field, the message field,
     * or the email field while the link container is not visible; the name field never triggers
     * it.
     */
    private void checkSendButtonVisibility() {
        if (KeyboardVisibilityEvent.INSTANCE.isKeyboardVisible(requireActivity())) {
            if ((mEmailView.hasFocus() && !ViewUtils.isVisible(linkContainerView))
                    || phoneNumberLayout.hasFocus()
                    || mCustomInviteMessageView.hasFocus()) {
                KeyboardUtils.INSTANCE.makeSureViewIsVisible(mInviteButton, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterKeyboardListener();
    }

    /**
     * The listener is null if the view was destroyed before onViewCreated registered it.
     */
    private void unregisterKeyboardListener() {
        if (keyboardListener != null) {
            keyboardListener.unregister();
        }
    }


    /**
     * Events reach this fragment only between onResume and onPause; the flag makes repeated calls
     * harmless.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerToEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterFromEventBus();
    }

    /**
     * Form values go to the activity-scoped view model rather than the bundle; onCreateView reads
     * them back into the fields.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        viewModel.setSavedName(mParticipantNameView.getText().toString());
        viewModel.setSavedEmail(mEmailView.getText().toString());
        viewModel.setSavedPhone(phoneNumberLayout.getText());
        viewModel.setSavedMessage(mCustomInviteMessageView.getText().toString());
        viewModel.setSavedOtpCheck(mOneTimeLinkCheckBox.isChecked());
    }

    /**
     * Sticky events are delivered on every registration, so removing it here stops it from
     * arriving again on the next onResume.
     */
    @Subscribe(sticky = true)
    public void onRefreshUserInfo(RefreshUserInfoEvent refreshUserInfo) {
        Timber.d("onRefreshUserInfo");
        EventBus.getDefault().removeStickyEvent(refreshUserInfo);
    }

    /**
     * CONNECTED re-evaluates the form, CONNECTING disables the button, and any other status leaves
     * the button unchanged.
     */
    public void onHLConnectionStatusChanged(HLConnectionStatus status) {
        Timber.d("onBallyhooConnectionChange: %s", status);

        switch (status) {
            case CONNECTED:
                isFormValid();
                break;
            case CONNECTING:
                mInviteButton.setEnabled(false);
                break;
        }
    }

    /**
     * Starts loader 0 with this fragment as callbacks; initLoader reuses an existing loader with
     * that id instead of restarting it.
     */
    private void populateAutoComplete() {
        Timber.d("populateAutoComplete");
        if (!mayRequestContacts()) {
            return;
        }
        Timber.d("populateAutoComplete we have permission");
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it either shows an
     * indefinite snackbar whose OK action requests the permission, or requests it directly, and
     * returns false so the caller waits for onRequestPermissionsResult.
     */
    private boolean mayRequestContacts() {
        if (requireActivity().checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
            Snackbar.make(mEmailView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok,
                            v -> requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS))
                    .show();
        } else {
            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Retries autocomplete only when exactly one result came back and it was granted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Timber.d("onCreateLoader");
        return new CursorLoader(requireActivity(),
            // Retrieve contact data rows.
            ContactsContract.Data.CONTENT_URI, ProfileQuery.PROJECTION,
            // Select only email addresses.
            ContactsContract.Data.MIMETYPE + " = ?",
            new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
            // Show primary email addresses first.
            ContactsContract.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
        Timber.d("onLoadFinished");
        if (cursor != null) {
            List<String> emails = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                emails.add(cursor.getString(ProfileQuery.ADDRESS));
                cursor.moveToNext();
            }

            addEmailsToAutoComplete(emails);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {

    }

    /**
     * Replaces any earlier adapter, so the dropdown always reflects the latest load.
     */
    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        //Create adapter to tell the AutoCompleteTextView what to show in its dropdown list.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(requireActivity(),
                    android.R.layout.simple_dropdown_item_1line, emailAddressCollection);

        mEmailView.setAdapter(adapter);
    }

    /**
     * Always create the fragment through here, since onCreate reads the in-call flag from the
     * arguments without a null check.
     */
    public static SendIndirectInviteFragment newInstance(boolean isFromCall) {
        SendIndirectInviteFragment fragment = new SendIndirectInviteFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_IN_CALL, isFromCall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        isFormValid();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();

        if (!hasFocus) {
            // onFocusChange() is called whenever focus is lost or gained
            if (id == mEmailView.getId() || id == phoneNumberLayout.getPhoneNumberViewId()) {
                setErrorForEmailView();
                setErrorForPhoneView();
            }
        } else if (id == mEmailView.getId() || id == phoneNumberLayout.getPhoneNumberViewId() || id == mCustomInviteMessageView.getId()) {
            checkSendButtonVisibility();
        }
    }

    /**
     * Shows an error only when the trimmed email is non-empty and fails validation; an empty field
     * always clears the error.
     */
    private void setErrorForEmailView() {
        if (!TextUtils.isEmpty(mEmailView.getText().toString().trim()) && !isEmailValid()) {
            if (!isRequiredFieldPresent()) {
                mEmailViewLayout.setError(getString(R.string.email_or_phone_is_required));
            } else {
                mEmailViewLayout.setError(getString(R.string.not_a_valid_email));
            }
        } else {
            mEmailViewLayout.setError(null);
        }
    }

    /**
     * True when the trimmed email is non-empty, or when the phone has both a number and a country
     * code.
     */
    private boolean isRequiredFieldPresent() {
        return !TextUtils.isEmpty(mEmailView.getText().toString().trim()) ||
            (!TextUtils.isEmpty(phoneNumberLayout.getText()) &&
             !TextUtils.isEmpty(phoneNumberLayout.getCountryCode()));
    }

    /**
     * Also clears the email error when the address is valid, so isFormValid removes a stale error
     * as the user types a valid address.
     */
    private boolean isEmailValid() {
        boolean isEmailValid;

        isEmailValid = Util.isValidEmailAddress(mEmailView.getText().toString().trim());
        if (isEmailValid) {
            mEmailViewLayout.setError(null);
        }
        return isEmailValid;
    }

    /**
     * Requires a link first. A non-blank valid email alone makes the form valid, and isPhoneValid
     * is then called only to clear a phone error. Otherwise the phone needs a country code, a
     * number and a valid format. For example, with a link, a blank email and a valid phone, the
     * result is true; with no link it is always false. The button also needs authentication, but
     * the returned value ignores it.
     */
    private boolean isFormValid() {
        boolean isMainValid = false;

        if (link != null) {
            if (!TextUtils.isEmpty(mEmailView.getText().toString().trim()) && isEmailValid()) {
                isPhoneValid();
                isMainValid = true;
            } else {
                if (!TextUtils.isEmpty(phoneNumberLayout.getCountryCode()) &&
                        !TextUtils.isEmpty(phoneNumberLayout.getText()) &&
                        isPhoneValid()) {
                    isMainValid = true;
                }
            }
        }
        mInviteButton.setEnabled(isMainValid && HLClient.INSTANCE.authenticated());
        return isMainValid;
    }

    /**
     * False when the country code or number is empty; otherwise defers to the layout's number
     * check and clears the phone error on success.
     */
    private boolean isPhoneValid() {
        boolean isFormatted = false;
        if (!TextUtils.isEmpty(phoneNumberLayout.getCountryCode()) && !TextUtils.isEmpty(phoneNumberLayout.getText())) {
            isFormatted = true;
        }
        if (isFormatted) {
            isFormatted = phoneNumberLayout.isValidNumber();
            if (isFormatted) {
                phoneNumberLayout.setError(null);
            }
        }
        return isFormatted;
    }

    /**
     * Shows an error only when a phone number was typed and fails isPhoneValid; an empty number
     * clears the error.
     */
    private void setErrorForPhoneView() {
        if (!TextUtils.isEmpty(phoneNumberLayout.getText()) && !isPhoneValid()) {
            if (!isRequiredFieldPresent()) {
                phoneNumberLayout.setError(getString(R.string.email_or_phone_is_required));
            } else {
                phoneNumberLayout.setError(getString(R.string.not_a_valid_phone));
            }
        } else {
            phoneNumberLayout.setError(null);
        }
    }

    @Subscribe
    public void handleOneTimeUseLinkInviteResultEvent(OneTimeUseLinkInviteResultEvent evt) {
        if (evt.wasSuccessful()) {
            OneTimeUseLinkInviteResult result = evt.result;
            if (result.getSmsInviteStatus() == 0) {
                clearPhoneNumber();
            }
            if (result.getEmailInviteStatus() == 0) {
                clearEmail();
            }
        }
    }


    /**
     * Returns without doing anything when detached, without a link or clipboard service, or when
     * the short link is empty; the snackbar is shown only while the view exists.
     */
    public void copyUrlToClipboard() {
        Context context = getContext();
        if (context == null || link == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || TextUtils.isEmpty(link.getShortLink())) {
            return;
        }
        ClipData clip = ClipData.newPlainText("personal_room_url", link.getShortLink());
        clipboard.setPrimaryClip(clip);
        if (getView() != null) {
            Snackbar.make(getView(), getText(R.string.link_copied_to_clipboard), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Relies on link being non-null: the button's enabled state and the keyboard send path both
     * depend on isFormValid, which requires a link. The formatted phone number is sent.
     */
    protected void sendInvitation() {
        final String phoneNumber = phoneNumberLayout.getFormattedNumber();
        final String email = mEmailView.getText().toString();
        if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(phoneNumber)) {
            // When the send succeeds and no call is running, opens the join screen and starts a
            // call on the link's long form via HLInCallService.
            HLClient.INSTANCE.sendLink(mParticipantNameView.getText().toString(), email, phoneNumber, mCustomInviteMessageView.getText().toString(), link.getShortLink(), link.getSignature()).done(result -> {
                Timber.d("andr-2133 successfully sent link %s", ((OneTimeUseLinkInviteResult) result).getEmail());
                HLClient ballyhoo = HLClient.INSTANCE;
                if (!ballyhoo.isInCall()) {
                    startActivity(JoinLinkActivity.Companion.createMeetIntent(getContext()));
                    ballyhoo.startCall(new HLHelpSpaceCall(link.getLongLink(), true), HLInCallService.class);
                }
            });

            // Analytics are sent as soon as the request is dispatched, without waiting for its
            // result; TPI links send no event.
            switch (linkType) {
                case OTU:
                    VIPAnalytics.getInstance().sendGAEvent(requireActivity(), "OneTimeUseLink", "createsend");
                    break;
                case MHS:
                    VIPAnalytics.getInstance().sendGAEvent(requireActivity(), "MyHelpSpace", "SentInvite");
                    break;
            }
        }
    }

    private void clearEmail() {
        mEmailView.setText("");
    }

    private void clearPhoneNumber() {
        phoneNumberLayout.setText("");
    }

    /**
     * Uses the picked contact URI's last path segment as the contact id and collects that
     * contact's distinct emails and phone numbers. The name comes from the email rows, or from the
     * phone rows if none was found. Any query error is swallowed, and the finally block still
     * fills the form from whatever was collected.
     */
    @Override
    public void onActivityResult(Uri contactUri) {
        Timber.d("andr-2227 onActivityResult");
        Context activity = getActivity();
        if (activity != null && contactUri != null) {
            Cursor emailCursor = null;
            Cursor phoneCursor = null;
            String contactName = "";
            ArrayList<String> emails = new ArrayList<>();
            ArrayList<String> phones = new ArrayList<>();

            try {
                String contactId = contactUri.getLastPathSegment();
                //get the contact's information
                emailCursor = activity.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                        new String[]{contactId},
                        null);
                if (emailCursor != null) {
                    int emailIdx = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int nameIdx =
                            emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    //if more than one email or phone, allow selection of one

                    boolean hasNext = emailCursor.moveToFirst();
                    while (hasNext) {
                        contactName = emailCursor.getString(nameIdx);
                        String email = emailCursor.getString(emailIdx);
                        if (!emails.contains(email)) {
                            emails.add(email);
                        }
                        hasNext = emailCursor.moveToNext();
                    }
                }

                phoneCursor = activity.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{contactId},
                        null);
                if (phoneCursor != null) {
                    int phoneIdx = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIdx =
                            phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    //if more than one email or phone, allow selection of one

                    boolean hasNext = phoneCursor.moveToFirst();
                    while (hasNext) {
                        if (TextUtils.isEmpty(contactName)) {
                            //just in case we didn't get a name on the email query
                            contactName = phoneCursor.getString(nameIdx);
                        }
                        String phone = phoneCursor.getString(phoneIdx);
                        if (!phones.contains(phone)) {
                            phones.add(phone);
                        }
                        hasNext = phoneCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                //do nothing, it was worth a try
            } finally {
                if (emailCursor != null) {
                    emailCursor.close();
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
                // More than one email or phone opens a choice dialog, with the "leave blank"
                // string appended to both lists. For example, 2 emails and 1 phone give lists of 3
                // and 2.
                if (emails.size() > 1 || phones.size() > 1) {
                    //add "leave blank" to each list
                    emails.add(getResources().getString(R.string.leave_blank));
                    phones.add(getResources().getString(R.string.leave_blank));
                    HLDialogFragment dialogFragment = HLDialogFragment.newAlertInstanceContacts(R.string.title_alert_contacts,
                            emails, phones, contactName);
                    dialogFragment.show(getParentFragmentManager(), ALERT_MULTIPLE_CONTACTS);
                    dialogFragment.setHlDialogListener(this);
                } else {
                    // With at most one of each, the fields are filled directly; a missing email or
                    // phone clears that field. For example, 1 email and 0 phones set the name and
                    // email and empty the phone.
                    mParticipantNameView.setText(contactName);
                    if (emails.size() == 1) {
                        mEmailView.setText(emails.get(0));
                    } else {
                        mEmailView.setText("");
                    }
                    if (phones.size() == 1) {
                        phoneNumberLayout.setText(phones.get(0));
                    } else {
                        phoneNumberLayout.setText("");
                    }
                }
            }
        }
    }

    /**
     * Fragment-manager tag for the multiple-contacts choice dialog.
     */
    private static final String ALERT_MULTIPLE_CONTACTS = "multiple_contacts";

    private void _showEmailDialog(ArrayList<HashMap<String, String>> contactArray) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EmailPickerDialogFragment.newInstance(contactArray.get(0).get("Name"), contactArray)
                        .show(getParentFragmentManager(), "emailDialog");
            }
        });
    }

    @Override
    public void onDialogPositiveClick(HLDialogFragment dialog) {
        mParticipantNameView.setText(dialog.getContactName());
        mEmailView.setText(dialog.getContactEmail());
        phoneNumberLayout.setText(dialog.getContactPhone());
    }

    @Override
    public void onDialogNegativeClick(HLDialogFragment dialog) {

    }

    @Override
    public void onDialogCanceled(HLDialogFragment dialog) {

    }

    @Override
    public void onDialogDismissed(HLDialogFragment dialog) {

    }
    /**
     * Paired with unregisterFromEventBus; the flag keeps register and unregister balanced across
     * repeated resume and pause.
     */
    private void registerToEventBus() {
        if (!registeredToEventBus) {
            EventBus.getDefault().register(this);
            registeredToEventBus = true;
        }
    }
    private void unregisterFromEventBus() {
        if (registeredToEventBus) {
            EventBus.getDefault().unregister(this);
            registeredToEventBus = false;
        }
    }
}
