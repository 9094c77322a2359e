/*
 * Shows a recorded or picked video for preview before it is handed back, sizing the player to the
 * clip and letting the user choose a transcode quality. On start it asks the view model to process
 * the media URI while a progress dialog shows, and it builds a VideoView inside the capture frame.
 * The frame stays hidden until the processed or error response arrives through LiveData; the
 * response sets the frame aspect ratio and the requested screen orientation from the clip's
 * portrait and 4:3 flags. The view model also sends progress-time responses that move the seek
 * bar, restore position after a pause and ask for the controls to fade out. The play/pause, seek
 * bar, footer and full-screen controls fade with a shared animation time. In return-value mode the
 * send button packs the URI and the chosen quality code into a VideoChatMessage and returns it as
 * the activity result.
 */
package com.talsatra.baseclient.capturemedia;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.capturemedia.vm.CaptureVideoViewModel;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseError;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseModule;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseProcessed;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseProgressTime;
import com.talsatra.baseclient.utils.DialogHelper;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.TicketUtils;
import com.talsatra.common.utils.TimeUtils;
import com.talsatra.common.utils.ViewUtils;
import com.talsatra.common.utils.video.VideoManagerHelper;

/**
 * Preview screen for video; T is the view model type, and mVideoViewModel is fetched as
 * CaptureVideoViewModel and cast to T.
 */
public class CaptureVideoFragment<T extends CaptureVideoViewModel> extends CaptureMediaFragment {

    public static final String TAG = "CapturePhotoFragment";

    public static final String SAVED_STATE_SELECTED_VIDEO_RESOLUTION = "selectedVideoResolution";
    /**
     * This key is read in onCreate when it is present; onSaveInstanceState here writes only the
     * resolution key.
     */
    public static final String SAVED_STATE_SELECTED_VIDEO_RESOLUTION_IS_ORIGINAL = "selectedVideoResolutionIsOriginal";

    /**
     * Duration in milliseconds of every fade in and fade out on this screen; HIDE_TIME is the
     * delay passed to hidePlayer before the controls auto-hide.
     */
    protected static final long ANIMATION_TIME = 500;
    protected static final long HIDE_TIME = 1500;

