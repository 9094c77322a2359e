/*
 * Builds the display from its arguments: the title, falling back to a generic QR title when empty,
 * the content text, whether the content may be edited, and whether a confirm button returns the
 * value. With returnValue set, confirming reads the field at click time, so edits are included. It
 * then sets RESULT_OK on the host activity and finishes it.
 */
package com.talsatra.baseclient.activities.main_activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.qr.QRActivity;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;

/**
 * Shows the content of a QR code: the value just scanned (editable) or a received QR message
 * (read only). When the activity was started for a result, confirming returns the (edited) value
 * under QRActivity.SCAN_RESULT.
 */
public class QRReaderDisplayFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_TICKET = "arg_ticket";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_EDITABLE = "arg_editable";
    private static final String ARG_RETURN_VALUE = "arg_return_value";

    /**
     * This overload passes returnValue false, so the confirm button is hidden and nothing is
     * returned.
     */
    public static QRReaderDisplayFragment newInstance(Ticket ticket, String title, String content, boolean editable) {
        return newInstance(ticket, title, content, editable, false);
    }

    public static QRReaderDisplayFragment newInstance(Ticket ticket, String title, String content, boolean editable, boolean returnValue) {
        QRReaderDisplayFragment fragment = new QRReaderDisplayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TICKET, ticket);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putBoolean(ARG_EDITABLE, editable);
        args.putBoolean(ARG_RETURN_VALUE, returnValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qr_reader_display, container, false);
        Bundle args = requireArguments();
        TextView title = root.findViewById(R.id.qr_display_title);
        EditText content = root.findViewById(R.id.qr_display_content);
        View confirm = root.findViewById(R.id.qr_display_confirm);

        String titleText = args.getString(ARG_TITLE);
        // TextUtils.isEmpty is true for both null and "", so a missing title also falls back to
        // the qr_code string.
        title.setText(TextUtils.isEmpty(titleText) ? getString(R.string.qr_code) : titleText);
        content.setText(args.getString(ARG_CONTENT));
        // A non-editable screen disables the field, so a received QR message is shown read only.
        content.setEnabled(args.getBoolean(ARG_EDITABLE));

        if (args.getBoolean(ARG_RETURN_VALUE)) {
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(v -> {
                Activity activity = requireActivity();
                // The text is read when the button is clicked, not when the view is built, so the
                // user's edits go back to the caller.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(QRActivity.SCAN_RESULT, content.getText().toString()));
                activity.finish();
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space.
            confirm.setVisibility(View.GONE);
        }
        return root;
    }
}
