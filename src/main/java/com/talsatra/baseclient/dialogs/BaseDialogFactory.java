package com.talsatra.baseclient.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.talsatra.baseclient.R;

/**
 * Builds the simple message and confirmation dialogs of the knowledge and ticket screens.
 */
public class BaseDialogFactory {

    /**
     * A message with an OK button; dismissListener runs when it closes.
     */
    protected static Dialog createMessageDialog(Context context, @Nullable String title, String message,
                                                @Nullable DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * As above with the title from a resource; 0 shows no title.
     */
    protected static Dialog createMessageDialog(Context context, @StringRes int titleResId, String message,
                                                @Nullable DialogInterface.OnDismissListener dismissListener) {
        return createMessageDialog(context, titleResId != 0 ? context.getString(titleResId) : null, message, dismissListener);
    }

    /**
     * A message with OK and Cancel; OK tells the listener.
     */
    protected static Dialog createSimpleDialog(Context context, String message, OnDialogActionPickedListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDialogActionPicked())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Confirms turning offline off for an item. With savedByDefault 1 the item is kept offline by
     * its folder's settings and the message says so.
     */
    public static Dialog createNonOfflineWarning(Context context, int savedByDefault, Runnable onOk, Runnable onCancel) {
        return new AlertDialog.Builder(context)
                .setMessage(savedByDefault == 1 ? R.string.knowledge_non_offline_warning_default
                        : R.string.knowledge_non_offline_warning)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onOk.run())
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancel.run())
                .setOnCancelListener(dialog -> onCancel.run())
                .create();
    }
}
