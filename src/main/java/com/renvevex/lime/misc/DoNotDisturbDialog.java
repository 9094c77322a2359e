/*
 * Shows a dialog for going unavailable: the user picks a duration from a single-choice list and
 * enters a status text. On confirm, the dialog sends an analytics event and calls
 * HLClient.setUserUnavailable with both values. The list click listener keeps the chosen duration
 * in a field, and the positive button reads that field together with the text box. The constructor
 * presets the first list entry, so confirming without touching the list still sends a duration.
 */
package com.renvevex.lime.misc;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.renvevex.lime.R;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.models.analytics.VIPAnalytics;

public class DoNotDisturbDialog extends AlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnShowListener, AdapterView.OnItemClickListener {


    /**
     * Keeps the last value set by onItemClick and starts at 0. The constructor's simulated click
     * replaces that 0 before the dialog can be confirmed.
     */
    private int expiresAfter = 0;
    private EditText dndStatusEditText;

    public DoNotDisturbDialog(@NonNull Activity activity) {
        super(activity);
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.do_not_disturb, null);
        dndStatusEditText = viewInflated.findViewById(R.id.dnd_status);
        ListView list = viewInflated.findViewById(R.id.dnd_duration_list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(activity,
                android.R.layout.simple_list_item_single_choice,
                activity.getResources().getStringArray(R.array.do_not_disturb_options));
        list.setAdapter(arrayAdapter);
        setTitle(activity.getResources().getString(R.string.do_not_disturb));
        setView(viewInflated);
        setButton(BUTTON_POSITIVE, activity.getResources().getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, activity.getResources().getString(android.R.string.cancel), this);
        this.setOnShowListener(this);
        list.setOnItemClickListener(this);
        // Fires onItemClick for position 0, which sets expiresAfter to 86400. The click must come
        // after the listener is attached on the previous line, or the default would stay 0.
        list.performItemClick(arrayAdapter.getView(0, null, null), 0, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts here. Cancel falls through with no effect, and AlertDialog
        // dismisses the dialog after either button.
        switch (which) {
            case BUTTON_POSITIVE:
                VIPAnalytics.getInstance().sendGAEvent(getContext(), "DoNotDisturb");
                // The status text is read at confirm time, so edits made up to that moment are
                // sent; an empty box sends an empty string.
                HLClient.INSTANCE.setUserUnavailable(expiresAfter, dndStatusEditText.getText().toString());
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Maps list positions 0 to 3 to the four values below, halving or shrinking from 86400
        // down to 14400. Any other position leaves the previous value unchanged, so the option
        // array must not grow past four entries without adding cases.
        switch (position) {
            case 0:
                expiresAfter = 86400;
                break;
            case 1:
                expiresAfter = 43200;
                break;
            case 2:
                expiresAfter = 28800;
                break;
            case 3:
                expiresAfter = 14400;
                break;
        }
    }
}
