/*
 * Runs the welcome sign-in screen as a two-step flow. The typed identity is hashed and sent to a
 * lookup service that names a data center, and the shared HLClient is reconfigured for that data
 * center. A federation request then either reveals a password field or opens an OAuth2 page in a
 * custom tab; both paths hand authentication to the application object, and decodeOauthReturn
 * handles the OAuth redirect. Shared preferences carry state between steps: the chosen data
 * center, a random OAuth "k" value checked on return, and cached tokens that onResume uses to
 * switch back to an original data center. One lazily created Volley queue serves both requests.
 */
package com.renvevex.lime.controllers.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talsatra.common.BaseTalsaTraApplication;
import com.google.android.gms.common.util.Hex;
import com.google.android.material.textfield.TextInputLayout;
import com.renvevex.libballyhooj.client.models.PasswordPolicy;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.ClientActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.HLSDKConfig;
import com.renvevex.lime.hlsdk.misc.Environment;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.misc.KeyboardUtils;
import com.renvevex.lime.misc.ModulesAuthFlowManager;
import com.renvevex.lime.misc.Util;
import com.renvevex.lime.models.HLAuthenticationHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as its own click listener, so onClick dispatches both the sign-in button and the
 * register-by-PIN link by view id.
 */
public class HLWelcomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for signingIn; written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String SAVEDSTATE_SIGNING_IN = "savedstate_signing_in";
    /**
     * Initial socket timeout in milliseconds, applied only to the data center lookup; the
     * federation request keeps Volley's default retry policy.
     */
    private static final int TIMEOUT_MS = 10000;

    private View signInLayout;
    private View welcomeProgressLayout;
    private TextView progressLabelTxt;
    private Button signInBtn;

    private TextInputLayout signInEmailOrUsernameTxtInputLayout;
    private EditText signInEmailOrUsernameTxt;

    private TextInputLayout signInPasswordTxtInputLayout;
    private EditText signInPasswordTxt;

    @Inject
    AppNameRepository appNameRepository;

    private TextView registerByPinLink;
    private TextView passwordPolicy;
    private EditText dockerHostTxt;
    private EditText dockerHostPortTxt;
    private LinearLayout curtain;

    /**
     * A new watcher is created in each onResume and removed in onPause, so only one instance is
     * attached at a time.
     */
    private TextWatcher textWatcher;

    /**
     * True while the progress spinner replaces the form. Only showProgress sets it, and it is kept
     * across recreation through the saved-state bundle.
     */
    private boolean signingIn = false;

    private InputMethodManager inputManager;
    private Unregistrar keyboardListener;
    private Button forgotPassBtn;

    /**
     * Set from the federation response in checkLoginType. setupViews reads it to choose the
     * initial visibility of the password field and forgot-password button and where focus moves
     * next.
     */
    private boolean usePasswordLogin = false;

    private RequestQueue requestQueue;

    /**
     * Builds the queue on first use with the attached context; requireContext throws if the
     * fragment is detached. After onDestroy nulls the field, the next call builds a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireContext());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are no longer processed, then drops the
        // reference.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onCreateView, because appNameRepository is read
        // there to fill the greeting texts.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this);
        inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Handles the OAuth redirect URI. If an "error" parameter is present, the numeric "code" is
     * mapped to a message and shown in an alert. Otherwise the "state" parameter is decoded and
     * its "k" is compared with the value saved in checkLoginType. Only on a match are the primary
     * token and refresh token passed to the application for authentication; a mismatch just
     * restores the form without a message.
     */
    void decodeOauthReturn(Uri oauthReturn) {
        showProgress(true);
        String primaryToken = oauthReturn.getQueryParameter("primary_token");
        String primaryRefresh = oauthReturn.getQueryParameter("primary_refresh");
        String state = oauthReturn.getQueryParameter("state");

        try {
            if (oauthReturn.getQueryParameter("error") != null) {
                // A missing or non-numeric "code" makes parseInt throw NumberFormatException,
                // which the catch below turns into hiding the spinner.
                int errorCode = Integer.parseInt(oauthReturn.getQueryParameter("code"));

                ((WelcomeActivity) requireActivity()).alertDialog(R.string.ALERT_ERROR_HEADING, BallyhooExceptionDB.lookup(errorCode), "oauth error");
                showProgress(false);
            }
            else {
                // Reverses the encoding done in checkLoginType: URL-safe, unwrapped Base64 of a
                // JSON object holding "k" and "redirect_uri".
                JSONObject stateJson = new JSONObject(new String(Base64.decode(state, Base64.URL_SAFE | Base64.NO_WRAP)));
                String k = stateJson.getString("k");
                String kSaved = SharedPrefsUtil.Companion.readSharedSetting(requireContext(), "pref_oauth_k_value", "");

                if (TextUtils.equals(k, kSaved)) {
                    ((LimeApp) BaseTalsaTraApplication.getInstance()).authenticateOauthToken((ClientActivity) requireActivity(), primaryToken, primaryRefresh);
                } else {
                    showProgress(false);
                }
            }

        } catch (JSONException | NumberFormatException e) {
            // Malformed state JSON, a missing "k" or a bad error code all end here, and the user
            // gets the form back.
            e.printStackTrace();
            showProgress(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hl_welcome_fragment_layout, container, false);
        setupViews(rootView);

        // This runs after setupViews, so the signingIn check inside setupViews sees the value the
        // instance held before this restore.
        if (savedInstanceState != null) {
            signingIn = savedInstanceState.getBoolean(SAVEDSTATE_SIGNING_IN);
        }

        curtain = rootView.findViewById(R.id.curtain);
        // Hidden by default; onResume shows it while a pending data center switch back is running.
        curtain.setVisibility(View.GONE);

        String prevSignInEmail = SharedPrefsUtil.Companion.readSharedSetting(requireContext(), "pref_username", "");
        // Guarded because its length is used for the cursor position just below.
        if (prevSignInEmail == null) {
            prevSignInEmail = "";
        }
        String prevSignInPassword = SharedPrefsUtil.Companion.readSharedSetting(requireContext(), "pref_password", "");

        signInEmailOrUsernameTxt.setText(prevSignInEmail);
        // Puts the cursor after the prefilled username.
        signInEmailOrUsernameTxt.setSelection(prevSignInEmail.length());
        signInPasswordTxt.setText(prevSignInPassword);
        // Each view creation wipes the custom host and port keys, so values saved by
        // setDockerSettings do not outlive the screen.
        clearDockerSettings(null);

        TextView tv = rootView.findViewById(R.id.thank_you_for_downloading_text);
        // The format strings take the app name from the injected repository as their argument.
        tv.setText(getString(R.string.thank_you_for_downloading, appNameRepository.getAppName()));

        tv = rootView.findViewById(R.id.registered_user_instructions_msg_text);
        tv.setText(getString(R.string.registered_user_instructions_msg, appNameRepository.getAppName()));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered per view and unregistered in onDestroyView, so the listener follows the view
        // lifecycle rather than the fragment's.
        registerKeyboardListener();
    }

    private void registerKeyboardListener() {
        keyboardListener = KeyboardVisibilityEvent.INSTANCE.registerEventListener(requireActivity(), isOpen -> {
            if (isOpen) {
                // When the keyboard opens, scrolls as needed so the sign-in button stays visible
                // above it.
                KeyboardUtils.INSTANCE.makeSureViewIsVisible(signInBtn);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterKeyboardListener();
    }

    private void unregisterKeyboardListener() {
        if (keyboardListener != null) {
            keyboardListener.unregister();
        }
    }

    /**
     * Binds all views, wires the editor-action and click listeners, and sets the initial
     * password-field state from usePasswordLogin.
     */
    private void setupViews(View v) {
        signInBtn = v.findViewById(R.id.signin_button);
        registerByPinLink = v.findViewById(R.id.register_pin_link);
        // The PIN link text is wrapped in <u> so it renders underlined like a hyperlink.
        registerByPinLink.setText(Html.fromHtml(
                "<u>" + getString(R.string.activate_device_using_pin) + "</u>"));
        registerByPinLink.requestFocus();
        registerByPinLink.setOnClickListener(this);
        signInBtn.setOnClickListener(this);

        signInLayout = v.findViewById(R.id.signin_layout);
        // Posting defers showing the layout until after the view has been attached and laid out.
        signInLayout.post(() -> signInLayout.setVisibility(View.VISIBLE));

        forgotPassBtn = v.findViewById(R.id.signin_forgot_pass_btn);
        signInPasswordTxt = v.findViewById(R.id.signin_password_txt);
        signInEmailOrUsernameTxtInputLayout = v.findViewById(R.id.signin_email_or_username_layout);
        signInPasswordTxtInputLayout = v.findViewById(R.id.signin_password_layout);

        signInEmailOrUsernameTxt = v.findViewById(R.id.signin_email_or_username_txt);
        // On IME Next, focus moves to the password when its field is visible. Otherwise the key
        // acts as a sign-in button press, which starts the data center check. Returning false in
        // that case leaves the default IME handling in place.
        signInEmailOrUsernameTxt.setOnEditorActionListener((v1, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT ) {
                if (signInPasswordTxtInputLayout.getVisibility() == View.VISIBLE) {
                    signInPasswordTxt.requestFocus();
                    return true;
                }

                onClick(signInBtn);
            }
            return false;
        });

        passwordPolicy = v.findViewById(R.id.password_policy_description);

        progressLabelTxt = v.findViewById(R.id.signin_progress_text);
        welcomeProgressLayout = v.findViewById(R.id.welcome_progress_layout);

        View nextFocus = usePasswordLogin ? signInPasswordTxtInputLayout : signInBtn;
        signInEmailOrUsernameTxt.setNextFocusDownId(nextFocus.getId());
        // INVISIBLE rather than GONE keeps the field's space, so the layout does not shift when
        // checkLoginType reveals it.
        signInPasswordTxtInputLayout.setVisibility(usePasswordLogin ? View.VISIBLE : View.INVISIBLE);

        forgotPassBtn.setVisibility(usePasswordLogin ? View.VISIBLE : View.INVISIBLE);

        // Shows the spinner again if a sign-in was in progress for this instance.
        if (signingIn) {
            showProgress(true);
        }

        // Forgot password: reads the stored data center label, falling back to the default data
        // center's label. It formats that data center's app_link_host into the FORGET_PASS_URL
        // string and builds an https URL with that string as the host and an empty file part. The
        // result opens in a custom tab; if the URL cannot be built, nothing opens.
        forgotPassBtn.setOnClickListener(forgotPassBtn -> {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                Environment.DataCenter dataCenter = Environment.DataCenter.getDataCenterFromLabel(
                        SharedPrefsUtil.Companion.readSharedSetting(requireContext(),
                                "hl_data_center", Environment.DEFAULT_DATACENTER.getLabel()));

                String url = getString(R.string.FORGET_PASS_URL,
                        Environment.ENVIRONMENT_CONFIG.get(dataCenter.getLabel())
                                .get("app_link_host"));

                URL signInUrl = null;
                try {
                    signInUrl = new URL("https", url, "");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (signInUrl != null) Util.openCustomTab(activity, signInUrl.toString());
            }
        });

        signInPasswordTxt.setOnEditorActionListener((v1, actionId, keyEvent) -> {
            // Handling the Go action here lets the keyboard submit the password without tapping
            // the button.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // Same code as run during button click
                signIn(v1);
                return true;
            }
            return false;
        });
    }

    /**
     * Removes both override keys that setDockerSettings writes.
     */
    public void clearDockerSettings(@Nullable View v) {
        SharedPrefsUtil.Companion.wipeSharedSetting(requireContext(), "hl.ballyhoo_host");
        SharedPrefsUtil.Companion.wipeSharedSetting(requireContext(), "hl.ballyhoo_host_port");
    }

    /**
     * Returns without changes unless both host and port fields have text. Otherwise it saves the
     * host as text and the port as an int; parseInt throws on a non-numeric port. It then restarts
     * the client.
     */
    public void setDockerSettings(View v) {

        if (TextUtils.isEmpty(dockerHostTxt.getText().toString()) ||
                TextUtils.isEmpty(dockerHostPortTxt.getText().toString())) {
            return;
        }

        SharedPrefsUtil.Companion.saveSharedSetting(requireContext(),"hl.ballyhoo_host",
                dockerHostTxt.getText().toString());
        SharedPrefsUtil.Companion.saveSharedSetting(requireContext(),"hl.ballyhoo_host_port",
                Integer.parseInt(dockerHostPortTxt.getText().toString()));
        // Shutdown comes before the restart so the client is rebuilt rather than left running with
        // its old settings.
        HLClient.INSTANCE.shutdown();
        HLAuthenticationHelper.INSTANCE.startHLFullClient();
    }

    /**
     * Returns an already-resolved Deferred holding false when no refresh token is cached.
     * Otherwise it reads each cached value and wipes it right away, so the switch runs only once.
     * It restores hl_data_center to the saved original, logs out, and in the logout callback
     * reconfigures and restarts HLClient for that data center. It then authenticates with the
     * instant-user link if one was cached, else with the refresh token. The caller receives the
     * logout chain.
     */
    private Deferred returnToOriginalDataCenter() {
        Deferred d = new Deferred();
        // Result for the no-cached-token case, resolved before any callback is attached.
        d.resolve(false);
        if (!TextUtils.equals(SharedPrefsUtil.Companion.readSharedSetting(getContext(),
                "hl_cached_refresh_token", ""), "")) {

            final String originalDataCenter = SharedPrefsUtil.Companion.readSharedSetting(getContext(),
                    "hl_switch_datacenter", "");
            SharedPrefsUtil.Companion.wipeSharedSetting(getContext(), "hl_switch_datacenter");
            final String refreshToken = SharedPrefsUtil.Companion.readSharedSetting(getContext(),
                    "hl_cached_refresh_token", "");
            SharedPrefsUtil.Companion.wipeSharedSetting(getContext(), "hl_cached_refresh_token");
            // The data center label is stored before logout, so later reads of hl_data_center see
            // the original.
            SharedPrefsUtil.Companion.saveSharedSetting(getContext(), "hl_data_center", originalDataCenter);
            final String instantUserLink = SharedPrefsUtil.Companion.readSharedSetting(getContext(),
                    "hl_cached_instant_user_link", "");
            SharedPrefsUtil.Companion.wipeSharedSetting(getContext(), "hl_cached_instant_user_link");
            d = ModulesAuthFlowManager.INSTANCE.userLogout();
            d.addCallback(r -> {
                HLClient client = HLClient.INSTANCE;
                client.shutdown();

                Environment.DataCenter dataCenter =
                        Environment.DataCenter.getDataCenterFromLabel(originalDataCenter);

                String newFermataHostAddr = Environment.ENVIRONMENT_CONFIG.get(dataCenter.getLabel()).get("fermata_host");

                boolean devElfInUse = "eu1".equals(dataCenter.getLabel());
                // The client is pointed at the data center's fermata_host and ballyhoo_host on
                // port 443.
                final HLSDKConfig config = new HLSDKConfig(null, newFermataHostAddr, "YOUR_API_KEY", Environment.ENVIRONMENT_CONFIG.get(dataCenter.getLabel()).get("ballyhoo_host"), 443, true);

                client.setConfig(config);

                // Moves the cached values under the keys the running client uses, before
                // startHLFullClient is called.
                SharedPrefsUtil.Companion.saveSharedSetting(getContext(), "pref_refreshToken", refreshToken);
                SharedPrefsUtil.Companion.saveSharedSetting(getContext(), "instant_user_link", instantUserLink);

                HLAuthenticationHelper.INSTANCE.startHLFullClient();

                // A cached instant-user link takes precedence over the refresh token.
                if (TextUtils.isEmpty(instantUserLink)) {
                    return client.getHlGaldrClient().getAuthenticationManager().authenticateWithRefreshToken(refreshToken);
                } else {
                    return client.getHlGaldrClient().getAuthenticationManager().authenticateInstantUser(instantUserLink);
                }
            });
        }
        return d;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches the watcher added in onResume so edits while paused do not trigger it.
        signInEmailOrUsernameTxt.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached refresh token means a return to the original data center is pending. The
        // curtain covers the form, and the main screen starts once the returned chain reaches the
        // callback.
        if (!TextUtils.equals(SharedPrefsUtil.Companion.readSharedSetting(getContext(),
                "hl_cached_refresh_token", ""), "")) {
            curtain.setVisibility(View.VISIBLE);
            returnToOriginalDataCenter().addCallback(r -> {
                startActivity(new Intent(getContext(), AppMainScreen.class));
                return true;
            });
        } else {
            curtain.setVisibility(View.GONE);
        }

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any edit to the username hides the password step again and clears its text and
            // error, so a changed identity must go through the data center check again.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hide the password & disable it from being visible
                if (signInPasswordTxtInputLayout.getVisibility() == View.VISIBLE) {
                    signInPasswordTxt.getText().clear();
                    signInPasswordTxtInputLayout.setError(null);
                    signInPasswordTxtInputLayout.setVisibility(View.INVISIBLE);
                    forgotPassBtn.setVisibility(View.INVISIBLE);
                    // Restores the focus chain from the username to the button, matching the
                    // hidden password field.
                    signInEmailOrUsernameTxt.setNextFocusDownId(signInBtn.getId());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        signInEmailOrUsernameTxt.addTextChangedListener(textWatcher);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a recreated fragment knows a sign-in was in progress.
        outState.putBoolean(SAVEDSTATE_SIGNING_IN, signingIn);
    }

    /**
     * Checks connectivity first; with no network, an alert is shown and no request is made.
     */
    private void signIn(View v) {
        if (Util.isNetworkAvailable(LimeApp.getContext())) {
            attemptSignIn();
        } else {
            ((WelcomeActivity) requireActivity()).alertDialog(R.string.ALERT_ERROR_HEADING,
                    R.string.NETWORK_UNAVAILABLE, "noNetwork");
        }
    }

    void onUserPasswordPolicyRetrieved(PasswordPolicy passwordPolicy) {
        Timber.d("onUserPasswordPolicyRetrieved");
        try {
            // The catch covers the case where the policy TextView has not been bound yet or the
            // policy argument is null.
            this.passwordPolicy.setText(passwordPolicy.getPasswordRequiredDescription());
        } catch (NullPointerException e) {
            Timber.d("passwordPolicy View not available!");
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure: empty identity, then email format
     * only when the text contains "@", then empty password. That field gets the error and focus.
     * For example, "bob@" fails the email check, while "bob" skips it and goes on to the password
     * check.
     */
    private void attemptSignIn() {
        // Reset errors.
        signInEmailOrUsernameTxtInputLayout.setError(null);
        signInPasswordTxtInputLayout.setError(null);

        // Store values at the time of the login attempt.
        String emailOrUsername = signInEmailOrUsernameTxt.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        String password = signInPasswordTxt.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(emailOrUsername)) {
            signInEmailOrUsernameTxtInputLayout.setError(getString(R.string.field_is_required));
            focusView = signInEmailOrUsernameTxt;
            cancel = true;
        } else if (isEmail(emailOrUsername) && !Util.isValidEmailAddress(emailOrUsername)) {
            signInEmailOrUsernameTxtInputLayout.setError(getString(R.string.not_a_valid_email));
            focusView = signInEmailOrUsernameTxt;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            signInPasswordTxtInputLayout.setError(getString(R.string.field_is_required));
            focusView = signInPasswordTxt;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            showProgress(true);
            // The keyboard is hidden before authentication starts so it does not cover the
            // spinner.
            inputManager.hideSoftInputFromWindow(signInPasswordTxt.getWindowToken(), 0);
            ((LimeApp) BaseTalsaTraApplication.getInstance())
                    .authenticateUsernamePassword((ClientActivity) requireContext(),
                            emailOrUsername, password);
        }
    }

    /**
     * Cross-fades the form and the spinner over the platform's short animation time and switches
     * visibility only when each fade ends. Each call sets new listeners, so the most recent call
     * decides the final visibility.
     */
    public void showProgress(final boolean show) {
        signingIn = show;  // for orientation change and return from background.

        // Fade the sign-in form out and the progress spinner in, or the reverse.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        signInLayout.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        signInLayout.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
        // The progress label always reads "signing in", whichever path calls this.
        progressLabelTxt.setText(R.string.signing_in);
        welcomeProgressLayout.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        welcomeProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private boolean isEmail(String username) {
        // Any "@" marks the text as an email; whether it is well formed is checked separately in
        // attemptSignIn.
        return username.contains("@");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_button:
                // While the password field is hidden, the button runs the data center check; once
                // it is visible, the button signs in.
                if (signInPasswordTxtInputLayout.getVisibility() != View.VISIBLE) {
                    checkingDataCenter();
                } else {
                    signIn(v);
                }
                break;
            case R.id.register_pin_link:
                // Clears any stored PIN before switching. This requires the host to be a
                // WelcomeActivity.
                RegisterDeviceByPinFragment.Companion.resetSharedPrefsPin((WelcomeActivity) getActivity());
                ((WelcomeActivity) getActivity()).switchToRegisterDeviceByPinFragment();
                break;
        }
    }

    private String tokenGenerate(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
        return Hex.bytesToStringLowercase(md5.digest(str.toLowerCase().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Disables the form and sends a GET carrying the hash of the untrimmed username text. From the
     * response it takes the first array element's "environment" and stores it as hl_data_center.
     * It then rebuilds the client config for that data center and continues with checkLoginType.
     * Any failure re-enables the form.
     */
    private void checkingDataCenter() {
        onDataCenterCheckStart();
        String url = "https://auth.vendor.example/auth?hash=" + tokenGenerate(signInEmailOrUsernameTxt.getText().toString());
        Response.Listener<JSONArray> listener = jsonArray -> {
            try {
                SharedPrefsUtil.Companion.readSharedSetting(requireContext(), "hl.ballyhoo_host_port", -1);
                String tag = "checkingDataCenter";
                // An empty array or a missing "environment" key throws JSONException, which is
                // caught below.
                String environment = jsonArray.getJSONObject(0).getString("environment");
                Timber.d("ANDR-2462: environment %1s", environment);
                Timber.d("%s, environment: %s", tag, environment);
                SharedPrefsUtil.Companion.saveSharedSetting(requireContext(),"hl_data_center", environment);

                HLClient client = HLClient.INSTANCE;
                client.shutdown();
                Environment.DataCenter dataCenter =
                        Environment.DataCenter.getDataCenterFromLabel(environment);
                Map<String, String> dataCenterConfig = Environment.ENVIRONMENT_CONFIG.get(dataCenter.getLabel());
                // If the label has no config entry, fixed hosts are used instead.
                String newFermataHostAddr = dataCenterConfig != null ? dataCenterConfig.get("fermata_host") : "https://api.vendor.example";

                boolean devElfInUse = "eu1".equals(dataCenter.getLabel());
                final HLSDKConfig config = new HLSDKConfig(null, newFermataHostAddr, "YOUR_API_KEY", dataCenterConfig != null ? dataCenterConfig.get("ballyhoo_host") : "ballyhoo.vendor.example", 443, true);

                client.setConfig(config);
                HLAuthenticationHelper.INSTANCE.startHLFullClient();

                // The form stays disabled here; checkLoginType's response or error re-enables it.
                checkLoginType();

            } catch (JSONException | IllegalStateException e) {
                e.printStackTrace();
                onDataCenterCheckFinished();
            }
        };

        Response.ErrorListener errorListener = error -> {
            Timber.e(error, "andr-2450 onErrorResponse form /auth?hash");
            onDataCenterCheckFinished();
        };

        Request<JSONArray> mRequest = new JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener);

        // Waits 10000 ms before the first timeout and keeps Volley's default retry count and
        // backoff multiplier.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        getRequestQueue().add(mRequest);
    }

    /**
     * Locks the button and identity field and shows a spinning, accent-coloured progress icon at
     * the field's end until onDataCenterCheckFinished runs.
     */
    private void onDataCenterCheckStart() {
        signInBtn.setEnabled(false);
        signInEmailOrUsernameTxt.setEnabled(false);
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(requireContext());
        progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        progressDrawable.setColorSchemeColors(com.renvevex.lime.hlsdk.misc.Util.getAccentColor(getContext()));

        signInEmailOrUsernameTxtInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        signInEmailOrUsernameTxtInputLayout.setEndIconDrawable(progressDrawable);

        progressDrawable.start();
    }

    /**
     * Undoes onDataCenterCheckStart: re-enables the inputs and removes the end icon.
     */
    private void onDataCenterCheckFinished() {
        signInBtn.setEnabled(true);
        signInEmailOrUsernameTxt.setEnabled(true);

        signInEmailOrUsernameTxtInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        signInEmailOrUsernameTxtInputLayout.setEndIconDrawable(null);
    }

    /**
     * Posts {"email": identity} to the data center's fermata_host plus /auth/federate;
     * hl_data_center defaults to "proda" if unset. A "password" type reveals the password step. An
     * "oauth2" type builds a state value and opens the provider URL in a custom tab. Any other
     * type changes nothing, but the form is still re-enabled.
     */
    private void checkLoginType() {
        SharedPrefsUtil.Companion companion = SharedPrefsUtil.Companion;
        Environment.DataCenter dataCenter = Environment.DataCenter.getDataCenterFromLabel(companion.readSharedSetting(getContext(), "hl_data_center", "proda"));

        Map<String, String> dataCenterConfig = Environment.ENVIRONMENT_CONFIG.get(dataCenter.getLabel());
        String url = (dataCenterConfig != null ? dataCenterConfig.get("fermata_host") : "https://api.vendor.example") + "/auth/federate";
        HashMap<String, String> map = new HashMap<>();
        map.put("email", signInEmailOrUsernameTxt.getText().toString());
        JSONObject json = new JSONObject(map);

        Response.Listener<JSONObject> listener = response -> {
            try {
                if (TextUtils.equals(response.getString("type"), "password")) {
                    usePasswordLogin = true;

                    signInEmailOrUsernameTxt.setNextFocusDownId(signInPasswordTxtInputLayout.getId());
                    signInPasswordTxtInputLayout.setVisibility(View.VISIBLE);
                    forgotPassBtn.setVisibility(View.VISIBLE);
                    signInPasswordTxtInputLayout.requestFocus();
                } else if (TextUtils.equals(response.getString("type"), "oauth2")) {
                    usePasswordLogin = false;

                    JSONObject oauth2 = response.getJSONObject("oauth2");
                    JSONObject params = oauth2.getJSONObject("parameters");

                    final HashMap<String, String> stateParams = new HashMap<>();
                    // A fresh random value is saved for every OAuth attempt, and decodeOauthReturn
                    // accepts only the redirect that carries this same value.
                    String k = UUID.randomUUID().toString();
                    SharedPrefsUtil.Companion.saveSharedSetting(requireContext(), "pref_oauth_k_value", k);

                    stateParams.put("redirect_uri", "com.example.oauthclient://" + getString(R.string.oauth_sign_in));
                    stateParams.put("k", k);

                    JSONObject stateJson = new JSONObject(stateParams);
                    // Encoded URL-safe with no line breaks so it can go straight into a query
                    // parameter.
                    String state = new String(
                            Base64.encode(
                                    stateJson.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP
                            ));

                    Uri.Builder builder = Uri.parse(oauth2.getString("url")).buildUpon();

                    builder.appendQueryParameter("state", state);

                    if (params.has("login_hint")) {
                        builder.appendQueryParameter(
                                params.getString("login_hint"), oauth2.getString("email"));
                    }

                    Uri uri = builder.build();

                    FragmentActivity activity = getActivity();
                    if (activity != null) Util.openCustomTab(activity, uri.toString());
                }
            } catch (JSONException | IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so every response, parsed or not, re-enables the form.
                onDataCenterCheckFinished();
            }
        };

        Response.ErrorListener errorListener = error -> {
            Timber.e(error, "andr-1674 onErrorResponse");
            onDataCenterCheckFinished();
        };

        // Because a JSON body is supplied, this Volley constructor sends the request as a POST.
        JsonObjectRequest mRequest = new JsonObjectRequest(url, json, listener, errorListener);

        getRequestQueue().add(mRequest);
    }

}
