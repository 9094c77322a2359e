/*
 * Screen shown after a call, which closes at once when there is no network. It picks
 * TagsAndCommentsPostCallFragment when a call id is known and "add_tag_and_note" is permitted, and
 * StandardPostCallFragment otherwise. It shows the call quality survey at most once per screen,
 * keeping that flag across recreation, and skips the survey when opened from recents. If the call
 * is still running on start, it posts ReturnToCallEvent; when nothing consumes that event, it
 * opens InCallActivity itself. A positive survey click stores the rating for the client's call id.
 */
package com.renvevex.lime.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvevex.lime.R;
import com.renvevex.lime.fragments.HLDialogFragment;
import com.renvevex.lime.fragments.PostCallFragment;
import com.renvevex.lime.fragments.StandardPostCallFragment;
import com.renvevex.lime.fragments.TagsAndCommentsPostCallFragment;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.controllers.InCallActivity;
import com.renvevex.lime.hlsdk.events.ReturnToCallEvent;
import com.renvevex.lime.hlsdk.models.HLPermissions;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.misc.Util;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class PostCallActivity extends ClientActivity implements HLDialogFragment.HLDialogListener {
    private static final String HAS_SHOWN_DIALOG_KEY = "has_shown_dialog_key";
    /**
     * Saved and restored under HAS_SHOWN_DIALOG_KEY so that recreating the screen does not show
     * the survey again.
     */
    private boolean hasShownCallRatingDialog = false;
    private static final String ARG_CALL_ID = "call_id";
    private static final String STANDARD_TAG = "standard";
    private static final String TAGS_AND_COMMENTS_TAG = "tags_and_comments";

    PostCallFragment postCallFragment;

    @Override
    public boolean supportsAnonymousLogin() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the activity finishes before any layout or fragment is set up.
        if (Util.isNetworkAvailable(this) == false) {
            finish();
            return;
        }
        setContentView(R.layout.post_call_activity);

        String callId = getIntent().getStringExtra(ARG_CALL_ID);
        if (TextUtils.isEmpty(callId)) {
            // When the intent has no call id, the client's current call id is used instead; if
            // that is also empty, the standard fragment is chosen.
            callId = hlClient.getHLCallId();
        }
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores the one already added, and only the survey flag is read back.
        if (savedInstanceState == null) {
            String fragmentTag;
            if (!TextUtils.isEmpty(callId) && HLPermissions.check("add_tag_and_note")) {
                postCallFragment = new TagsAndCommentsPostCallFragment();
                fragmentTag = TAGS_AND_COMMENTS_TAG;
            } else {
                postCallFragment = new StandardPostCallFragment();
                fragmentTag = STANDARD_TAG;
            }

            // commitNow attaches the fragment synchronously, so it is in place before the survey
            // check below.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, postCallFragment, fragmentTag)
                    .commitNow();
        } else {
            hasShownCallRatingDialog = savedInstanceState.getBoolean(HAS_SHOWN_DIALOG_KEY);
        }
        // The survey appears only if no survey dialog is already attached, none was shown before,
        // and the screen was not opened with is_from_recents set.
        if (getSupportFragmentManager().findFragmentByTag("call_quality_survey") == null && !hasShownCallRatingDialog && !getIntent().getBooleanExtra("is_from_recents", false)) {
            HLDialogFragment.newCallQualitySurveyInstance().show(getSupportFragmentManager(), "call_quality_survey");
            hasShownCallRatingDialog = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen during an unfinished call sends the
        // user back to it.
        if (!HLGssVideoManager.INSTANCE.isCallFinished()) {
            Timber.d("Post call screen opened while call is active -> return to call");
            EventBus.getDefault().post(new ReturnToCallEvent());
        }
    }

    @Override
    protected void onEventNotConsumed(@NonNull Object event) {
        super.onEventNotConsumed(event);
        // This fallback covers a ReturnToCallEvent that no subscriber consumed.
        if (event instanceof ReturnToCallEvent) {
            Timber.d("Return to call event not handled -> return to call manually");
            // REORDER_TO_FRONT brings an existing InCallActivity in the task to the front instead
            // of stacking a new one.
            startActivity(new Intent(this, InCallActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        // The flag is written before super so it is part of the saved state.
        outState.putBoolean(HAS_SHOWN_DIALOG_KEY, hasShownCallRatingDialog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHLConnectionStatusChanged(HLConnectionStatus pNewStatus) {
        if (pNewStatus == HLConnectionStatus.CONNECTING) {
            finish();
        }
    }

    @Override
    public void onUserRefreshed(RefreshUserEvent pEvent) {
        // Do nothing
    }

    @Override
    public void onBackPressed() {
        // findFragmentByTag returns null when the standard fragment was chosen, and casting null
        // is fine, so that case falls through to normal back handling.
        TagsAndCommentsPostCallFragment fragment = (TagsAndCommentsPostCallFragment)
                getSupportFragmentManager().findFragmentByTag(TAGS_AND_COMMENTS_TAG);
        if (fragment != null && fragment.isVisible()) {
            // Unsaved tags or comments show a warning instead of leaving the screen.
            if (fragment.isDirty()) {
                fragment.showWarning();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogPositiveClick(HLDialogFragment fragment) {
        Timber.d("andr-2212 rating = %s", fragment.getRating());
        HLClient client = HLClient.INSTANCE;
        // The rating is stored against client.getCallId(), not the call id resolved in onCreate.
        client.setCallRating(client.getCallId(), fragment.getRating());
    }

    @Override
    public void onDialogNegativeClick(HLDialogFragment pFragment) {
        // Do nothing
    }

    public static Intent createIntent(Context context, String callId) {
        return new Intent(context, PostCallActivity.class)
                .putExtra(PostCallActivity.ARG_CALL_ID, callId);
    }

    /**
     * is_from_recents set to true suppresses the call quality survey in onCreate.
     */
    public static Intent createIntentFromRecents(Context context, String callId) {
        return new Intent(context, PostCallActivity.class)
                .putExtra(PostCallActivity.ARG_CALL_ID, callId)
                .putExtra("is_from_recents", true)
                .putExtra(PostCallActivity.ARG_CALL_ID, callId)
                .putExtra("show_survey", false);
    }
}
