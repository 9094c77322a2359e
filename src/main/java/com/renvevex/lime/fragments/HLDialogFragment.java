/*
 * Builds every dialog the app shows from one fragment class. A static factory packs the dialog's
 * inputs into the fragment's argument bundle together with a type key. onCreateDialog later reads
 * that key back and assembles the matching dialog, mostly through a MaterialAlertDialogBuilder, so
 * a fragment the framework recreates rebuilds the same dialog. What the user enters (edited text,
 * a rating, chosen contact details) is kept in instance fields, and the listener reads it through
 * getters when a button callback arrives. The listener is found in onAttach unless one was set
 * beforehand, and onClick, onCancel and onDismiss forward to it.
 */
package com.renvevex.lime.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvevex.libballyhooj.client.models.User;
import com.renvevex.lime.R;
import com.renvevex.lime.misc.DoNotDisturbDialog;
import com.renvevex.lime.views.HLRatingBar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's dialogs. Each factory method sets the "type" argument that picks the dialog built in
 * onCreateDialog. Button presses, cancel and dismiss go to the listener set with
 * setHlDialogListener, or else to the parent fragment or the activity when it implements
 * HLDialogListener.
 */
public class HLDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Keys into the argument bundle. Some, such as ARG_MESSAGE, ARG_TITLE and ARG_POSITIVE, are
     * shared by several dialog types, and ARG_MESSAGE may hold either a String or a string
     * resource id, depending on the factory.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LINK = "link";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_VALUE = "value";
    private static final String ARG_HINT = "hint";
    private static final String ARG_IS_PHONE = "is_phone";
    private static final String ARG_MAX_LENGTH = "max_length";
    private static final String ARG_EMPTY_ERROR = "empty_error";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_NAME = "name";
    private static final String ARG_ID = "id";
    private static final String ARG_EMAILS = "emails";
    private static final String ARG_PHONES = "phones";
    private static final String ARG_USERS = "users";

    /**
     * Values of ARG_TYPE. Each must match one case label in onCreateDialog; otherwise the dialog
     * falls to the default branch and shows only an OK button.
     */
    private static final String TYPE_ALERT = "alert";
    private static final String TYPE_ALERT_STRING = "alertString";
    private static final String TYPE_ALERT_WITH_CANCEL = "alertWithCancel";
    private static final String TYPE_ALERT_WITH_LINK = "alertWithLink";
    private static final String TYPE_PROGRESS = "progress";
    private static final String TYPE_CONTACT_UNREACHABLE = "contactUnreachable";
    private static final String TYPE_DO_NOT_DISTURB = "doNotDisturb";
    private static final String TYPE_CHANGE_ACCOUNT_STRING = "changeAccountString";
    private static final String TYPE_CONTACTS = "alertContacts";
    private static final String TYPE_SESSION_CHAT_DETAILS = "sessionChatDetails";
    private static final String TYPE_CALL_QUALITY_SURVEY = "call_quality_survey";

    /**
     * Receives the dialog's button presses, its cancel and its dismiss.
     */
    public interface HLDialogListener {
        void onDialogPositiveClick(HLDialogFragment dialogFragment);

        void onDialogNegativeClick(HLDialogFragment dialogFragment);

        /**
         * Called from onDismiss, so it also follows a positive press in the change dialog and any
         * cancel.
         */
        void onDialogDismissed(HLDialogFragment dialogFragment);

        /**
         * Called on a back press or an outside touch, not on a button press; the dismiss callback
         * follows it.
         */
        void onDialogCanceled(HLDialogFragment dialogFragment);
    }

    /**
     * A listener that does nothing; override only what is needed.
     */
    public static class SimpleHLDialogListener implements HLDialogListener {
        @Override
        public void onDialogPositiveClick(HLDialogFragment dialogFragment) {
        }

        @Override
        public void onDialogNegativeClick(HLDialogFragment dialogFragment) {
        }

        @Override
        public void onDialogDismissed(HLDialogFragment dialogFragment) {
        }

        @Override
        public void onDialogCanceled(HLDialogFragment dialogFragment) {
        }
    }

    /**
     * Set either by setHlDialogListener or in onAttach. It is a plain field, not an argument, so a
     * fragment the framework recreates gets its listener only from the parent fragment or the
     * activity.
     */
    @Nullable
    private HLDialogListener hlDialogListener;
    @Nullable
    private EditText accountStringEdit;
    /**
     * Stays empty until the positive button of the change dialog accepts a text.
     */
    private String changedAccountString = "";
    /**
     * 0 means no star was picked; the rating bar's selection listener sets it.
     */
    private int rating = 0;
    /**
     * Filled when the contacts dialog is created. The email and phone fields are filled by the
     * radio buttons, starting with each list's first entry.
     */
    private String contactName = "";
    private String contactEmail = "";
    private String contactPhone = "";

    /**
     * Writes the type into the caller's bundle, so each factory can fill the bundle first and hand
     * it over.
     */
    private static HLDialogFragment newInstance(String type, Bundle arguments) {
        HLDialogFragment dialog = new HLDialogFragment();
        arguments.putString(ARG_TYPE, type);
        dialog.setArguments(arguments);
        return dialog;
    }

    /** An alert with a title and a message, both string resources, and an OK button. */
    public static HLDialogFragment newAlertInstance(int title, int message) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE, title);
        arguments.putInt(ARG_MESSAGE, message);
        return newInstance(TYPE_ALERT, arguments);
    }

    /** An alert with a title and a message and an OK button; an empty title shows none. */
    public static HLDialogFragment newAlertInstance(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        return newInstance(TYPE_ALERT_STRING, arguments);
    }

    /** An alert whose positive button reads positiveButton, with a Cancel button. */
    public static HLDialogFragment newAlertInstanceWithCancel(int title, int message, int positiveButton) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE, title);
        arguments.putInt(ARG_MESSAGE, message);
        arguments.putInt(ARG_POSITIVE, positiveButton);
        return newInstance(TYPE_ALERT_WITH_CANCEL, arguments);
    }

    /** An alert whose message is followed by a link (a string resource holding a URL). */
    public static HLDialogFragment newAlertInstanceWithLink(String title, String message, int link) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putInt(ARG_LINK, link);
        return newInstance(TYPE_ALERT_WITH_LINK, arguments);
    }

    /** A spinner with a message; it cannot be cancelled and goes when its owner dismisses it. */
    public static HLDialogFragment newProgressInstance(int message) {
        // The null String tells the private overload to store the resource id instead.
        return newProgressInstance(null, message);
    }

    public static HLDialogFragment newProgressInstance(String message) {
        // With a non-null message the id is not stored.
        return newProgressInstance(message, 0);
    }

    private static HLDialogFragment newProgressInstance(@Nullable String message, int messageId) {
        Bundle arguments = new Bundle();
        if (message != null)
            arguments.putString(ARG_MESSAGE, message);
        else
            arguments.putInt(ARG_MESSAGE, messageId);
        HLDialogFragment dialog = newInstance(TYPE_PROGRESS, arguments);
        // Set on the fragment, not on the built dialog, so DialogFragment keeps back presses and
        // outside touches from closing it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Tells that the contact cannot be called now. */
    public static HLDialogFragment newContactUnreachableInstance(String name, int id) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_NAME, name);
        arguments.putInt(ARG_ID, id);
        return newInstance(TYPE_CONTACT_UNREACHABLE, arguments);
    }

    /** The do-not-disturb duration and status picker. */
    public static HLDialogFragment newDoNotDisturbInstance() {
        return newInstance(TYPE_DO_NOT_DISTURB, new Bundle());
    }

    /** The call rating stars; the rating is read with getRating. */
    public static HLDialogFragment newCallQualitySurveyInstance() {
        return newInstance(TYPE_CALL_QUALITY_SURVEY, new Bundle());
    }

    /** The participants of a session chat. */
    public static HLDialogFragment newSessionChatDetailsInstance(User[] users) {
        Bundle arguments = new Bundle();
        // Copied into an ArrayList so onCreateDialog can cast the serializable value back to
        // ArrayList<User>.
        arguments.putSerializable(ARG_USERS, new ArrayList<>(Arrays.asList(users)));
        return newInstance(TYPE_SESSION_CHAT_DETAILS, arguments);
    }

    /**
     * Lets the user pick one of a device contact's e-mails and phones (each list may end with
     * "leave blank"); the picks are read with getContactName, getContactEmail and getContactPhone.
     */
    public static HLDialogFragment newAlertInstanceContacts(int title, ArrayList<String> emails,
                                                            ArrayList<String> phones, String contactName) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE, title);
        arguments.putStringArrayList(ARG_EMAILS, emails);
        arguments.putStringArrayList(ARG_PHONES, phones);
        arguments.putString(ARG_NAME, contactName);
        return newInstance(TYPE_CONTACTS, arguments);
    }

    /** Edits one text value of the account; read it back with getChangedAccountString. */
    public static HLDialogFragment newChangeAccountStringInstance(String value, String title, String hint,
                                                                 boolean isPhone) {
        // -1 gives no length limit and 0 lets an empty text through, as described for the next
        // overload.
        return newChangeAccountStringInstance(value, title, hint, isPhone, -1, 0);
    }

    /**
     * As above; maxLength limits the text (-1: no limit), and an empty text shows emptyError and
     * keeps the dialog open (0: an empty text is accepted).
     */
    public static HLDialogFragment newChangeAccountStringInstance(String value, String title, String hint,
                                                                 boolean isPhone, int maxLength, int emptyError) {
        // Uses OK as the positive label, shows no message above the field and adds a Cancel
        // button.
        return newChangeAccountStringInstance(value, title, hint, android.R.string.ok, null, isPhone,
                maxLength, emptyError, true);
    }

    /**
     * The full form: positiveButton names the positive button, message is shown above the field,
     * and withNegativeButton adds a Cancel button.
     */
    public static HLDialogFragment newChangeAccountStringInstance(String value, @Nullable String title, String hint,
                                                                 int positiveButton, @Nullable String message,
                                                                 boolean isPhone, int maxLength, int emptyError,
                                                                 boolean withNegativeButton) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_VALUE, value);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_HINT, hint);
        arguments.putInt(ARG_POSITIVE, positiveButton);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putBoolean(ARG_IS_PHONE, isPhone);
        arguments.putInt(ARG_MAX_LENGTH, maxLength);
        arguments.putInt(ARG_EMPTY_ERROR, emptyError);
        arguments.putBoolean(ARG_NEGATIVE, withNegativeButton);
        return newInstance(TYPE_CHANGE_ACCOUNT_STRING, arguments);
    }

    @Nullable
    public HLDialogListener getHlDialogListener() {
        return hlDialogListener;
    }

    public void setHlDialogListener(@Nullable HLDialogListener hlDialogListener) {
        this.hlDialogListener = hlDialogListener;
    }

    /** The text the change dialog held when its positive button was pressed. */
    public String getChangedAccountString() {
        return changedAccountString;
    }

    /** The contact an unreachable-contact dialog tells of (newContactUnreachableInstance). */
    public int getContactId() {
        // For dialogs built by other factories the key is absent, and getInt gives 0.
        return requireArguments().getInt(ARG_ID);
    }

    /** The stars chosen in the call rating dialog, 1 to 5; 0 when none was chosen. */
    public int getRating() {
        return rating;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // An explicitly set listener wins. Otherwise the parent fragment is preferred to the
        // activity. If neither implements the interface, the field stays null and every callback
        // is skipped.
        if (hlDialogListener == null) {
            if (getParentFragment() instanceof HLDialogListener)
                hlDialogListener = (HLDialogListener) getParentFragment();
            else if (context instanceof HLDialogListener)
                hlDialogListener = (HLDialogListener) context;
        }
    }

    private String type() {
        // A bundle without a type shows the plain resource-id alert.
        return requireArguments().getString(ARG_TYPE, TYPE_ALERT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        Context context = requireContext();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // Most cases only configure the builder and break to the shared create call; the
        // do-not-disturb and change-account cases return their own dialog.
        switch (type()) {
            case TYPE_ALERT:
                builder.setTitle(arguments.getInt(ARG_TITLE))
                        .setMessage(arguments.getInt(ARG_MESSAGE))
                        .setPositiveButton(android.R.string.ok, this);
                break;
            case TYPE_ALERT_STRING:
                // TextUtils.isEmpty covers both a null and an empty title, so either one leaves
                // the dialog without a title.
                if (!TextUtils.isEmpty(arguments.getString(ARG_TITLE)))
                    builder.setTitle(arguments.getString(ARG_TITLE));
                builder.setMessage(arguments.getString(ARG_MESSAGE))
                        .setPositiveButton(android.R.string.ok, this);
                break;
            case TYPE_ALERT_WITH_CANCEL:
                builder.setTitle(arguments.getInt(ARG_TITLE))
                        .setMessage(arguments.getInt(ARG_MESSAGE))
                        .setPositiveButton(arguments.getInt(ARG_POSITIVE), this)
                        .setNegativeButton(android.R.string.cancel, this);
                break;
            case TYPE_ALERT_WITH_LINK: {
                // The link resource names the app's store page by its package, as NotificationUtil fills it.
                String url = getString(arguments.getInt(ARG_LINK), context.getPackageName());
                TextView text = messageView(context);
                // The message is HTML-escaped before the anchor markup is added, so characters
                // such as < or & in it appear literally instead of being read as tags. The url is
                // escaped only for the visible link text.
                text.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(arguments.getString(ARG_MESSAGE)))
                        + "<br><br><a href=\"" + url + "\">" + TextUtils.htmlEncode(url) + "</a>", Html.FROM_HTML_MODE_LEGACY));
                // Without this movement method the anchor would be drawn, but tapping it would do
                // nothing.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setTitle(arguments.getString(ARG_TITLE))
                        .setView(text)
                        .setPositiveButton(android.R.string.ok, this);
                break;
            }
            case TYPE_PROGRESS: {
                LinearLayout layout = new LinearLayout(context);
                // Computed by padding: 20 density-independent pixels converted to pixels.
                int padding = padding(context);
                layout.setPadding(padding, padding, padding, padding);
                layout.addView(new ProgressBar(context));
                TextView text = new TextView(context);
                // Left padding only, to separate the text from the spinner in the horizontal row.
                text.setPadding(padding, 0, 0, 0);
                String message = arguments.getString(ARG_MESSAGE);
                // A resource-id message was stored with putInt, and getString on that key gives
                // null, so the id is read instead. A String message takes priority.
                text.setText(message != null ? message : getString(arguments.getInt(ARG_MESSAGE)));
                layout.addView(text);
                builder.setView(layout);
                break;
            }
            case TYPE_CONTACT_UNREACHABLE: {
                SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.message_unreachable_top));
                message.append("\n");
                // Marks where the name starts so the bold span covers exactly the name.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended after it plain.
                int start = message.length();
                message.append(String.valueOf(arguments.getString(ARG_NAME)));
                message.setSpan(new StyleSpan(Typeface.BOLD), start, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append("\n").append(getString(R.string.message_unreachable_bottom));
                builder.setTitle(R.string.unreachable)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, this);
                break;
            }
            case TYPE_DO_NOT_DISTURB:
                // Built without the builder, so none of this fragment's button handling applies.
                // onCancel and onDismiss still report to the listener.
                return new DoNotDisturbDialog(requireActivity());
            case TYPE_CALL_QUALITY_SURVEY: {
                HLRatingBar ratingBar = new HLRatingBar(context, null);
                // -1 shows no star selected, matching the initial rating of 0.
                ratingBar.setSelectedPosition(-1);
                // Positions count from 0, so picking the third star (position 2) stores 3.
                ratingBar.setSelectionListener(position -> rating = position + 1);
                builder.setTitle(R.string.call_quality_survey_title)
                        .setView(ratingBar)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                break;
            }
            case TYPE_SESSION_CHAT_DETAILS: {
                @SuppressWarnings("unchecked")
                ArrayList<User> users = (ArrayList<User>) arguments.getSerializable(ARG_USERS);
                ListView list = new ListView(context);
                // A missing user list gives the adapter an empty list instead of null.
                list.setAdapter(new ChatDetailsAdapter(context, users != null ? users : new ArrayList<>()));
                builder.setTitle(R.string.chat_details)
                        .setView(list)
                        .setPositiveButton(android.R.string.ok, this);
                break;
            }
            case TYPE_CONTACTS:
                // Stored when the dialog is built, before any button press, so getContactName
                // holds the name whatever the user picks.
                contactName = String.valueOf(arguments.getString(ARG_NAME));
                builder.setTitle(arguments.getInt(ARG_TITLE))
                        .setView(contactsView(context, arguments))
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                break;
            case TYPE_CHANGE_ACCOUNT_STRING:
                // Returned directly because its positive button is wired after the dialog is
                // shown, which needs the built AlertDialog.
                return changeAccountStringDialog(context, arguments, builder);
            default:
                // Reached only for a type string that no case names, giving an empty dialog with
                // an OK button.
                builder.setPositiveButton(android.R.string.ok, this);
        }
        return builder.create();
    }

    private Dialog changeAccountStringDialog(Context context, Bundle arguments, MaterialAlertDialogBuilder builder) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = padding(context);
        layout.setPadding(padding, padding, padding, 0);
        String message = arguments.getString(ARG_MESSAGE);
        // The message view is added only when there is text; otherwise the field sits at the top.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        EditText edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setHint(arguments.getString(ARG_HINT));
        edit.setInputType(arguments.getBoolean(ARG_IS_PHONE) ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        // Both -1 (the default) and 0 leave the field without a length filter. Only a positive
        // value, such as 30, caps input at that many characters.
        int maxLength = arguments.getInt(ARG_MAX_LENGTH, -1);
        if (maxLength > 0)
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edit.setText(arguments.getString(ARG_VALUE));
        // Puts the cursor after the preset value so the user keeps typing at its end.
        edit.setSelection(edit.getText().length());
        layout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        accountStringEdit = edit;

        String title = arguments.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setView(layout)
                // The click is handled in onShow, so an empty text can keep the dialog open.
                .setPositiveButton(arguments.getInt(ARG_POSITIVE, android.R.string.ok), null);
        // Cancel is shown unless the factory passed false; arguments without the key also get it.
        if (arguments.getBoolean(ARG_NEGATIVE, true))
            builder.setNegativeButton(android.R.string.cancel, this);
        AlertDialog dialog = builder.create();
        int emptyError = arguments.getInt(ARG_EMPTY_ERROR, 0);
        // getButton returns the button only once the dialog is shown, so the click handler is
        // swapped in from the show listener.
        dialog.setOnShowListener(shown -> {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(view -> {
                // Trimmed first, so a text of only spaces counts as empty. For example, "  " with
                // emptyError set shows the error and keeps the dialog open, while with emptyError
                // 0 it is accepted as "".
                String text = edit.getText().toString().trim();
                if (text.isEmpty() && emptyError != 0) {
                    edit.setError(getString(emptyError));
                    return;
                }
                // Stored before the listener call, so getChangedAccountString already returns the
                // new text inside onDialogPositiveClick.
                changedAccountString = text;
                if (hlDialogListener != null)
                    hlDialogListener.onDialogPositiveClick(this);
                // This press bypasses onClick, so the listener is called once, here. dismiss then
                // leads to onDialogDismissed.
                dismiss();
            });
        });
        return dialog;
    }

    private LinearLayout contactsView(Context context, Bundle arguments) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = padding(context);
        layout.setPadding(padding, padding, padding, 0);
        // Either list may be missing; choices then returns an empty group.
        ArrayList<String> emails = arguments.getStringArrayList(ARG_EMAILS);
        ArrayList<String> phones = arguments.getStringArrayList(ARG_PHONES);
        // Two separate groups, so one email and one phone are chosen independently.
        layout.addView(choices(context, emails, chosen -> contactEmail = chosen));
        layout.addView(choices(context, phones, chosen -> contactPhone = chosen));
        return layout;
    }

    private interface Chosen {
        void onChosen(String value);
    }

    /**
     * One radio button per value; the first is chosen at start. The "leave blank" entry chooses an
     * empty value.
     */
    private RadioGroup choices(Context context, @Nullable ArrayList<String> values, Chosen chosen) {
        RadioGroup group = new RadioGroup(context);
        // An empty group for a missing list leaves the matching field at "".
        if (values == null) return group;
        String leaveBlank = getString(R.string.leave_blank);
        for (int i = 0; i < values.size(); i++) {
            RadioButton button = new RadioButton(context);
            // RadioGroup keeps only one button checked by tracking ids, so each programmatic
            // button needs a unique one.
            button.setId(View.generateViewId());
            button.setText(values.get(i));
            // Compared with the localized "leave blank" text, so that entry must come from the
            // same resource; it maps to "".
            String value = values.get(i).equals(leaveBlank) ? "" : values.get(i);
            button.setOnCheckedChangeListener((view, checked) -> {
                if (checked) chosen.onChosen(value);
            });
            group.addView(button);
            // Checked after the listener is set and the button is added, so the listener fires and
            // the first value is the pick even if the user changes nothing. For a list [first,
            // leave blank], the field holds first until the second entry is chosen, and then "".
            if (i == 0) button.setChecked(true);
        }
        return group;
    }

    private static TextView messageView(Context context) {
        TextView text = new TextView(context);
        int padding = padding(context);
        text.setPadding(padding, padding, padding, 0);
        return text;
    }

    private static int padding(Context context) {
        // Converts 20 dp to pixels, truncated; at density 1.5 that is 30, and at 2.75 it is 55.
        return (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neutral presses and any other which value are ignored.
        if (hlDialogListener == null) return;
        if (which == DialogInterface.BUTTON_POSITIVE)
            hlDialogListener.onDialogPositiveClick(this);
        else if (which == DialogInterface.BUTTON_NEGATIVE)
            hlDialogListener.onDialogNegativeClick(this);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Called for a back press or an outside touch. The DialogFragment then dismisses, so
        // onDialogDismissed follows.
        super.onCancel(dialog);
        if (hlDialogListener != null)
            hlDialogListener.onDialogCanceled(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every way the dialog closes, including dismiss() from the change dialog's
        // positive handler.
        super.onDismiss(dialog);
        if (hlDialogListener != null)
            hlDialogListener.onDialogDismissed(this);
    }
}
