/*
 * Builds in code a scrolling post-call form: a rating bar, checkable chips for the enterprise's
 * call tags, a comment field, a save button, and a survey button that stays hidden until a survey
 * link arrives. The enterprise tag list and the call's stored tags are fetched separately and may
 * return in either order. Both callbacks go through savedTags, and isDirty compares the checked
 * chips against it. Saving sends the tags, any comment and any rating, then closes the activity.
 * Between onStart and onStop an EventBus subscription re-reads the tags when recent calls refresh,
 * unless there are unsaved edits.
 */
package com.renvevex.lime.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renvevex.lime.R;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.RecentCallsRefreshedEvent;
import com.renvevex.lime.views.HLRatingBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * After a call, for users allowed to tag calls: rate the call, pick the enterprise's tags for it
 * and add a comment. Leaving with unsaved changes asks first (PostCallActivity calls isDirty and
 * showWarning on back).
 */
public class TagsAndCommentsPostCallFragment extends PostCallFragment {

    /**
     * Tag under which the unsaved-changes dialog is shown in the parent fragment manager.
     */
    private static final String WARNING_TAG = "unsaved_post_call_changes";

    private HLRatingBar ratingBar;
    private ChipGroup tagsGroup;
    private EditText commentEdit;
    private Button surveyView;
    /**
     * Stays 0 until a star is picked. The listener maps position to stars, for example position 2
     * gives 3.
     */
    private int rating = 0;
    /** The call's tags as stored on the server; the chips start from them. */
    private final Set<String> savedTags = new HashSet<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the call from the activity's "call_id" extra. A missing or empty extra falls back
        // to HLClient's current call id.
        callId = requireActivity().getIntent().getStringExtra("call_id");
        if (TextUtils.isEmpty(callId))
            callId = HLClient.INSTANCE.getHLCallId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, for example 32px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText(R.string.post_call_rate_title);
        layout.addView(title);
        ratingBar = new HLRatingBar(requireContext(), null);
        // -1 starts with no star selected, which matches rating 0.
        ratingBar.setSelectedPosition(-1);
        ratingBar.setSelectionListener(position -> rating = position + 1);
        layout.addView(ratingBar);

        TextView tagsTitle = new TextView(requireContext());
        tagsTitle.setText(R.string.post_call_tags_title);
        layout.addView(tagsTitle);
        tagsGroup = new ChipGroup(requireContext());
        layout.addView(tagsGroup);

        commentEdit = new EditText(requireContext());
        commentEdit.setId(R.id.comments_body);
        commentEdit.setHint(R.string.post_call_comment_hint);
        layout.addView(commentEdit);

        Button save = new Button(requireContext());
        save.setText(R.string.save);
        save.setOnClickListener(view -> save());
        layout.addView(save);

        surveyView = new Button(requireContext());
        surveyView.setId(R.id.survey_button);
        surveyView.setText(R.string.post_call_take_survey);
        surveyView.setVisibility(View.GONE);
        layout.addView(surveyView);
        // Hands the button to the base class, whose setupSurveyButton attaches the click handler.
        surveyButton = surveyView;

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(layout);