    protected VideoView mVideoView;
    protected T mVideoViewModel;
    /**
     * Boxed so that null can mean no saved value; any popup menu selection sets it to false.
     */
    private Boolean mIsSelectedVideoResolutionOriginal;
    /**
     * Quality code: 1 low, 2 medium, 3 high, 4 very high. It is sent as a string in the chat
     * message, and code 4 can skip transcoding for camera clips.
     */
    private int mSelectedVideoResolution;
    public static final int UNSPECIFIED_RESOLUTION = -1;
    /**
     * Set from the processed response; it steers orientation requests, footer hiding and the
     * full-screen button action.
     */
    protected boolean mVideoIsPortrait;
    /**
     * Toggled by each full-screen click; while it is true, the orientation listener ignores sensor
     * readings.
     */
    protected boolean mIsFullScreenPressed;
    private boolean mVideoIs_4_3;
    /**
     * Created and enabled in initOrientationListener, disabled in onPause and enabled again in
     * onResume.
     */
    private OrientationEventListener mOrientationListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to UNSPECIFIED_RESOLUTION (-1) if the bundle lacks the key.
            mSelectedVideoResolution = savedInstanceState.getInt(SAVED_STATE_SELECTED_VIDEO_RESOLUTION, UNSPECIFIED_RESOLUTION);
            // containsKey is checked because getBoolean would return false for a missing key,
            // which would be indistinguishable from a real false; a missing key gives null
            // instead.
            mIsSelectedVideoResolutionOriginal = savedInstanceState.containsKey(SAVED_STATE_SELECTED_VIDEO_RESOLUTION_IS_ORIGINAL)
                    ? savedInstanceState.getBoolean(SAVED_STATE_SELECTED_VIDEO_RESOLUTION_IS_ORIGINAL)
                    : null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup waits for the activity so that getActivity, getContext and getViewLifecycleOwner
        // are usable here.
        initFragment();
    }

    protected void initFragment() {
        // In return-value mode the subtitle is empty and mTicket is not read; otherwise the ticket
        // id is formatted as the title.
        mCaptureMediaNavigator.captureMediaToolbarTitle(getContext().getResources().getString(R.string.menu_title_capture_video), String.valueOf(mReturnValueMode ? "" : TicketUtils.getTicketIdAsTitle(mTicket.getTicketId())));

        // Scoped to this fragment, so the same view model instance survives configuration changes
        // and keeps the stored position and playing flag.
        mVideoViewModel = (T) ViewModelProviders.of(this).get(CaptureVideoViewModel.class);

        // Both observers are bound to the view lifecycle owner, so callbacks stop once the view is
        // destroyed.
        mVideoViewModel.getVideoResponseProgressTimeLiveData().observe(getViewLifecycleOwner(), getLiveDataProgressTimeObserver());
        mVideoViewModel.getVideoResponseTrimLiveData().observe(getViewLifecycleOwner(), getLiveDataTrimObserver());

        // The progress dialog shown here is dismissed by onVideoResponse on a processed or error
        // response, or by the VideoView error listener.
        startProcessingVideo();

        initUI();
        initEditButton();
        initSendButton();
        initEditTextAndPopup();
        // Runs after initEditTextAndPopup so that its visibility check sees whether the quality
        // field was shown.
        setValueToMediaQualityEditText();
        initOrientationListener();

    }

    /**
     * Protected so that subclasses can start processing differently; the dialog stays up until a
     * response or a playback error.
     */
    protected void startProcessingVideo() {
        mVideoViewModel.processVideo(getContext(), mMediaUri);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Position and playing flag go to the view model before pausing; the progress observer
        // later seeks back to that position and restarts playback when the response says it was
        // playing.
        mVideoViewModel.setCurrentProgressTime(mVideoView.getCurrentPosition());

        if (mVideoView != null) {

            mVideoViewModel.setPlaying(mVideoView.isPlaying());
            pauseVideo();
        }

        // Stops sensor callbacks while the fragment is not in the foreground.
        mOrientationListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts orientation sensor callbacks stopped in onPause.
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    protected void initUI() {
        // Controls start fully visible; the auto-hide timer begins only once playback starts.
        showPlayer();

        // Only landscape screens get the full-screen button here; on a portrait screen it is added
        // in onVideoResponse for landscape clips.
        if (!AndroidUtils.isScreenOrientationPortrait())
            initFullscreenButton();

        //create a videoView and add to frame
        mVideoView = new VideoView(getContext());

        // The player fills the frame and stays centred; the frame's own dimension ratio, set in
        // onVideoResponse, gives it its shape.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        mVideoView.setLayoutParams(layoutParams);

        setVideoUriOrPath();

        videoViewSetOnPrepared();

        // Returning true marks the error as handled, so the VideoView does not go on to call the
        // completion listener.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "OnErrorListener: what: " + what + ", extra: " + extra, new RuntimeException("Unable to play video"));

            DialogHelper.showInfoMessageDialog(getContext(), R.string.unable_to_play_video, android.R.string.ok);
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();

            return true;
        });

        //onCompletion listener: update UI and seek to 1
        mVideoView.setOnCompletionListener(mp -> {
            // On completion the orientation lock is released, the seek bar is set to full, and
            // playback seeks to 1 ms and pauses, so the next play starts from the beginning with
            // the icon reset.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mMediaControllerProgressSeekBar.setProgress(mp.getDuration());
            mVideoView.seekTo(1);
            pauseVideo();

            // Controls are faded back in only if they were hidden while playing.
            if (mPlayPauseImageView.getVisibility() != View.VISIBLE)
                animationShowPlayPause();
        });

        //add the videoView to frame
        mCaptureMediaFrame.addView(mVideoView);

        // Hide the media frame until the video is ready to play
        mCaptureMediaFrame.setVisibility(View.INVISIBLE);

        mediaFrameSetOnClick();

        // Pausing cancels any pending auto-hide. Playing schedules a hide after HIDE_TIME only
        // when the button is visible, because hidden controls need no timer.
        mPlayPauseImageView.setOnClickListener(v -> {

            if (mVideoView.isPlaying()) {  // stop
                pauseVideo();
                mVideoViewModel.cancelHidePlayer();
            } else { //play
                playVideo();
                if (mPlayPauseImageView.getVisibility() == View.VISIBLE) {
                    mVideoViewModel.hidePlayer(HIDE_TIME);
                }
            }
        });
    }

    /**
     * Hook for subclasses that play from another source; here the player uses the local media URI.
     */
    protected void setVideoUriOrPath() {
        //set the local URI
        mVideoView.setVideoURI(mMediaUri);
    }

    /**
     * A tap on the frame covers four cases. Visible while playing restarts the hide delay, and
     * visible while paused fades out at once. Hidden while playing cancels the old timer, shows
     * the controls and schedules a new hide. Hidden while paused only shows the controls.
     */
    private void mediaFrameSetOnClick() {
        mCaptureMediaFrame.setOnClickListener(v -> {

            boolean isVideoPlaying = mVideoView.isPlaying();

            if (mPlayPauseImageView.getVisibility() == View.VISIBLE) { // if mPlayPauseImageView visible
                if (isVideoPlaying) {
                    mVideoViewModel.hidePlayer(HIDE_TIME);
                } else {
                    animationHidePlayPause();
                }
            } else { // if mPlayPauseImageView not visible
                if (isVideoPlaying) {
                    mVideoViewModel.cancelHidePlayer();
                    animationShowPlayPause();
                    mVideoViewModel.hidePlayer(HIDE_TIME);

                } else {
                    animationShowPlayPause();
                }
            }
        });
    }

    /**
     * Tests the sub-second part of a duration; for example 2600 gives 600 and true, 2400 gives 400
     * and false, and exactly 500 gives false.
     */
    private boolean isMilisecondsMoreThanHalfSecond(long durationMiliseconds) {
        return durationMiliseconds % 1000 > 500;
    }

    /**
     * True only when the duration is more than 500 ms below the maximum allowed video length.
     */
    private boolean isDurationLessThanMaxDuration(long durationMiliseconds) {
        return durationMiliseconds < (VideoManagerHelper.MAX_VIDEO_LENGTH_MSEC - 500);
    }

    private void videoViewSetOnPrepared() {
        //onPrepared listener: get duration, set seekbar and text time
        mVideoView.setOnPreparedListener(mp -> {
            mVideoViewModel.getVideoTime(true);

            long durationMiliseconds = mp.getDuration();

            // Plain formatting is used when the fraction is at most 500 ms and the clip is at
            // least one second long, or when the clip is within 500 ms of the maximum or longer.
            // Otherwise the time rounds up: 2400 is plain, while 2600 and 700 round up.
            if ((!isMilisecondsMoreThanHalfSecond(durationMiliseconds) &&
                            durationMiliseconds >= 1000) ||
                                        !isDurationLessThanMaxDuration(durationMiliseconds)) {
                mTimeTV.setText(TimeUtils.getMSFromDuration(durationMiliseconds));
            } else {
                mTimeTV.setText(TimeUtils.getMSFromDurationRoundUp(durationMiliseconds));
            }

            // The bar range is the duration in milliseconds, so each progress value is a playback
            // position in milliseconds.
            mMediaControllerProgressSeekBar.setMax((int) durationMiliseconds);
            mMediaControllerProgressSeekBar.setSecondaryProgress((int) durationMiliseconds);
            mMediaControllerProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mVideoView != null) {
                        int progress = seekBar.getProgress();
                        mVideoView.seekTo(progress);

                        mVideoViewModel.setCurrentProgressTime(progress);

                        mCurrentTimeTV.setText(TimeUtils.getMSFromDuration(progress));
                    }
                }
            });
        });
    }

    /**
     * playVideo and pauseVideo keep three things in step: the VideoView state, the view model's
     * playback listener and the play/pause icon.
     */
    private void playVideo() {
        mVideoView.start();
        mVideoViewModel.startVideoPlayerListener();
        mPlayPauseImageView.setImageResource(R.drawable.player_puase_video);
    }

    private void pauseVideo() {
        mVideoView.pause();
        mVideoViewModel.stopVideoPlayerListener();
        mPlayPauseImageView.setImageResource(R.drawable.player_play_video);
    }

    private void showPlayer() {
        mCurrentTimeTV.setVisibility(View.VISIBLE);
        mTimeTV.setVisibility(View.VISIBLE);
        mMediaControllerProgressSeekBar.setVisibility(View.VISIBLE);
        mPlayPauseImageView.setVisibility(View.VISIBLE);
    }

    protected void initFullscreenButton() {
        mFullScreenImageButton.setVisibility(View.VISIBLE);
        mFullScreenImageButton.setOnClickListener(v -> {
            onFullScreenClicked();
        });
    }

    protected void onFullScreenClicked() {

        // Each click flips the flag. A portrait clip gets its footer shown and a hide scheduled,
        // and any other clip flips the screen orientation.
        mIsFullScreenPressed = !mIsFullScreenPressed;

        if (mVideoIsPortrait) {
            animationShowPortraitFooter();
            mVideoViewModel.hidePlayer(HIDE_TIME);
        } else {
            setScreenOrientation();
        }
    }

    protected void setScreenOrientation() {
        // Requests the opposite of the current orientation, and leaves an undefined orientation as
        // it is. The request holds until code here sets SCREEN_ORIENTATION_UNSPECIFIED again, such
        // as on completion, the orientation listener or showPortraitFooterIfNeeded.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                // do nothing
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the quality code is written to the bundle.
        outState.putInt(SAVED_STATE_SELECTED_VIDEO_RESOLUTION, mSelectedVideoResolution);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void popupMenuSetItemClickListener() {
        // Every selection marks the choice as not original and copies the item title into the
        // field. The four known ids map to codes 1 to 4, and any other id leaves the previous code
        // unchanged.
        mPopupMenu.setOnMenuItemClickListener(menuItem -> {
            mIsSelectedVideoResolutionOriginal = false;
            mPickMediaQualityET.setText(menuItem.getTitle());
            int id = menuItem.getItemId();

            if (id == R.id.record_video_transcode_low) {
                mSelectedVideoResolution = 1; // low
            }
            if (id == R.id.record_video_transcode_medium) {
                mSelectedVideoResolution = 2; // medium
            }
            if (id == R.id.record_video_transcode_high) {
                mSelectedVideoResolution = 3; // high
            }
            if (id == R.id.record_video_transcode_very_high) {
                mSelectedVideoResolution = 4; // very high
            }
            return true;
        });
    }

    /**
     * A hide request only fades the controls and returns. A paused response restores the label,
     * bar and player position, and resumes playback if it was playing. Any other response just
     * advances the label and bar. Error responses are only logged.
     */
    protected Observer<VideoResponseModule> getLiveDataProgressTimeObserver() {
        return vResponse -> {
            if (vResponse instanceof VideoResponseProgressTime) {

                if (mVideoView != null) {
                    VideoResponseProgressTime videoResponseProgressTime = (VideoResponseProgressTime) vResponse;
                    if (videoResponseProgressTime.isHidePlayer()){
                        animationHidePlayPause();
                        return;
                    }

                    if (videoResponseProgressTime.isPaused()){
                        long videoOnProgressTime = videoResponseProgressTime.getVideoOnProgressTime();
                        mCurrentTimeTV.setText(TimeUtils.getMSFromDuration(videoOnProgressTime));
                        mMediaControllerProgressSeekBar.setProgress((int) videoOnProgressTime);

                        mVideoView.seekTo((int)videoOnProgressTime);
                        if (videoResponseProgressTime.isPlayingNow()){
                            playVideo();
                        }
                    } else {
                        long videoOnProgressTime = videoResponseProgressTime.getVideoOnProgressTime();
                        mCurrentTimeTV.setText(TimeUtils.getMSFromDuration(videoOnProgressTime));
                        mMediaControllerProgressSeekBar.setProgress((int) videoOnProgressTime);
                    }


                    // Position 0 is not stored, so a freshly reset player does not overwrite a
                    // saved position.
                    if (mVideoView.getCurrentPosition() != 0) {
                        mVideoViewModel.setCurrentProgressTime(mVideoView.getCurrentPosition());
                    }
                }
            } else if (vResponse instanceof VideoResponseError) {
                Log.e(TAG, "VideoResponseError", ((VideoResponseError) vResponse).getException());
            }
        };
    }

    private Observer<VideoResponseModule> getLiveDataTrimObserver() {
        // Delegates to the overridable onVideoResponse so that subclasses can handle processing
        // results.
        return this::onVideoResponse;
    }

    protected void onVideoResponse(VideoResponseModule video) {
        if (video instanceof VideoResponseProcessed) {
            VideoResponseProcessed videoResponseProcessed = (VideoResponseProcessed) video;
            // When processing reports it is not complete but gives a path, the player switches to
            // that path. mMediaUri follows, so a later send uses the same file.
            if (!videoResponseProcessed.isProcessingComplete()) {
                Uri videoPath = videoResponseProcessed.getVideoPath();
                if (videoPath != null) {
                    mMediaUri = videoPath;
                    mVideoView.setVideoURI(mMediaUri);
                }
            }
            mVideoIsPortrait = videoResponseProcessed.isPortrait();
            mVideoIs_4_3 = videoResponseProcessed.isIs_4_3();

            int screenOrientation = getResources().getConfiguration().orientation;

            // A portrait clip on a screen that is not portrait requests portrait orientation; the
            // request is skipped when the fragment is detached.
            if (mVideoIsPortrait && screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // A landscape clip on a portrait screen gets the full-screen button and the landscape
            // layout, plus a 9:16 width ratio when it is not 4:3. Otherwise the frame uses the
            // flipped 3:4 or 9:16 ratio; the "W, " prefix makes the width the side derived from
            // the ratio.
            if (!mVideoIsPortrait && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                initFullscreenButton();

                if (mVideoIs_4_3) {
                    showLandscapeViewOnPortraitScreen();
                } else {
                    showLandscapeViewOnPortraitScreen();
                    ViewUtils.changeViewDimensionRatio(mCaptureMediaFrame, "W, " + RATIO_9_16);
                }
            } else {
                if (mVideoIs_4_3) {
                    ViewUtils.changeViewDimensionRatio(mCaptureMediaFrame, "W, " + RATIO_3_4.flip());

                } else {
                    ViewUtils.changeViewDimensionRatio(mCaptureMediaFrame, "W, " + RATIO_9_16.flip());
                }
            }

            // The success and error paths both reveal the frame and dismiss the progress dialog
            // opened by startProcessingVideo.
            mCaptureMediaFrame.setVisibility(View.VISIBLE);  // Show the media frame when video processing is finished
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
        } else if (video instanceof VideoResponseError) {
            Log.e(TAG, "VideoResponseProcessed Error ");
            mCaptureMediaFrame.setVisibility(View.VISIBLE);
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
        }
    }

    @Override
    protected void initEditTextAndPopup() {
        // The quality field and hint appear only when resize is offered; otherwise the popup is
        // never filled.
        if (shouldShowResizeOption()) {
            mPickMediaQualityET.setVisibility(View.VISIBLE);
            mInputLayoutText.setVisibility(View.VISIBLE);
            mInputLayoutText.setHint(getResources().getString(R.string.video_quality));

            initOptionsToPopupMenu();
        }
    }

    @Override
    protected void initOptionsToPopupMenu() {
        Menu menu = mPopupMenu.getMenu();
        // Clearing first stops repeated calls from adding duplicate items. The order values 1 to 4
        // match the codes set in the click listener.
        menu.clear();

        menu.add(Menu.NONE, R.id.record_video_transcode_low, 1, getString(R.string.video_settings_video_quality_low));
        menu.add(Menu.NONE, R.id.record_video_transcode_medium, 2, getString(R.string.video_settings_video_quality_medium));
        menu.add(Menu.NONE, R.id.record_video_transcode_high, 3, getString(R.string.video_settings_video_quality_high));
        menu.add(Menu.NONE, R.id.record_video_transcode_very_high, 4, getString(R.string.video_settings_video_quality_very_high));
    }

    @Override
    protected void setValueToMediaQualityEditText() {

        int visibility = mPickMediaQualityET.getVisibility();

        // Returns only for INVISIBLE; any other visibility, including GONE, gets the high default
        // and code 3.
        if (visibility == View.INVISIBLE) {
            return;
        }

        mPickMediaQualityET.setText(R.string.video_settings_video_quality_high);

        // set default value
        mSelectedVideoResolution = 3; // high
    }

    @Override
    protected void initEditButton() {
        mEditButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initSendButton() {
        // mIsMediaPreparing blocks repeated taps. It is set true and not reset here, so after the
        // first tap later taps return early. Outside return-value mode the tap does nothing else
        // here.
        mSendButton.setClickable(true);
        mSendButton.setOnClickListener((View.OnClickListener) view -> {

            if (mIsMediaPreparing) {
                return;
            }

            mIsMediaPreparing = true;

            if (mReturnValueMode) {
                handleReturnValueFinalization();
            }

        });
    }

    /**
     * If the fragment is detached, no result is set. Otherwise the message goes back under
     * MEDIA_DATA with TYPE "VIDEO" and the activity finishes.
     */
    private void handleReturnValueFinalization() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        VideoChatMessage videoChatMessage = getVideoChatMessage();
        Intent intent = new Intent().putExtra("MEDIA_DATA", videoChatMessage).putExtra("TYPE", "VIDEO");

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @NonNull
    private VideoChatMessage getVideoChatMessage() {
        VideoChatMessage videoChatMessage;
        if (mReturnValueMode) {
            videoChatMessage = new VideoChatMessage();
        } else {
            videoChatMessage = new VideoChatMessage(mTicket.getTicketId());
        }

        setGroupChatAndInternalProperties(videoChatMessage);

        videoChatMessage.setLocalUri(mMediaUri.getPath());
        videoChatMessage.setVideoUrl(mMediaUri.getPath());
        videoChatMessage.setVideoResolution(String.valueOf(mSelectedVideoResolution));
        videoChatMessage.setIsTranscodeNeeded(mSelectedVideoResolution != 4 || !isFromCamera);
        return videoChatMessage;
    }

    //-----------------------------------------------------------------------------------
    //--------------------------------- Animation section --------------------------------

    protected void animationHidePlayPause() {
        // Guards the case where the control view is absent; the fade then sets it to GONE once it
        // finishes.
        if (mPlayPauseImageView == null) return;

        mPlayPauseImageView.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mPlayPauseImageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The footer follows the play button out, in whatever way fits the current orientation.
        hidePortraitFooter();
    }

    protected void hidePortraitFooter() {
        // Landscape screens hide the slim landscape footer. Portrait screens hide the full footer
        // only for portrait clips, so a landscape clip on a portrait screen keeps its footer.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animationHideLandscapeFooter();
        } else {
            if (mVideoIsPortrait) {
                animationHidePortraitFooter();
            }
        }
    }

    protected void animationShowPlayPause() {
        showAnimatedView(mPlayPauseImageView);

        // When the system auto-rotate setting is on and the clip is not portrait, the orientation
        // lock is released so the device may rotate again.
        if ((Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                && !mVideoIsPortrait) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        int orientation = getResources().getConfiguration().orientation;

        // Chooses the footer for the current orientation; an undefined orientation shows only the
        // play button.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                animationShowLandscapeFooter();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                showPortraitFooterIfNeeded();
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
    }

    protected void showPortraitFooterIfNeeded() {
        // Portrait clips fade in the full footer. Landscape clips on a portrait screen instead
        // release the orientation lock.
        if (mVideoIsPortrait) {
            animationShowPortraitFooter();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    protected void animationShowPortraitFooter() {
        // The navigator appears at once, while the other views fade in from transparent.
        mCaptureMediaNavigator.show();
        showAnimatedView(mTransparentView);
        showAnimatedView(mMediaControllerProgressSeekBar);
        showAnimatedView(mCaptureMediaPlayerInfo);
        showAnimatedView(mCaptureMediaFooterConstraint);
        showAnimatedView(mInputLayoutText);
    }

    protected void animationShowLandscapeFooter() {
        mCaptureMediaNavigator.show();
        showAnimatedView(mCaptureMediaFooterConstraint);
    }

    protected void animationHidePortraitFooter() {
        mCaptureMediaNavigator.hide();
        // The same listener is attached to five animations, so onAnimationEnd can run several
        // times. This is harmless because hidePortraitFooterOnAnimationEnd only sets views to
        // GONE.
        hidePortraitFooter(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hidePortraitFooterOnAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    protected void hidePortraitFooter(Animator.AnimatorListener animatorListener) {
        mTransparentView.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(animatorListener);
        mMediaControllerProgressSeekBar.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(animatorListener);
        mCaptureMediaPlayerInfo.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(animatorListener);
        mCaptureMediaFooterConstraint.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(animatorListener);
        mInputLayoutText.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(animatorListener);
    }

    /**
     * The views go to GONE only after the fade, so they stay visible during the animation and then
     * stop taking layout space.
     */
    protected void hidePortraitFooterOnAnimationEnd() {
        mTransparentView.setVisibility(View.GONE);
        mMediaControllerProgressSeekBar.setVisibility(View.GONE);
        mCaptureMediaPlayerInfo.setVisibility(View.GONE);
        mCaptureMediaFooterConstraint.setVisibility(View.GONE);
        mInputLayoutText.setVisibility(View.GONE);
    }

    protected void animationHideLandscapeFooter() {
        // The navigator hides even when the footer view is missing.
        mCaptureMediaNavigator.hide();
        if (mCaptureMediaFooterConstraint == null) return;
        mCaptureMediaFooterConstraint.animate().alpha(0f).setDuration(ANIMATION_TIME).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mCaptureMediaFooterConstraint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    protected void showAnimatedView(View v) {

        // Starting from alpha 0 gives a full fade-in even if the view was half faded.
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);

        // setListener(null) clears any listener a previous hide animation left on the view's
        // animator, so an old onAnimationEnd cannot set the view back to GONE.
        v.animate().alpha(1f).setDuration(ANIMATION_TIME).setListener(null);
    }

    @Override
    protected String getAnalyticsCategory() {
        return GoogleAnalyticsConstants.Category.captureVideoScreen;
    }

    //-----------------------------------------------------------------------------------

    //-----------------------------------------------------------------------------------
    //--------------------------------- Create Fragment section --------------------------------
    public static Fragment newInstance(Ticket ticket, Uri photoUri, boolean isCamera, boolean returnValue, boolean isInternalMessage, String mediaItemFirebaseStorageFullName) {

        // The diamond lets T be inferred, so this creates the fragment with the base view model
        // type.
        Fragment fragment = new CaptureVideoFragment<>();

        Bundle args = new Bundle();

        // These keys are the arguments this fragment is created with; photoUri is stored as the
        // media URI.
        args.putSerializable("ARGUMENT_TICKET", ticket);
        args.putParcelable("ARGUMENT_MEDIA_URI", photoUri);
        args.putBoolean("ARGUMENT_IS_CAMERA", isCamera);
        args.putBoolean("ARGUMENT_RETURN_VALUE_MODE", returnValue);
        args.putBoolean("ARGUMENT_IS_INTERNAL_MESSAGE", isInternalMessage);
        args.putString("MEDIA_ITEM_NAME", mediaItemFirebaseStorageFullName);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation acts as back, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    protected void initOrientationListener() {

        // The screen orientation is read once, here, and then fixed inside the listener.
        boolean isScreenOrientationPortrait = AndroidUtils.isScreenOrientationPortrait();
        mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {

            private FragmentActivity activity;

            @Override
            public void onOrientationChanged(int orientation) {

                // Sensor readings are ignored during full screen or for portrait clips, so the
                // orientation locks set by those paths stay in place.
                if (mIsFullScreenPressed || mVideoIsPortrait) {
                    return;
                }

                // Readings are in degrees, and landscape means within 10 of 90 or 270 (both ends
                // excluded). An unknown reading of -1, such as when the device lies flat, falls in
                // neither band.
                boolean isOrientationLandscape = (orientation > 260 && orientation < 280)
                        || (orientation > 80 && orientation < 100);

                boolean isOrientationPortrait = orientation > 350 || orientation < 10;

                activity = getActivity();

                if (activity == null  || mVideoIsPortrait) return;

                // The lock is released only when the device matches the orientation the screen had
                // when the listener was created. For example, a landscape screen reading 95 is
                // released, while a reading of 45 changes nothing.
                if (!isScreenOrientationPortrait && isOrientationLandscape) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else if (isScreenOrientationPortrait && isOrientationPortrait) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

            }
        };

        mOrientationListener.enable();
    }

}
