/*
 * Shows a modal text-entry dialog whose title, initial text, hint, button labels, password mode
 * and length cap come from an arguments Bundle filled by the nested builder and attached in
 * newInstance. onCreate binds the target fragment as the listener. onCreateDialog inflates the
 * layout through createView and initUi, then applies the arguments to the views. Approving sends
 * the typed text to that listener, logs an analytics event and dismisses, while cancelling only
 * dismisses. A key listener keeps the text within a fixed number of lines, and in password mode a
 * checkbox toggles whether the characters are shown.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.common.analytics.AnalyticsTracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditTextDialogFragment extends DialogFragment {

    private static final String ARG_DIALOG_TITLE = "arg_dialog_title";
    private static final String ARG_INITIAL_EDIT_TEXT_VALUE = "arg_initial_edit_text_value";
    private static final String ARG_EDIT_TEXT_HINT = "arg_edit_text_hint";
    private static final String ARG_DISMISS_BUTTON_TEXT = "arg_dismiss_button_text";
    private static final String ARG_APPROVE_BUTTON_TEXT = "arg_approve_button_text";
    private static final String ARG_IS_PASSWORD = "arg_is_password";
    private static final String ARG_CHAR_LIMIT = "arg_chat_limit";


    /**
     * Note edit text char amount limit.
     */
    private static final int NOTE_LIMIT_CHAR = 160;
    /**
     * Target fragment cast to the callback type; it stays null when no target fragment was set,
     * which the approve handler checks for.
     */
    private OnEditTextDialogFragmentEvent mListener;
    private TextView mDialogTitle;
    private EditText mDialogEditText;
    private TextView mNegativeButton;
    private TextView mPositiveButton;
    private CheckBox mPasswordCheckBox;
    /**
     * Font the edit text had before a password input type was applied; it is put back after every
     * input type change so that switching modes does not leave the field in another font.
     */
    private Typeface mOriginalTypeFace;
    private static final int MAX_NUMBER_OF_LINES = 3;

    public static EditTextDialogFragment newInstance(EditTextDialogBuilder builder) {
        final EditTextDialogFragment fragment = new EditTextDialogFragment();
        fragment.setArguments(builder.getArgs());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null target that does not implement the callback fails here with a clearer
        // message; a null target casts to null and leaves mListener null.
        final Fragment targetFragment = getTargetFragment();
        try {
            mListener = (OnEditTextDialogFragmentEvent) targetFragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException(targetFragment.toString()
                    + " must implement"
                    + OnEditTextDialogFragmentEvent.class.getSimpleName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // createView must run first, because it assigns the view fields that the following lines
        // fill.
        final View view = createView();
        final Bundle args = getArguments();

        mDialogTitle.setText(args.getString(ARG_DIALOG_TITLE));

        mDialogEditText.setText(args.getString(ARG_INITIAL_EDIT_TEXT_VALUE));
        mDialogEditText.setHint(args.getString(ARG_EDIT_TEXT_HINT));
        // Puts the cursor after the initial text so that typing continues at its end.
        mDialogEditText.setSelection(mDialogEditText.getText().length());
        // Without setCharLimit the default Integer.MAX_VALUE leaves the length effectively
        // unlimited; with setCharLimit(160) the field stops accepting characters after the 160th.
        // Setting this array replaces any filters the field already had.
        mDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(args.getInt(ARG_CHAR_LIMIT, Integer.MAX_VALUE))});

        mNegativeButton.setText(args.getString(ARG_DISMISS_BUTTON_TEXT));
        mPositiveButton.setText(args.getString(ARG_APPROVE_BUTTON_TEXT));

        // Password mode shows the show-password checkbox and masks the text; the font is captured
        // before the input type change and reapplied after it.
        if (args.getBoolean(ARG_IS_PASSWORD, false )){
            mOriginalTypeFace = mDialogEditText.getTypeface();
            mPasswordCheckBox.setVisibility(View.VISIBLE);
            mDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mDialogEditText.setTypeface(mOriginalTypeFace);
        }

        // The inflated layout carries its own title and buttons, so the Material builder is given
        // only the view.
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public View createView() {
        final View view = View.inflate(getActivity(), R.layout.dialog_edittext, null);
        initUi(view);
        return view;
    }

    public void initUi(View view) {
        mDialogTitle = view.findViewById(R.id.dialog_title);
        mDialogEditText = view.findViewById(R.id.dialog_edit_text);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mPositiveButton = view.findViewById(R.id.positive_button);
        mPasswordCheckBox = view.findViewById(R.id.show_password_checkbox);
        // Switches between masked and visible password input types, then reapplies the saved font
        // and moves the cursor back to the end of the text.
        mPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                if(isChecked) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                mDialogEditText.setInputType(inputType);
                mDialogEditText.setSelection(mDialogEditText.getText().length());
                mDialogEditText.setTypeface(mOriginalTypeFace);
            }
        });

        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is delivered only if a listener exists; the analytics event and the
                // dismissal happen either way.
                if (mListener != null) {
                    mListener.onEditTextValueChanged(mDialogEditText.getText().toString());
                }
                AnalyticsTracker.sendEvent("EditPicture",
                        GoogleAnalyticsConstants.AnnotationsScreenEvents.editDescriptionSaveButton);
                dismiss();

            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        mDialogEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key release the line break has already been inserted, so the check below
                // counts the new line.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    final EditText editText = (EditText) v;
                    final String text = editText.getText().toString();
                    // String.split drops trailing empty strings, so a break at the very end adds
                    // no count: "a\nb\n" gives 2 and is kept, while pressing Enter at the end of
                    // "a\nb\nc" gives "a\nb\nc\n", which splits to 3 and is trimmed.
                    final String[] lines = text.split("\\n");
                    if (lines.length >= MAX_NUMBER_OF_LINES) {
                        // Drop the line break just entered once the line limit is reached
                        final int cursor = editText.getSelectionStart();
                        // Prefers the break just before the cursor, which is the one typed, and
                        // otherwise falls back to the last break; one exists because three split
                        // parts need at least two breaks. In the example, cursor 6 with a break at
                        // index 5 gives breakIndex 5, newText "a\nb\nc" and the cursor back at 5.
                        final int breakIndex = cursor > 0 && text.charAt(cursor - 1) == '\n'
                                ? cursor - 1 : text.lastIndexOf("\n");
                        final String newText = text.substring(0, breakIndex) + text.substring(breakIndex + 1);
                        // Clearing and then appending restores the shortened text; the cursor
                        // is then put back where the line break was.
                        editText.setText("");
                        editText.append(newText);
                        editText.setSelection(breakIndex);
                    }
                }
                // Returning false lets the field go on handling the key as usual.
                return false;
            }
        });
    }


    /**
     * Callback the target fragment must implement; it receives the final text when the approve
     * button is pressed.
     */
    public interface OnEditTextDialogFragmentEvent {
        void onEditTextValueChanged(String value);
    }


    /**
     * Collects the dialog options into one Bundle through chained setters; any option left unset
     * reads back in onCreateDialog as null, false or unlimited length.
     */
    public static class EditTextDialogBuilder {

        private Bundle mArgs;

        public EditTextDialogBuilder() {
            mArgs = new Bundle();
        }

        public EditTextDialogBuilder setApproveText(String text) {
            mArgs.putString(ARG_APPROVE_BUTTON_TEXT, text);
            return this;
        }

        public EditTextDialogBuilder setCancelText(String text) {
            mArgs.putString(ARG_DISMISS_BUTTON_TEXT, text);
            return this;
        }

        public EditTextDialogBuilder setHint(String text) {
            mArgs.putString(ARG_EDIT_TEXT_HINT, text);
            return this;
        }

        public EditTextDialogBuilder setInitialTextValue(String text) {
            mArgs.putString(ARG_INITIAL_EDIT_TEXT_VALUE, text);
            return this;
        }

        public EditTextDialogBuilder setTitle(String text) {
            mArgs.putString(ARG_DIALOG_TITLE, text);
            return this;
        }

        public EditTextDialogBuilder setIsPassword() {
            mArgs.putBoolean(ARG_IS_PASSWORD, true);
            return this;
        }

        public EditTextDialogBuilder setCharLimit(int limit) {
            mArgs.putInt(ARG_CHAR_LIMIT, limit);
            return this;
        }

        /**
         * Returns the builder's own Bundle, which newInstance attaches as the fragment's
         * arguments.
         */
        public Bundle getArgs() {
            return mArgs;
        }
    }

}
