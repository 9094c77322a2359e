/*
 * A base fragment for showing one zoomable image full screen, with sliding top and bottom
 * "curtains" and a step bar over it. Subclasses supply the description text and start the image
 * load, then report the result through onImageLoaded or onImageNotFound. The lifecycle sets things
 * up in order: onAttach reads the arguments, onCreate marks a fresh entry, onViewCreated binds
 * views and starts loading, and onActivityCreated sets up the action bar. Touch callbacks from the
 * image view slide the curtains, and mCurtainsAnimating lets only one slide run at a time. A
 * vertical-scroll exit goes through onBackPressed.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.widget.Space;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.fragments.BaseAnalyticsFragment;
import com.talsatra.baseclient.activities.base.fragments.IOnBackPressedListener;
import com.talsatra.baseclient.views.BiasStepBar;
import com.talsatra.baseclient.views.CustomTouchImageView;
import com.talsatra.baseclient.views.ShowMoreTextView;

/**
 * It implements OnStateChangedListener only to register with the image view; both of its callbacks
 * here are empty hooks.
 */
public abstract class AbsScaleImageFragment extends BaseAnalyticsFragment implements View.OnClickListener,
        SubsamplingScaleImageView.OnStateChangedListener, IOnBackPressedListener {

    /**
     * Read in onAttach and defaults to false. While false, the curtains stay GONE and no touch
     * callback or delayed entry animates them.
     */
    public static final String ARGUMENT_SHOULD_DISPLAY_CURTAINS = "displayCurtains";
    /**
     * If the arguments omit this key, the error text falls back to the image_not_found_error
     * string. If there are no arguments at all, mErrorText stays null.
     */
    protected static final String ARGUMENT_ERROR_TEXT = "error_text";
    /**
     * Set only when the fragment is created without saved state, so a recreated fragment does not
     * repeat the first-entry step.
     */
    protected boolean mIsFirstEntry;
    protected View mTopCurtain;
    protected View mBottomCurtain;
    protected ImageView mPlayPause;
    protected SwitchCompat mStepsSwitch;
    protected ShowMoreTextView mStepDescriptionText;
    protected View mStepDescriptionContainer;
    protected BiasStepBar mStepBar;
    protected CustomTouchImageView mScaleImageView;
    protected View mProgressBar;
    protected float mInitialScale;
    protected ImageButton mPreviousButton, mNextButton;
    protected ActionBar mSupportActionBar;
    protected String mErrorText;
    protected Space mRatioSpacer;
    protected View mListButton;
    protected View mAutoPlayText;

    /**
     * Extra pixels the step bar is pushed below the bottom curtain when hidden. For example, a 200
     * px curtain hides the bar at translationY 240.
     */
    private static final int STEP_BAR_TRANSLATION_OFFSET = 40;
    /**
     * Passed to setMinimumDpi, which caps how far the user can zoom in, scaled to screen density.
     */
    private static final int ZOOM_MINIMUM_DPI = 20;
    /**
     * Delay in milliseconds before the curtains first slide in after the image is shown.
     */
    private static final int CURTAIN_ANIMATION_IN_DELAY = 1500;

    private boolean mShouldShowCurtains = false;
    /**
     * Set at animation start and cleared at animation end. While it is true, animateCurtains
     * ignores new requests.
     */
    private boolean mCurtainsAnimating = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //BEWARE - If the activity i gone, we shouldn't do any call to it.
        final Activity activity = getActivity();
        // The cast assumes the host is an AppCompatActivity.
        if (activity != null) {
            mSupportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            setupActionBar();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mIsFirstEntry = true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scale_image, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // getString is safe to call here because the fragment already has its context in
            // onAttach.
            mErrorText = args.getString(ARGUMENT_ERROR_TEXT, getString(R.string.image_not_found_error));
            mShouldShowCurtains = args.getBoolean(ARGUMENT_SHOULD_DISPLAY_CURTAINS, false);
        }
    }

    private void setupActionBar() {
        setHasOptionsMenu(true);
        mSupportActionBar.setDisplayHomeAsUpEnabled(shouldShowBackButton());
    }

    private void initUI(View view) {
        initCustomStepViews(view);

        mScaleImageView = view.findViewById(R.id.scaleImageView);
        mScaleImageView.setMinimumDpi(ZOOM_MINIMUM_DPI);
        mScaleImageView.setOnStateChangedListener(this);
        addImageCustomEventsListener();

        mProgressBar = view.findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        // Called last, so the subclass load can already use mScaleImageView and mProgressBar.
        loadItemImage();
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Image Full View";
    }

    private void initCustomStepViews(View fragmentView) {
        final View view = fragmentView;
        mStepBar = fragmentView.findViewById(R.id.step_bar);
        mTopCurtain = fragmentView.findViewById(R.id.top_curtain);
        mBottomCurtain = fragmentView.findViewById(R.id.bottom_curtain);
        TextView descriptionText = fragmentView.findViewById(R.id.description_text);
        mStepDescriptionText = fragmentView.findViewById(R.id.step_description_text);
        mPlayPause = fragmentView.findViewById(R.id.play_pause_image);
        mPreviousButton = fragmentView.findViewById(R.id.previous_step);
        mNextButton = fragmentView.findViewById(R.id.next_step);
        mStepsSwitch = fragmentView.findViewById(R.id.steps_switch);
        mStepDescriptionContainer = fragmentView.findViewById(R.id.step_description_container);
        mRatioSpacer = fragmentView.findViewById(R.id.ratio_spacer);
        mListButton = fragmentView.findViewById(R.id.list_button);
        mAutoPlayText = fragmentView.findViewById(R.id.autoplay_text);

        // The spacer starts with clicks off, even though it gets this fragment as a listener
        // below. dismissListFragment turns clicks off again.
        mRatioSpacer.setClickable(false);


        String description = getItemDescription();
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
        }

        // Measured heights are known only once layout has run. The listener removes itself, so it
        // runs once. Returning false cancels that frame, so the curtains are never drawn in their
        // resting place before they are moved off screen.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // Each curtain moves off its own edge by its full height. This hidden position is
                // what curtainsVisible and animateCurtains compare against.
                mTopCurtain.setTranslationY(-mTopCurtain.getMeasuredHeight());
                mTopCurtain.setVisibility(mShouldShowCurtains ? View.VISIBLE : View.GONE);
                mBottomCurtain.setTranslationY(mBottomCurtain.getMeasuredHeight());
                mBottomCurtain.setVisibility(mShouldShowCurtains ? View.VISIBLE : View.GONE);
                mStepBar.setTranslationY(mBottomCurtain.getMeasuredHeight() + STEP_BAR_TRANSLATION_OFFSET);

                return false;
            }
        });

        mPreviousButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mListButton.setOnClickListener(this);
        mRatioSpacer.setOnClickListener(this);
    }

    protected abstract String getItemDescription();

    public void loadBitmapToScaleImageView(Bitmap bitmap) {
        mScaleImageView.setImage(ImageSource.bitmap(bitmap));
        // The scale is read right after setImage and kept as mInitialScale.
        mInitialScale = mScaleImageView.getScale();
        mProgressBar.setVisibility(View.GONE);
    }

    protected void dismissListFragment() {
        // The pop runs at once, so the step bar and spacer change in the same call.
        getChildFragmentManager().popBackStackImmediate();
        mRatioSpacer.setClickable(false);
        mStepBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();

        // If a child fragment is on the back stack, only that fragment is closed and the back
        // press is consumed.
        if (backStackCount > 0) {
            dismissListFragment();
            return true;
        }
        return false;
    }

    /**
     * Does nothing here; subclasses override it to handle the buttons and the spacer registered in
     * initCustomStepViews.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScaleChanged(float newScale, int origin) {

    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void addImageCustomEventsListener() {

        mScaleImageView.setCustomEventsCallback(new CustomTouchImageView.ICustomEventsCallback() {
            @Override
            public void dismissActionView() {
                if (mShouldShowCurtains) {
                    animateCurtains(false);
                }
            }

            @Override
            public void showActionView() {
                if (mShouldShowCurtains) {
                    animateCurtains(true);
                }
            }

            @Override
            public void toggleActionViewVisibility() {
                if (mShouldShowCurtains) {
                    // The curtains count as visible only when the top curtain rests exactly at 0.
                    // The animating guard ignores taps during a slide.
                    animateCurtains(!curtainsVisible());
                }
            }

            @Override
            public void onExitAsScrollVertical() {
                exitAsScrollVertical();
            }
        });
    }

    private boolean curtainsVisible() {
        // Uses exact float equality. The in-animation ends at 0, so it is true only once the
        // curtains are fully shown.
        return mTopCurtain.getTranslationY() == 0;
    }

    private void animateCurtains(final boolean animIn) {

        // A request during a running slide is dropped, not queued, so the curtains can end up
        // opposite to the last request.
        if (!mCurtainsAnimating) {

            // The targets are 0 when showing, or off screen as in the pre-draw setup when hiding,
            // so both paths agree on the same hidden positions.
            final ObjectAnimator animateTopCurtain = ObjectAnimator.ofFloat(mTopCurtain, View.TRANSLATION_Y, animIn ?
                    0 : -mTopCurtain.getMeasuredHeight());
            final ObjectAnimator animateBottomCurtain = ObjectAnimator.ofFloat(mBottomCurtain, View.TRANSLATION_Y,
                    animIn ? 0 : mBottomCurtain.getMeasuredHeight());
            final ObjectAnimator animateStepBar = ObjectAnimator.ofFloat(mStepBar, View.TRANSLATION_Y,
                    animIn ? 0 : mBottomCurtain.getMeasuredHeight() + STEP_BAR_TRANSLATION_OFFSET);

            AnimatorSet s = new AnimatorSet();
            // Decelerating eases the curtains into place when they come in, and accelerating pulls
            // them away when they leave.
            s.setInterpolator(animIn ? new DecelerateInterpolator() : new AccelerateInterpolator());

            s.playTogether(animateTopCurtain, animateBottomCurtain, animateStepBar);
            //This is only true the first time you open the curtains.
            if (mIsFirstEntry) {
                // Only when steps exist is the switch checked and the flag cleared. With a count
                // of 0 the flag stays set, so a later animation can try again.
                if (mStepBar != null && mStepBar.getCount() > 0) {
                    mIsFirstEntry = false;
                    mStepsSwitch.setChecked(true);
                }
            }

            s.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mCurtainsAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCurtainsAnimating = false;
                }
            });

            s.start();
        }
    }

    public void initialCurtainsIn() {
        if (getView() != null) {
            // Alive-state and the curtains flag are checked when the delay ends, not when it is
            // posted, so a fragment torn down during the delay does nothing.
            getView().postDelayed(() -> {
                if (isFragmentIsAlive() && mShouldShowCurtains) {
                    animateCurtains(true);
                }
            }, CURTAIN_ANIMATION_IN_DELAY);
        }
    }

    protected abstract void loadItemImage();

    /**
     * Shows the loaded image and brings the curtains in.
     */
    protected void onImageLoaded(Bitmap bitmap) {
        // Shows the bitmap first, then schedules the delayed curtain entry.
        loadBitmapToScaleImageView(bitmap);
        initialCurtainsIn();
    }

    protected void onImageNotFound() {
        //BEWARE - If the activity i gone, we shouldn't do any call to it.
        Activity activity = getActivity();
        // The activity may be finishing or destroyed by the time the load fails; in that case the
        // views are left as they are.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            mProgressBar.setVisibility(View.GONE);
            mScaleImageView.setImage(ImageSource.resource(R.drawable.photo_placeholder));
        }
    }

    private void exitAsScrollVertical() {
        // When no child fragment was open, the back press goes to the host activity instead.
        if (!onBackPressed()) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Always true, so the up arrow is always shown.
     */
    private boolean shouldShowBackButton() {
        return true;
    }
}
