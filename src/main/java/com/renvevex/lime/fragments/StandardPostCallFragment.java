/*
 * Post-call screen. onCreateView inflates the layout and applies the last call's branding (accent
 * colour, logo and product name), falling back to the app name. It then resolves the call id from
 * the activity intent or from HLClient and requests a survey link asynchronously. A non-empty link
 * leads to addSurvey, which fades in the survey area and passes the link to the inherited
 * setupSurveyButton. hasStartedChromeCustomTab is saved and restored with instance state, so
 * returning to this screen after the tab was opened finishes the activity.
 */
package com.renvevex.lime.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvevex.libballyhooj.client.models.BrandingV421;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.misc.AnimUtils;
import com.renvevex.lime.misc.PictureManager;

import javax.inject.Inject;

import timber.log.Timber;

public class StandardPostCallFragment extends PostCallFragment {

    @Inject AppNameRepository appNameRepository;
    View surveyLayout;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that appNameRepository is set before
        // onCreateView reads it.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.standard_post_call_fragment, container, false);
        String entName;

        BrandingV421 brandingV421 = HLGssVideoManager.INSTANCE.getLastCallBranding();
        // Branding applies only when it exists and is enabled. Otherwise the layout keeps its
        // defaults.
        if (brandingV421 != null && brandingV421.isEnabled()) { // Brand me
            if (brandingV421.getAccentColor() != null) {
                view.findViewById(R.id.standard_postcall).setBackgroundColor(brandingV421.getAccentColor());
            }
            if (!TextUtils.isEmpty(brandingV421.getBigLogoUrl())) {
                PictureManager.getInstance().loadImageIntoView(brandingV421.getBigLogoUrl(), 
                        (AppCompatImageView) view.findViewById(R.id.app_logo), false, false);
            }
            // A null or empty product name falls back to the injected app name.
            entName = !TextUtils.isEmpty(brandingV421.getProductName()) ? 
                    brandingV421.getProductName() : appNameRepository.getAppName();
        } else { // Use app name
            entName = appNameRepository.getAppName();
        }

        ((TextView) view.findViewById(R.id.message)).setText(getString(R.string.CALL_ENDED, entName));
        surveyLayout = view.findViewById(R.id.survey_layout);
        surveyButton = view.findViewById(R.id.survey_button);
        
        View closeButton = view.findViewById(R.id.close_activity_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        try {
            // A null intent makes getStringExtra throw NullPointerException. That is logged, and
            // callId keeps its previous value.
            callId = requireActivity().getIntent().getStringExtra("call_id");
        } catch (NullPointerException exception) {
            Timber.e(exception);
        }

        // A missing or empty extra falls back to the call id held by HLClient.
        if (TextUtils.isEmpty(callId)) {
            callId = HLClient.INSTANCE.getHLCallId();
        }

        surveyButton = view.findViewById(R.id.survey_button);
        // The callback can arrive after the user has left, so it checks the activity before
        // touching views.
        HLClient.INSTANCE.getCallSurvey(callId).done(surveyLink -> {
            // Skips the survey when there is no activity, or when the activity is both destroyed
            // and finishing.
            if (getActivity() == null || (getActivity().isDestroyed() && getActivity().isFinishing())) {
                return;
            }

            // A null or empty link leaves the survey area hidden.
            if (!TextUtils.isEmpty((String) surveyLink))
                addSurvey((String) surveyLink);
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the same key written in onSaveInstanceState, so the tab flag survives
            // recreation and onResume can still close the activity.
            hasStartedChromeCustomTab = savedInstanceState.getBoolean("has_started_cct", false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("has_started_cct", hasStartedChromeCustomTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
        If we come back from the chrome custom tab close the activity
         */
        if (hasStartedChromeCustomTab && getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void addSurvey(String surveyLink) {
        // Relies on surveyLayout having been set in onCreateView.
        AnimUtils.fadeIn(surveyLayout, 450, 100, null);
        setupSurveyButton(surveyLink);
    }
}