        loadTags();
        // A null or empty link leaves the survey button hidden. The isAdded check drops results
        // that arrive after the fragment is detached.
        HLClient.INSTANCE.getCallSurvey(callId).done(surveyLink -> {
            if (isAdded() && !TextUtils.isEmpty((String) surveyLink))
                addSurvey((String) surveyLink);
        });
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here means refresh events reach the fragment only while it is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the survey closes the screen.
        if (hasStartedChromeCustomTab && getActivity() != null)
            getActivity().finish();
    }

    /** The enterprise's tags as chips, the call's own tags checked. */
    private void loadTags() {
        // Rebuilds every chip and checks it against savedTags. If the call's tags have not arrived
        // yet, the chips start unchecked and the second callback checks them. Either arrival order
        // ends with the stored tags checked.
        HLClient.INSTANCE.getEnterpriseCallTags().done(tags -> {
            if (!isAdded()) return;
            // Chips are created and changed only on the UI thread.
            requireActivity().runOnUiThread(() -> {
                tagsGroup.removeAllViews();
                for (String tag : (String[]) tags) {
                    Chip chip = new Chip(requireContext());
                    chip.setText(tag);
                    chip.setCheckable(true);
                    chip.setChecked(savedTags.contains(tag));
                    tagsGroup.addView(chip);
                }
            });
        });
        HLClient.INSTANCE.getCallTags(callId).done(tags -> {
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> {
                savedTags.clear();
                savedTags.addAll(Arrays.asList((String[]) tags));
                // Re-marks the chips that already exist. Chips added later by the first callback
                // read savedTags themselves.
                for (int i = 0; i < tagsGroup.getChildCount(); i++) {
                    Chip chip = (Chip) tagsGroup.getChildAt(i);
                    chip.setChecked(savedTags.contains(chip.getText().toString()));
                }
            });
        });
    }

    /** The call's tags can change once the call lands in the recent calls; read them again. */
    @Subscribe
    public void onRecentCallsRefreshedEvent(RecentCallsRefreshedEvent event) {
        // A re-read would reset the chips to their stored state, so it is skipped while the user
        // has unsaved edits.
        if (!isDirty())
            loadTags();
    }

    /**
     * Returns the checked tags in chip order, which is the enterprise list's order.
     */
    private List<String> checkedTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tagsGroup.getChildCount(); i++) {
            Chip chip = (Chip) tagsGroup.getChildAt(i);
            if (chip.isChecked())
                tags.add(chip.getText().toString());
        }
        return tags;
    }

    /** Tags changed from the stored ones, or a comment written. */
    public boolean isDirty() {
        // Before the view exists there is nothing to lose.
        if (tagsGroup == null) return false;
        // Order-free comparison: with {a} saved, checking {a, b} is dirty, and so is unchecking a.
        // A comment of only spaces does not count.
        return !new HashSet<>(checkedTags()).equals(savedTags)
                || !TextUtils.isEmpty(commentEdit.getText().toString().trim());
    }

    /** Asks whether to leave without saving; leaving closes the screen. */
    public void showWarning() {
        HLDialogFragment dialog = HLDialogFragment.newAlertInstanceWithCancel(
                R.string.post_call_unsaved_title, R.string.post_call_unsaved_message, R.string.post_call_discard);
        dialog.setHlDialogListener(new HLDialogFragment.SimpleHLDialogListener() {
            @Override
            public void onDialogPositiveClick(HLDialogFragment dialogFragment) {
                // Discarding closes the whole activity, not just this screen.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        dialog.show(getParentFragmentManager(), WARNING_TAG);
    }

    /** The stars chosen, 1 to 5; 0 when none. */
    public int getRating() {
        return rating;
    }

    /**
     * Always sends the tag list, even when it is unchanged. A comment is sent only if it is
     * non-empty, and a rating only once a star is picked. Nothing here waits on the calls' results
     * before the activity finishes.
     */
    private void save() {
        List<String> tags = checkedTags();
        String comment = commentEdit.getText().toString().trim();
        HLClient.INSTANCE.setCallTags(callId, tags.toArray(new String[0]));
        // Updating savedTags and clearing the comment make isDirty false after a save.
        savedTags.clear();
        savedTags.addAll(tags);
        if (!comment.isEmpty())
            HLClient.INSTANCE.addCallComment(callId, comment);
        if (rating > 0)
            HLClient.INSTANCE.setCallRating(callId, rating);
        commentEdit.setText("");
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void addSurvey(String surveyLink) {
        // The link is dropped if the fragment has no activity. The UI work is posted to the UI
        // thread, since the link comes from a network callback.
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(() -> {
            surveyView.setVisibility(View.VISIBLE);
            setupSurveyButton(surveyLink);
        });
    }
}
