/*
 * Builds and shows Material alert dialogs: confirm and info prompts, a delete confirmation, and a
 * one-field text input dialog with optional autocomplete suggestions. The public overloads fill in
 * defaults (no title, no cancel listener, no suggestions, no length limit) and pass down to one
 * full method per dialog kind, which builds, shows and returns the dialog. Button presses reach
 * callers through the nested listener interfaces. In the text dialog, the Save button and the
 * keyboard Done action both call one shared validator. It checks the trimmed input and then calls
 * either the text callback or the suggestion callback.
 */
package com.talsatra.baseclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.utils.view.ContainsFilterAdapter;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.utils.text.DefaultTextWatcher;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DialogHelper {
    /**
     * The field wraps onto at most this many lines, because horizontal scrolling is turned off
     * before this limit is applied.
     */
    private static final int DIALOG_TEXT_INPUT_MAX_LINES = 3;

    public static Dialog showBasicConfirmDialog(Context context, int messageRes, int cancelButtonNameRes, int okButtonNameRes, OnActionSelectedListener onClickListener) {
        // Resource ids are turned into strings before delegating, so each id must be a valid
        // string resource for this context.
        return showBasicConfirmDialog(context, context.getString(messageRes), context.getString(cancelButtonNameRes), context.getString(okButtonNameRes), onClickListener);
    }

    public static Dialog showBasicConfirmDialog(Context context, String message, String cancelButtonName, String okButtonName, OnActionSelectedListener onClickListener) {
        // No cancel listener is passed, so the cancel button only dismisses the dialog.
        return showBasicConfirmDialog(context, message, cancelButtonName, okButtonName, onClickListener, null);
    }

    public static Dialog showInfoMessageDialog(Context context, int messageRes, int okButtonNameRes) {
        // A null cancel name leaves a single OK button, and with no listeners that button only
        // dismisses.
        return showBasicConfirmDialog(context, context.getString(messageRes), null, context.getString(okButtonNameRes), null, null);
    }

    public static Dialog showBasicConfirmDialog(Context context, String message,
                                                @Nullable String cancelButtonName,
                                                String okButtonName,
                                                @Nullable OnActionSelectedListener okClickListener,
                                                @Nullable OnActionSelectedListener cancelClickListener) {
        return showBasicConfirmDialog(context, null, message, cancelButtonName, okButtonName, okClickListener, cancelClickListener);
    }

    public static Dialog showBasicConfirmDialog(Context context,
                                                @Nullable String title, String message,
                                                @Nullable String cancelButtonName, String okButtonName,
                                                @Nullable OnActionSelectedListener okClickListener,
                                                @Nullable OnActionSelectedListener cancelClickListener) {
        // Passing false adds no neutral button.
        return showBasicConfirmDialog(context, title, message, cancelButtonName, okButtonName, false, okClickListener, cancelClickListener);
    }

    /**
     * Builder buttons dismiss the dialog by default, so each listener runs and the dialog then
     * closes on its own.
     */
    public static Dialog showBasicConfirmDialog(Context context,
                                                @Nullable String title,
                                                String message,
                                                @Nullable String cancelButtonName,
                                                String okButtonName,
                                                boolean cancelable,
                                                @Nullable OnActionSelectedListener okClickListener,
                                                @Nullable OnActionSelectedListener cancelClickListener) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(okButtonName, (dialogInterface, i) -> {
                    if (okClickListener != null)
                        okClickListener.onActionDone();
                });
        // The negative button appears only when a name is given; a null cancel listener still
        // shows a button that only dismisses.
        if (cancelButtonName != null) {
            builder.setNegativeButton(cancelButtonName, (dialogInterface, i) -> {
                if (cancelClickListener != null)
                    cancelClickListener.onActionDone();
            });
        }
        // The flag adds a neutral Cancel button with no listener, which dismisses without calling
        // either listener; it does not call setCancelable.
        if (cancelable) {
            builder.setNeutralButton(R.string.cancel, null);
        }

        // The dialog is already showing when returned, so callers get a live dialog they can
        // dismiss.
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Only the Delete button calls the listener; the Cancel button is always added and only
     * dismisses.
     */
    public static Dialog showDeleteConfirmDialog(Context context, String title, String message, OnActionSelectedListener onClickListener) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title)
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                    if (onClickListener != null)
                        onClickListener.onActionDone();
                });
        // A null or empty message is left out, so the dialog shows only its title and buttons.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint,
                                                  @Nullable String existingValue, final TextInputDialogListener listener, boolean cancelable) {
        return showTextInputDialog(context, title, hint, existingValue, listener, cancelable, null);
    }

    public static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint,
                                                  @Nullable String existingValue, final TextInputDialogListener listener, boolean cancelable, @javax.annotation.Nullable final List<Object> suggestions) {
        return showTextInputDialog(context, title, hint, existingValue, listener, cancelable, suggestions, false);
    }

    public static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint,
                                                  @Nullable String existingValue, final TextInputDialogListener listener, boolean cancelable, @javax.annotation.Nullable final List<Object> suggestions, boolean isNullable) {
        // -1 means no length limit, because a filter is added only for positive values.
        return showTextInputDialog(context, title, hint, existingValue, listener, cancelable, suggestions, isNullable, -1);
    }

    public static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint,
                                                  @Nullable String existingValue, final TextInputDialogListener listener, boolean cancelable, @javax.annotation.Nullable final List<Object> suggestions, boolean isNullable, int maxLenght) {
        // Null input type and label keep the default keyboard and leave the label view unset.
        return showTextInputDialog(context, title, hint, existingValue, listener, null, null, cancelable, suggestions, isNullable, maxLenght);
    }

    public static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint,
                                                  @Nullable String existingValue,
                                                  final TextInputDialogListener listener,
                                                  @Nullable String inputType,
                                                  @Nullable String inputLabel,
                                                  boolean cancelable) {
        // No suggestions are passed and isNullable is false, so the validator rejects blank input.
        return showTextInputDialog(context, title, hint, existingValue, listener, inputType, inputLabel, cancelable, null, false);
    }

    private static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint, @Nullable String existingValue,
                                                   final TextInputDialogListener listener,
                                                   @Nullable String inputType,
                                                   @Nullable String inputLabel, boolean cancelable, @javax.annotation.Nullable final List<Object> suggestions,
                                                   boolean isNullable) {
        return showTextInputDialog(context, title, hint, existingValue, listener, inputType, inputLabel, cancelable, suggestions, isNullable, -1);
    }

    private static AlertDialog showTextInputDialog(Context context, String title, @Nullable String hint, @Nullable String existingValue,
                                                   final TextInputDialogListener listener,
                                                   @Nullable String inputType,
                                                   @Nullable String inputLabel, boolean cancelable,
                                                   @javax.annotation.Nullable final List<Object> suggestions,
                                                   boolean isNullable,
                                                   int maxLength) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        builder.setMessage(null).setTitle(title);

        // Inflated without a parent; the layout must hold an AutoCompleteTextView with id edit and
        // a TextView with id input_type.
        View textInputView = LayoutInflater.from(context).inflate(R.layout.dialog_text_input, null);
        final AutoCompleteTextView editText = textInputView.findViewById(R.id.edit);
        // The lambdas and the watcher below need a mutable holder they can capture, because Java
        // only lets them capture effectively final locals.
        final AtomicReference<Object> selectedSuggestion = new AtomicReference<>();

        // A null or empty suggestion list skips the adapter and the watcher, so the selection
        // stays null.
        if (!CollectionUtils.isEmpty(suggestions)) {
            editText.setAdapter(new ContainsFilterAdapter<>(
                    context, R.layout.basic_suggestion_dropdown_item, suggestions));
            // Reads the item at the clicked position from the adapter, which can differ from the
            // original list once it is filtered.
            editText.setOnItemClickListener((adapterView, view, i, l) -> selectedSuggestion.set(editText.getAdapter().getItem(i)));

            // Keeps the selection in step with the typed text. Example: with suggestions Red and
            // Green, typing Gre clears the selection, and finishing Green selects the Green item.
            editText.addTextChangedListener(new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // If the text still equals the current selection's string, the selection is
                    // kept and the scan is skipped.
                    if (selectedSuggestion.get() != null &&
                            selectedSuggestion.toString().equals(s.toString())) {
                        return;
                    }
                    // Scans the items the adapter reports now and picks the first whose toString
                    // equals the text exactly, case included.
                    for (int i = 0; i < editText.getAdapter().getCount(); i++) {
                        Object object = editText.getAdapter().getItem(i);
                        if (object.toString().equals(s.toString())) {
                            selectedSuggestion.set(object);
                            return;
                        }
                    }
                    // Typed text no longer matches any suggestion
                    selectedSuggestion.set(null);
                }
            });
        }

        editText.setHint(hint);
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(DIALOG_TEXT_INPUT_MAX_LINES);
        // Example: with maxLength 20 the 21st character is blocked; 0 or -1 adds no filter.
        // setFilters replaces any filters already on the field.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Together with SOFT_INPUT_STATE_VISIBLE below, this opens the keyboard on the field when
        // the dialog appears.
        editText.requestFocus();

        // The label is set for any non-null type, even if inputLabel is null; only the value
        // NUMBER changes the keyboard.
        if (inputType != null) {
            TextView inputTypeView = textInputView.findViewById(R.id.input_type);
            inputTypeView.setText(inputLabel);
            // Signed and decimal flags let the user enter values such as -3.5.
            if (inputType.equals("NUMBER")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }

        // Null or empty existing text leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(existingValue)) {
            editText.setText(existingValue);
            //Putting cursor to the end of text
            editText.setSelection(editText.getText().length());
        }

        // A null listener here only creates the button; the real handler is attached after show.
        builder.setPositiveButton(R.string.common_button_save, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(textInputView);
        // When false, back presses and outside touches do not close the dialog, so it closes only
        // through its buttons or valid input.
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();

        // The IME Done action runs the same validation as Save; returning true consumes the
        // action.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onInputFinishedInDialog(dialog, editText, listener, selectedSuggestion.get(), isNullable);
                return true;
            }
            return false;
        });

        // ADJUST_RESIZE shrinks the window so the keyboard does not cover the field and buttons.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        dialog.show();
        // getButton works only after show, so this must follow it. Replacing the button's listener
        // stops the automatic dismissal, so blank input keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onInputFinishedInDialog(dialog, editText, listener, selectedSuggestion.get(), isNullable));
        return dialog;
    }

    /**
     * Shared by Save and Done. It reads the selection captured at the moment of the action and
     * closes the dialog only when the input is accepted.
     */
    private static void onInputFinishedInDialog(DialogInterface dialog, EditText editText, TextInputDialogListener listener,
                                                @javax.annotation.Nullable Object selectedSuggestion, boolean isNullable) {
        // Trimming means whitespace-only input counts as empty: "   " becomes "".
        String value = editText.getText().toString().trim();
        // When isNullable is true, an empty string is accepted and passed on; when it is false,
        // empty input is refused.
        if (isNullable || !TextUtils.isEmpty(value)) {
            SoftKeyboardUtil.hideKeyboard(editText);
            // A matched suggestion goes only to onSuggestionSelected, and onTextEntered is then
            // skipped; plain listeners always get the trimmed text.
            if (listener instanceof TextInputSuggestionsListener && selectedSuggestion != null) {
                ((TextInputSuggestionsListener) listener).onSuggestionSelected(selectedSuggestion);
            } else {
                listener.onTextEntered(value);
            }
            // Dismissal follows the callback, so the callback runs while the dialog is still
            // showing.
            dialog.dismiss();
        } else {
            // Rejected input shows a toast and leaves the dialog and the keyboard open for another
            // try.
            Toaster.show(R.string.please_enter_info);
        }
    }

    /**
     * Receives the trimmed text from the text input dialog once it is accepted.
     */
    public interface TextInputDialogListener {

        void onTextEntered(String value);

    }

    /**
     * Implement this to receive the chosen suggestion object in place of its text whenever the
     * input matches a suggestion.
     */
    public interface TextInputSuggestionsListener extends TextInputDialogListener {

        void onSuggestionSelected(Object object);

    }

    /**
     * A no-argument callback for confirm and delete button presses.
     */
    public interface OnActionSelectedListener {
        void onActionDone();
    }

}
