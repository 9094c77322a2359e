/*
 * Builds a single-choice ListView from the description array and checks the current step. A click
 * posts the clicked position on the event bus. With closeOnSelection set, it also pops the parent
 * fragment manager's back stack, which closes the list when it was shown as a back stack entry.
 */
package com.talsatra.baseclient.activities.main_activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.user.IndexEvent;

/**
 * The list of an annotated image's step descriptions, with the current step checked. Picking a
 * step posts its index as an IndexEvent, which the image screen follows.
 */
public class StepListFragment extends Fragment {

    private static final String ARG_DESCRIPTIONS = "ARG_DESCRIPTIONS";
    private static final String ARG_CURRENT_STEP = "ARG_CURRENT_STEP";
    private static final String ARG_CLOSE_ON_SELECTION = "ARG_CLOSE_ON_SELECTION";

    public static StepListFragment newInstance(String[] descriptions, int currentStep, boolean closeOnSelection) {
        StepListFragment fragment = new StepListFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_DESCRIPTIONS, descriptions);
        args.putInt(ARG_CURRENT_STEP, currentStep);
        args.putBoolean(ARG_CLOSE_ON_SELECTION, closeOnSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String[] descriptions = args.getStringArray(ARG_DESCRIPTIONS);
        boolean closeOnSelection = args.getBoolean(ARG_CLOSE_ON_SELECTION);

        ListView listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice,
                descriptions == null ? new String[0] : descriptions));
        // The current step is a position in the descriptions array; for example, 0 checks the
        // first description.
        listView.setItemChecked(args.getInt(ARG_CURRENT_STEP), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The posted index is the clicked row's position, the same index the step has in the
            // descriptions array.
            FBEventBus.getBus().post(new IndexEvent(position));
            if (closeOnSelection) {
                getParentFragmentManager().popBackStack();
            }
        });
        return listView;
    }
}
