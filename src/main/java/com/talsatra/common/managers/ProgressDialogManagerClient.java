/*
 * Shows and hides one progress dialog at a time through a single shared manager returned by
 * getInstance. show builds a ProgressDialogFragment with the caller's arguments and adds it to the
 * activity's fragment manager. dismiss removes it and clears the field, and isShowing and
 * getProgressDialogArgs both read that same field. The fragment inflates a wheel layout sized to
 * its content and, when the user cancels it with back, passes a back press on to its activity.
 */
package com.talsatra.common.managers;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.common.utils.Log;
import com.talsatra.fieldbitcommon.R;

/**
 * Manager responsible for showing and dismissing all app progress dialogs
 */
public class ProgressDialogManagerClient extends ProgressDialogManagerAbs {
    private static final String TAG = "ProgressDialogManagerClient";
    /**
     * The only dialog this manager tracks; null before the first show and after every dismiss.
     */
    private ProgressDialogFragment mProgressDialog;

    /**
     * Served from the holder class below, so the instance is created on first call by class
     * loading, which the JVM runs once even across threads.
     */
    protected static ProgressDialogManagerAbs getInstance() {
        return ProgressDialogManagerClientHolder.INSTANCE;
    }

    @Override
    public void show(Activity activity, Bundle args) {
        Log.d(TAG, "show() called with: " + "activity = [" + activity + "], args = [" + args + "]");
        try {
            if (!isShowing()) { // a leftover dialog instance that is not visible is dismissed first
                if (mProgressDialog != null) {
                    dismiss();
                }
                mProgressDialog = new ProgressDialogFragment();
                mProgressDialog.setArguments(args);

                // The platform commits this transaction later, so isVisible stays false until the
                // dialog is on screen. The class TAG doubles as the fragment tag.
                mProgressDialog.show(activity.getFragmentManager(), ProgressDialogManagerClient.TAG);
            }

        } catch (Exception e) {
            Log.e(TAG, "failed to create progress dialog, " + e.getMessage());
        }
    }

    @Override
    public void show(Activity activity) {
        show(activity, null);

    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss() called");
        try {
            if (mProgressDialog != null) {
                // Allowing state loss lets the dismissal go through even after the activity has
                // saved its state, where a plain dismiss would throw.
                mProgressDialog.dismissAllowingStateLoss();
            }

        } catch (Exception e) {
            Log.e(TAG, "failed to dismiss progress dialog, " + e.getMessage());
        }
        // Cleared even when dismissal threw, so the next show always creates a new fragment.
        mProgressDialog = null;
    }

    @Override
    public boolean isShowing() {
        Log.d(TAG, "isShowing() called");
        return (mProgressDialog == null) ? false : mProgressDialog.isVisible();
    }

    @Override
    public Bundle getProgressDialogArgs() {
        // Null when no dialog is tracked, or when it was shown through the one-argument show,
        // which passes null arguments.
        return mProgressDialog != null ? mProgressDialog.getArguments() : null;
    }

    /**
     * Organize custom progress dialog
     */
    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "onCreate() called with: " + "savedInstanceState = [" + savedInstanceState + "]");
            super.onCreate(savedInstanceState);

            // Style and theme must be set here, before the dialog is built, for them to take
            // effect.
            int style = DialogFragment.STYLE_NO_TITLE;
            int theme = R.style.dialog_fragment;
            setStyle(style, theme);
            // Cancelable lets the back key cancel the dialog, which runs onCancel below.
            setCancelable(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d(TAG, "onCreateView() called with: " + "inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
            View v = inflater.inflate(R.layout.custom_progress_bar_wheel, container, false);

            return v;
        }

        @Override
        public void onResume() {
            Log.d(TAG, "onResume() called");
            super.onResume();
            try {
                Dialog dialog = getDialog();
                if (dialog == null) {
                    Log.w(TAG, "ProgressDialogFragment.onResume(), dialog = null");
                    return;
                }
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;

                dialog.getWindow().setLayout(width, height);

                // Touches outside are ignored, so the back key is the user's only way to cancel.
                dialog.setCanceledOnTouchOutside(false);

            } catch (Exception e) {
                Log.d(TAG, "onResume():" + e.getMessage());
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d(TAG, "onCancel() called with: " + "dialog = [" + dialog + "]");
            super.onCancel(dialog);
            // Forwards the cancel to the activity as a back press, so one back both closes the
            // dialog and acts on the screen below it.
            getActivity().onBackPressed();
        }
    }

    private static class ProgressDialogManagerClientHolder {
        public static final ProgressDialogManagerAbs INSTANCE = new ProgressDialogManagerClient();
    }
}
