package com.renvevex.lime.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvevex.lime.misc.Util;

/**
 * The screen shown after a call ends (PostCallActivity). Subclasses show the call's survey link,
 * when the call has one, through addSurvey.
 */
public abstract class PostCallFragment extends Fragment {

    /** The call this screen is about. */
    protected String callId;
    /** The button that opens the survey; set by the subclass's view. */
    protected View surveyButton;
    /**
     * Set when the survey was opened in a Custom Tab, so the screen closes when the user comes
     * back.
     */
    protected boolean hasStartedChromeCustomTab;

    /** Shows the survey section for the given link. */
    public abstract void addSurvey(String surveyLink);

    /** The survey button opens the link in a Custom Tab (or the app's web view). */
    protected void setupSurveyButton(final String surveyLink) {
        if (surveyButton == null) return;
        surveyButton.setOnClickListener(view -> {
            if (getActivity() == null) return;
            hasStartedChromeCustomTab = true;
            Util.openCustomTab(getActivity(), surveyLink);
        });
    }
}
