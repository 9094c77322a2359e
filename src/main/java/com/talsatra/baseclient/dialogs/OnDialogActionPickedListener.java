package com.talsatra.baseclient.dialogs;

/**
 * Told when the user picks the dialog's action (its positive button).
 */
public interface OnDialogActionPickedListener {
    void onDialogActionPicked();
}
