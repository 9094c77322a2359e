/*
 * Shows the marker image of an image chat message and, when it carries annotations, draws them one
 * numbered layer (step) at a time over that image. Loading starts in loadItemImage, goes through
 * ImageManager with a listener that may retry once with another URL, and ends in
 * onMarkerImageLoaded, which counts the steps and draws layer 0. The user changes layers with
 * previous/next buttons, a step-list child fragment, an IndexEvent from the event bus, or auto
 * play, which advances one layer every 2.5 seconds and wraps around. mCurrentLayer, mMaxLayerIdx,
 * mAllAnnotations and mMarkerImageBitmap are shared by all these paths. Auto play may only run
 * while the fragment is both resumed and marked visible to the user.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.MainActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.StepListFragment;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.managers.AnnotationsManager;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.user.IndexEvent;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.utils.CloudFrontConverter;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.utils.UnitConvertor;
import com.talsatra.common.utils.s3uploader.FileUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class ScaleImageFragment extends AbsAnnotationsScaleImageFragment {

    private final static String LOG_TAG = "ScaleImageFragment";

    /**
     * Gap between auto-play advances, and also the wait before the first advance when auto play is
     * switched on with the switch.
     */
    private static final int AUTO_PLAY_DELAY_MILLIS = 2500;

    private static final String ARGUMENT_SHOULD_MANAGE_VIDEO_CONTROLLER = "should_manage_video_controller";
    private static final String ARGUMENT_TICKET = "ticket";
    private static final String ARGUMENT_SHOULD_ENABLE_EDIT = "should_enable_edit";
    private static final String ARGUMENT_CHAT_MESSAGE = "chat_message";
    private static final String ARGUMENT_IS_INTERNAL_MESSAGE = "is_internal_message";

    /**
     * Created lazily in setAutoPlayerState and null until then, so the stop methods check it
     * before removing callbacks.
     */
    private Handler mAutoPlayHandler;
    /**
     * Current layer, which you can see on screen.
     */
    private int mCurrentLayer;
    /**
     * Example: with mInitialScale 1.0, zooming past 1.2 stops auto play, while small pinches below
     * that leave it running.
     */
    private static final float DELTA = 0.2f; // scale above the initial scale that stops layer auto play
    /**
     * Layer of the farthest available step.
     */
    private int mMaxLayerIdx = -1;

    /**
     * Only passed on to the annotation editor; the factory without a ticket leaves it null.
     */
    private Ticket mTicket;
    private boolean mShouldManageVideo;
    /**
     * Read from the arguments in onAttach; getItemDescription, loadItemImage and the layer code
     * call it without a null check, so the chat message argument must be present.
     */
    private ImageChatMessage mMessage;

    private boolean mIsInternalMessage;

    /**
     * Set only in onMarkerImageLoaded when annotations exist. Until then mMaxLayerIdx stays -1, so
     * setCurrentLayer rejects every layer and nothing iterates this list.
     */
    private List<AnnotationsInfo.AnnotationRequestModel> mAllAnnotations;

    /**
     * Each layer change passes this same bitmap to createAnnotationsFile together with that
     * layer's annotations.
     */
    private Bitmap mMarkerImageBitmap; // we need this to create file after some action with layer

    /**
     * Each run advances one layer and posts itself again, so it forms a repeating chain. With
     * mMaxLayerIdx 2 the layers go 0, 1, 2, 0, 1, and so on.
     */
    private Runnable layerPlayerRunnable = new Runnable() {
        @Override
        public void run() {

            // Ends the chain without reposting once the fragment is no longer alive.
            if (!isFragmentIsAlive()) {
                return;
            }

            mCurrentLayer++;
            // When the chain wraps past the last layer, the step bar is moved back from the last
            // step to step 1. skip takes the new and the old 1-based step.
            if (mCurrentLayer > mMaxLayerIdx) {
                mCurrentLayer = 0;
                mStepBar.skip(1, mMaxLayerIdx + 1, true);
            }
            setCurrentLayer(mCurrentLayer);
            mStepBar.step(mCurrentLayer + 1, true);
            // This is the only repost. removeCallbacks in the stop methods breaks the chain.
            mAutoPlayHandler.postDelayed(this, AUTO_PLAY_DELAY_MILLIS);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The second factory sets neither the ticket nor the flags, so those keep null and false
        // here.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTicket = (Ticket) arguments.getSerializable(ARGUMENT_TICKET);
            mShouldManageVideo = arguments.getBoolean(ARGUMENT_SHOULD_MANAGE_VIDEO_CONTROLLER, false);
            mMessage = (ImageChatMessage) arguments.getSerializable(ARGUMENT_CHAT_MESSAGE);
            // Falls back to the generic not-found text when no error_text argument was given.
            // onImageNotFound uses this value.
            mErrorText = arguments.getString("error_text", getString(R.string.image_not_found_error));

            mIsInternalMessage = arguments.getBoolean(ARGUMENT_IS_INTERNAL_MESSAGE, false);
        }
    }

    @Override
    public void onStop() {
        // Stops the runnable so it does not keep posting while the fragment is stopped.
        stopPlayLayers();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Registration lasts from onResume to onPause, so IndexEvents reach onSelectionFromList
        // only while the fragment is resumed.
        FBEventBus.getBus().register(this);
        super.onResume();
        // Auto play starts on resume only for the page the user is looking at. Hidden pages wait
        // for setUserVisibleHint.
        if (getUserVisibleHint()) {
            initAutoPlay();
        }
    }

    @Override
    public void onPause() {
        FBEventBus.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            sendAnalyticsEvent(GoogleAnalyticsConstants.MainTicketScreenEvents.editAnnotationsButton);
            if (getActivity() != null) {
                // Opens the editor with the same ticket, flags and message this fragment was
                // created with. The result of super is returned either way.
                MainActivity.startAnnotationEditor(getActivity(), mTicket, mShouldManageVideo, mMessage, mIsInternalMessage);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public ImageChatMessage getMessage() {
        return mMessage;
    }

    @Override
    protected String getItemDescription() {
        return mMessage.getImageDescription();
    }

    @Override
    protected void loadItemImage() {
        String url = mMessage.getMarkerImageUrl();
        // doRetry false leaves room for one retry with another URL if this load fails.
        displayImageAndAnnotations(mMessage, url, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Auto play needs both conditions; in every other case it is stopped. The null checks in
        // forceStopAutoPlay let this run before the handler or the views exist.
        if (isVisibleToUser && isResumed()) {
            initAutoPlay();
        } else {
            forceStopAutoPlay();
        }
    }

    private void initAutoPlay() {
        // The listener is set again on each call. It reacts only while the switch is on screen,
        // and showLayerViews shows the switch only for images with more than one step.
        mStepsSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isFragmentIsAlive()) {
                if (button.isShown()) {
                    switchAutoPlay(checked);
                }
            }
        });
        // Applies the switch's current state right away, so a page that was left with auto play on
        // resumes playing.
        if (mStepsSwitch.isShown()) {
            switchAutoPlay(mStepsSwitch.isChecked());
        }
    }

    private void switchAutoPlay(boolean autoPlay) {
        // Reads the switch again, so the spacer is clickable only while auto play is on.
        disableImageTouchActionsOnAutoPlay();
        // While playing, previous/next are hidden and play/pause is shown; when stopped it is the
        // other way round.
        mPreviousButton.setVisibility(autoPlay ? View.INVISIBLE : View.VISIBLE);
        mNextButton.setVisibility(autoPlay ? View.INVISIBLE : View.VISIBLE);
        mPlayPause.setVisibility(!autoPlay ? View.INVISIBLE : View.VISIBLE);
        if (!autoPlay) {
            forceStopAutoPlay();
        } else {
            // Starting auto play closes an open step list.
            if (stepsFragmentVisible()) {
                dismissListFragment();
            }
            // setAutoPlayerState posts the player only when it selects the button, and the
            // pressed state is set first. The first advance then comes after
            // AUTO_PLAY_DELAY_MILLIS.
            mPlayPause.setPressed(true);
            setAutoPlayerState(mPlayPause, AUTO_PLAY_DELAY_MILLIS, true);
        }
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        // Routes each control to its handler by view id. Ids not listed here are ignored.
        if (i == R.id.previous_step) {
            onPrevLayerButtonPressed();
        }
        else if (i == R.id.next_step) {
            onNextLayerButtonPressed();
        }
        else if (i == R.id.play_pause_image) {
            onLayerPlayerButtonPressed(v);
        }
        else if (i == R.id.list_button) {
            onStepListClicked();
        }
        else if (i == R.id.ratio_spacer) {
            // Tapping the spacer only closes the step list and does nothing when the list is not
            // open.
            if (stepsFragmentVisible()) {
                dismissListFragment();
            }
        }
    }

    private void updateStepDescription(int layer) {
        // Makes the description container visible if it was hidden, then shows the given layer's
        // text.
        if (mStepDescriptionContainer.getVisibility() == View.GONE) {
            mStepDescriptionContainer.setVisibility(View.VISIBLE);
        }
        setStepDescriptionText(mMessage.getDescriptionForLayer(layer));
    }

    /**
     * Makes mRatioSpacer (screen surface that can be touched to dismiss the bottom steps list)
     * clickable only while auto play is switched on.
     */
    private void disableImageTouchActionsOnAutoPlay() {
        boolean autoPlay = mStepsSwitch.isChecked();
        mRatioSpacer.setClickable(autoPlay);
    }

    private void onAnnotationsAvailable() {
        // The step count is the larger of the two counts. Example: annotations give 3 and
        // descriptions give 2, so there are 3 steps and mMaxLayerIdx is 2.
        int stepsCountFromAnnotations = AnnotationsManager.getLayerCountAccordingToAvailableAnnotations(mAllAnnotations);
        int stepsCountFromDescriptions = mMessage.getLayerCountAccordingToAvailableDescriptions();

        int stepCount = Math.max(stepsCountFromAnnotations, stepsCountFromDescriptions);
        Log.d(LOG_TAG, "Image contains steps with count = " + stepCount);

        // This bound is shared by setCurrentLayer, nextStep, the auto-play runnable and the step
        // list.
        mMaxLayerIdx = stepCount - 1;
        // With a single step the layer controls stay hidden, so the switch never shows and auto
        // play cannot start.
        if (stepCount > 1) {
            showLayerViews(stepCount);
        }
        initialCurtainsIn();
        // Runs after mMaxLayerIdx is set, because the button states and step bar margins depend on
        // it.
        invalidateStepButtonStateAndMargins();
    }

    private void showLayerViews(int stepCount) {
        mListButton.setVisibility(View.VISIBLE);
        mStepsSwitch.setVisibility(View.VISIBLE);
        mPreviousButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
        mStepBar.setVisibility(View.VISIBLE);
        mAutoPlayText.setVisibility(View.VISIBLE);
        // Sizes the step bar to the step count, then shows the first step's description.
        mStepBar.setStep(stepCount);
        // The spacer stays unclickable until the step list opens or auto play starts.
        mRatioSpacer.setClickable(false);
        String stepDescription = mMessage.getDescriptionForLayer(0); // description for first step
        mStepDescriptionContainer.setVisibility(View.VISIBLE);
        setStepDescriptionText(stepDescription);
    }

    private void setStepDescriptionText(String stepDescription) {
        // An empty description shows a placeholder text in a dimmer color instead. getString is
        // guarded by isAdded because it needs an attached fragment.
        if(!TextUtils.isEmpty(stepDescription)) {
            // The show-more callback opens the full step list.
            mStepDescriptionText.setResizableText(stepDescription, this::onShowMoreClicked);
            com.talsatra.common.utils.TextUtils.setEditTextColorAndTypeFace(
                    mStepDescriptionText,
                    getResources().getColor(R.color.white),
                    "sans-serif-medium",
                    Typeface.NORMAL);
        } else {
            if (isAdded()) {
                mStepDescriptionText.setText(getString(R.string.no_step_description));
            }
            com.talsatra.common.utils.TextUtils.setEditTextColorAndTypeFace(
                    mStepDescriptionText,
                    getResources().getColor(R.color.white54op),
                    "sans-serif",
                    Typeface.NORMAL);
        }
    }

    private void onStepListClicked() {
        // Unchecking the switch fires its listener, which stops auto play if the switch is shown,
        // before the list is toggled.
        mStepsSwitch.setChecked(false);
        toggleStepListVisibility();
    }

    private void onShowMoreClicked() {
        // Stops auto play in the same way, then opens the list. The list is not toggled, so it is
        // never closed here.
        mStepsSwitch.setChecked(false);
        showStepListFragment();
    }
    /**
     * Stops layer auto play and unselects the play/pause button.
     */
    private void forceStopAutoPlay() {
        // Unlike stopPlayLayers, this also checks mPlayPause, so it can run before the views are
        // bound.
        if (mAutoPlayHandler != null) {
            mAutoPlayHandler.removeCallbacks(layerPlayerRunnable);
        }
        if (mPlayPause != null) {
            mPlayPause.setSelected(false);
        }
    }

    @Subscribe
    public void onSelectionFromList(IndexEvent event) {
        // An out-of-range index is ignored by setCurrentLayer, and the step bar then steps to the
        // unchanged current layer.
        setCurrentLayer(event.getIndex());
        mStepBar.step(mCurrentLayer + 1, false);
    }

    private void toggleStepListVisibility() {
        if (stepsFragmentVisible()) {
            dismissListFragment();
        }
        else {
            showStepListFragment();
        }
    }

    private void showStepListFragment() {
        if (!stepsFragmentVisible()) {
            // Create array of not null descriptions.
            final String[] descriptions = new String[mMaxLayerIdx + 1];
            for (int i = 0; i <= mMaxLayerIdx; i++) {
                if (mMessage.getAnnotationsLayersDescriptions().containsKey(i)) {
                    descriptions[i] = mMessage.getDescriptionForLayer(i);
                }
                else {
                    descriptions[i] = getString(R.string.no_step_description);
                }
            }
            final StepListFragment fragment = StepListFragment.newInstance(descriptions, mCurrentLayer, false);
            // Adding the list to the back stack is what makes stepsFragmentVisible true and lets
            // back press pop it.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_with_alpha, R.anim.slide_down_with_alpha, 0, R.anim.slide_down_with_alpha)
                    .add(R.id.step_list_frag_container, fragment)
                    .addToBackStack(null)
                    .commit();
            // While the list is open, the spacer takes taps to dismiss it and the step bar is
            // hidden.
            mRatioSpacer.setClickable(true);
            mStepBar.setVisibility(View.GONE);
        }
    }

    private boolean stepsFragmentVisible() {
        // Counts any entry on the child back stack as the step list being open.
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }


    @Override
    public void onCenterChanged(PointF newCenter, int indentFromLandscapeScreenBorder) {}

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets scale and center 500 ms later, and skips the reset if the fragment is no longer
        // alive by then.
        mScaleImageView.postDelayed(() -> {
            if (isFragmentIsAlive()) {
                mScaleImageView.resetScaleAndCenter();
            }
        }, 500);
    }

    private void onLayerPlayerButtonPressed(View button) {
        // Toggles the player. Delay 0 makes the first advance come on the next handler pass,
        // unlike the 2.5 s wait when the switch starts it.
        setAutoPlayerState(button, 0, !button.isSelected());
    }

    private void setAutoPlayerState(View button, int delay, boolean isSelected) {
        if (mAutoPlayHandler == null) {
            mAutoPlayHandler = new Handler();
        }

        button.setSelected(isSelected);
        // Removing callbacks before posting keeps at most one pending runnable, so repeated
        // presses never start a second chain.
        mAutoPlayHandler.removeCallbacks(layerPlayerRunnable);
        if (isSelected) {
            mAutoPlayHandler.postDelayed(layerPlayerRunnable, delay);
        }
    }

    private void onPrevLayerButtonPressed() {
        // previousStep moves mCurrentLayer and the step bar, then setCurrentLayer redraws. On
        // layer 0 the same layer is simply drawn again.
        previousStep();
        setCurrentLayer(mCurrentLayer);
    }

    private void onNextLayerButtonPressed() {
        nextStep();
        setCurrentLayer(mCurrentLayer);
    }

    private void previousStep() {
        // Stays put on the first layer.
        if (mCurrentLayer != 0) {
            goToStep(mCurrentLayer, mCurrentLayer - 1);
        }
    }

    private void nextStep() {
        // Stays put on the last layer.
        if (mCurrentLayer != mMaxLayerIdx) {
            goToStep(mCurrentLayer, mCurrentLayer + 1);
        }
    }

    private void goToStep(int previousCurLayer, int curLayer) {
        // Only updates the index and the step bar; drawing is left to the caller's
        // setCurrentLayer.
        mCurrentLayer = curLayer;
        mStepBar.skip(curLayer + 1, previousCurLayer + 1, true);
    }

    /**
     * Sets the current layer and shows its description and annotations; out of range layers are ignored.
     * @param layer Current layer which should be shown.
     */
    private void setCurrentLayer(int layer) {
        // With no annotations mMaxLayerIdx is -1, so every layer is rejected here.
        if (layer > mMaxLayerIdx || layer < 0) {
            return;
        }
        mCurrentLayer = layer;
        updateStepDescription(mCurrentLayer);
        Log.d(LOG_TAG, "setCurrentLayer() layer = " + layer);
        onLayerChanged();
    }

    @Override
    public void onScaleChanged(float newScale, int indentFromLandscapeScreenBorder) {
        // Only deselects the play/pause button and leaves the switch checked, so previous/next
        // stay hidden until the user presses play/pause or unchecks the switch.
        if (newScale > mInitialScale + DELTA) {
            stopPlayLayers();
        }
    }

    private void stopPlayLayers() {
        // Called from onStop and onScaleChanged.
        if (mAutoPlayHandler != null) {
            mAutoPlayHandler.removeCallbacks(layerPlayerRunnable);
        }
        mPlayPause.setSelected(false);
    }

    @Override
    protected void onImageNotFound() {
        super.onImageNotFound();
        // The error toast appears only when the network is up and the image URL is not a local
        // file. Otherwise only the base handling runs.
        if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()
                && !FileUtils.isLocal(mMessage.getMarkerImageUrl())) {
            Toaster.show(mErrorText);
        }
    }

    /**
     * The listener captures message and markerImageUrl. doRetry true marks a retry load, which
     * never starts another retry on FileNotFoundException.
     */
    private void displayImageAndAnnotations(ImageChatMessage message, String markerImageUrl, boolean doRetry) {
        Log.d(LOG_TAG, "displayImageAndAnnotations() " + markerImageUrl);

        ImageManager.loadImage(markerImageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String url, View view) {
                Log.d(LOG_TAG, "onLoadingStarted() " + markerImageUrl);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                Log.d(LOG_TAG, "onLoadingFailed() ");
                Throwable cause = failReason.getCause();
                // Two cases get one retry: a CloudFront URL falls back to its bucket URL, and a
                // content URI falls back to the message's original remote URL if the message has
                // one.
                if (!doRetry && cause instanceof FileNotFoundException) {
                    if(!TextUtils.isEmpty(url) && url.contains(CloudFrontConverter.CLOUDFRONT)) {
                        retryWithBucketUrl();
                        return;
                    } else if(ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.CONTENT) {
                        if(message != null && !TextUtils.isEmpty(message.getOriginalRemoteUrl())) {
                            retryWithNetworkResource();
                            return;
                        }
                    }
                }

                // Any other failure, or a failed retry, is reported as image not found.
                onImageNotFound();
                Log.e(LOG_TAG, failReason.toString(), cause);
            }

            private void retryWithBucketUrl() {
                String markerImageBucketUrl = CloudFrontConverter.convertCloudFrontToBucketUrl(markerImageUrl);
                Log.d(LOG_TAG, "retryWithBucketUrl() " + markerImageBucketUrl);
                if(message != null) {
                    // Storing the new URL on the message means later reads of the marker URL, such
                    // as onImageNotFound's local-file check, see the retried address.
                    message.setMarkerImageUrl(markerImageBucketUrl);
                }

                displayImageAndAnnotations(message, markerImageBucketUrl, true);
            }

            private void retryWithNetworkResource() {
                String originalRemoteUrl = message.getOriginalRemoteUrl();
                Log.d(LOG_TAG, "retryWithNetworkResource() " + originalRemoteUrl);
                // Same pattern as retryWithBucketUrl, using the remote copy the message recorded.
                message.setMarkerImageUrl(originalRemoteUrl);
                displayImageAndAnnotations(message, originalRemoteUrl, true);
            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap loadedBitmap) {
                Log.d(LOG_TAG, "onLoadingComplete() ");
                // A bitmap that arrives after the fragment is gone is dropped.
                if (isFragmentIsAlive()) {
                    onMarkerImageLoaded(loadedBitmap, message);
                }
            }

            @Override
            public void onLoadingCancelled(String url, View view) {
                Log.d(LOG_TAG, "onLoadingCancelled() " + url);
                if (isFragmentIsAlive()) {
                    retryWithBucketUrl();
                }
            }
        });
    }

    private void onMarkerImageLoaded(Bitmap bitmap, ImageChatMessage message) {
        // Keeps the bitmap for every later layer redraw. A message without annotations is shown as
        // the plain image, and mMaxLayerIdx stays -1.
        Log.d(LOG_TAG, "onMarkerImageLoaded() " + bitmap.getWidth() + "x" + bitmap.getHeight());
        mMarkerImageBitmap = bitmap;
        AnnotationsInfo annotationsInfo = message != null ? message.getAnnotationsInfo() : null;
        if (annotationsInfo != null && !annotationsInfo.isEmpty()) {
            mAllAnnotations = message.getAnnotationsInfo().getAnnotations().getAllAnnotations();

            // Reset before onAnnotationsAvailable, because that method sets button states and
            // margins from mCurrentLayer.
            mCurrentLayer = 0;
            // Layer 0 annotations are collected before the step UI is set up, then drawn over the
            // stored bitmap.
            List<AnnotationsInfo.AnnotationRequestModel> layer0Annotations = getAnnotationsByLayerNum(0);
            onAnnotationsAvailable();
            createAnnotationsFile(mMarkerImageBitmap, mCurrentLayer, layer0Annotations);
        } else {
            loadBitmapToScaleImageView(bitmap);
            initialCurtainsIn();
        }
    }

    private void onLayerChanged() {
        Log.d(LOG_TAG, "onLayerChanged() ");
        // Redraws from the stored unannotated bitmap with only this layer's annotations, then
        // updates the buttons.
        List<AnnotationsInfo.AnnotationRequestModel> layerAnnotations = getAnnotationsByLayerNum(mCurrentLayer);
        createAnnotationsFile(mMarkerImageBitmap, mCurrentLayer, layerAnnotations);
        invalidateStepButtonStateAndMargins();
    }

    private void invalidateStepButtonStateAndMargins() {
        // Previous is disabled on the first layer and next on the last; with one step both are
        // disabled.
        mPreviousButton.setEnabled(mCurrentLayer != 0);
        mNextButton.setEnabled(mCurrentLayer < mMaxLayerIdx);
        invalidateStepBiasBarMargins();
    }

    private void invalidateStepBiasBarMargins() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mStepBar.getLayoutParams();
        // Adds a 4 dp start margin on the first layer and a 4 dp end margin on the last. Nothing
        // here resets them when moving away from an end.
        if (mCurrentLayer == 0) {
            params.setMarginStart(UnitConvertor.notBuggyDpToPx(4));
            mStepBar.setLayoutParams(params);
        }
        if (mCurrentLayer == mMaxLayerIdx) {
            params.setMarginEnd(UnitConvertor.notBuggyDpToPx(4));
            mStepBar.setLayoutParams(params);
        }
    }

    private List<AnnotationsInfo.AnnotationRequestModel> getAnnotationsByLayerNum(int layerNum) {
        Log.d(LOG_TAG, "getAnnotationsByLayerNum() layer = " + layerNum);
        List<AnnotationsInfo.AnnotationRequestModel> layerAnnotations = new ArrayList<>();
        // Linear filter over all annotations. A layer with none gives an empty list.
        for (AnnotationsInfo.AnnotationRequestModel annotation : mAllAnnotations) {
            if (annotation.getLayer() == layerNum) {
                layerAnnotations.add(annotation);
            }
        }
        return layerAnnotations;
    }

    @Override
    protected boolean offlineAnnotationIconsAvailable() {
        // Null-safe: false when the message or its annotations info is missing.
        return mMessage != null
                && mMessage.getAnnotationsInfo() != null
                && mMessage.getAnnotationsInfo().isAvailableOffline();
    }

    @Override
    protected String getTempFileIdentifier() {
        // Temporary annotation files are keyed by this message id.
        return mMessage.getMessageQBId();
    }

    public static ScaleImageFragment newInstance(Ticket ticket,
                                                 boolean shouldManageVideo,
                                                 boolean enableEdit,
                                                 ImageChatMessage imageChatMessage,
                                                 boolean isInternalMessage) {

        ScaleImageFragment fragment = new ScaleImageFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_TICKET, ticket);
        arguments.putBoolean(ARGUMENT_SHOULD_MANAGE_VIDEO_CONTROLLER, shouldManageVideo);
        arguments.putBoolean(ARGUMENT_SHOULD_ENABLE_EDIT, enableEdit);
        // This factory always turns curtains on, and it supplies the ticket and flags that the
        // editor needs.
        arguments.putBoolean("displayCurtains", true);
        arguments.putSerializable(ARGUMENT_CHAT_MESSAGE, imageChatMessage);
        arguments.putBoolean(ARGUMENT_IS_INTERNAL_MESSAGE, isInternalMessage);

        fragment.setArguments(arguments);

        return fragment;
    }


    /**
     * A lighter factory with no ticket or flags, so editing gets a null ticket. It does set the
     * error text and the curtain flag.
     */
    public static Fragment newInstance(ImageChatMessage imageChatMessage, String errorText, boolean displayCurtains) {
        Fragment fragment = new ScaleImageFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_CHAT_MESSAGE, imageChatMessage);
        arguments.putString("error_text", errorText);
        arguments.putBoolean("displayCurtains", displayCurtains);

        fragment.setArguments(arguments);

        return fragment;
    }

}
