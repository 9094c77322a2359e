/*
 * Adds the knowledge screens' dialogs to the shared builders. Most are returned unshown for the
 * caller to show. The two permission errors share one helper that shows the dialog at once. The
 * edit dialog wraps a length-limited text field and passes its text to OnTextEnteredListener.
 */
package com.talsatra.baseclient.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talsatra.baseclient.R;

/**
 * The dialogs of the knowledge screens.
 */
public class DialogFactory extends BaseDialogFactory {

    /**
     * Receives the text present in the edit dialog's field when OK is pressed.
     */
    public interface OnTextEnteredListener {
        void onTextEntered(String text);
    }

    /**
     * Tells the user the folder can't be opened any more (its permissions changed) and runs onOk
     * when the dialog closes. Shown at once.
     */
    public static Dialog createFolderErrorAuthorisationDialog(Context context, Runnable onOk) {
        // The folder and procedure versions differ only in the message resource passed to the
        // shared helper.
        return showAuthorisationError(context, R.string.knowledge_folder_no_permission, onOk);
    }

    public static Dialog createProcedureErrorAuthorisationDialog(Context context, Runnable onOk) {
        return showAuthorisationError(context, R.string.knowledge_procedure_no_permission, onOk);
    }

    private static Dialog showAuthorisationError(Context context, int messageResId, Runnable onOk) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        // Set on dismissal rather than on the button, so onOk runs however the dialog closes: OK,
        // back, or a tap outside.
        dialog.setOnDismissListener(d -> onOk.run());
        // Unlike the other builders here, this one shows the dialog before returning it.
        dialog.show();
        return dialog;
    }

    /**
     * Asks to delete count items; onDelete runs on confirmation.
     */
    public static Dialog createDeleteKnowledgeItemsDialog(Context context, int count, Runnable onDelete) {
        // count is passed twice: first to choose the plural form (1 versus 3 items), then as the
        // format argument printed in the message.
        return new AlertDialog.Builder(context)
                .setMessage(context.getResources().getQuantityString(R.plurals.knowledge_delete_items_message, count, count))
                .setPositiveButton(R.string.delete, (dialog, which) -> onDelete.run())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * A dialog editing text (at most maxLength characters); OK gives the text to the listener.
     */
    public static Dialog getEditDialog(Activity activity, String title, String hint, String text, int maxLength,
                                       OnTextEnteredListener listener, DialogInterface.OnClickListener cancelListener) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        // The filter is set before the text, so the initial text is also cut to maxLength; with a
        // limit of 5, "report" becomes "repor".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setText(text);
        // Puts the cursor after the last character so typing continues the existing text.
        editText.setSelection(editText.getText().length());
        // The OK handler reads the field when clicked, so the listener gets the edited text, not
        // the initial one.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onTextEntered(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, cancelListener)
                .create();
    }
}
