package com.talsatra.baseclient.capturemedia;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.fragments.BaseAnalyticsFragment;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.utils.ViewUtils;

/**
 * Base of the screens that show a captured or picked media item before it is sent: the media
 * frame, the player controls, the quality picker (an edit text opening a popup menu) and the edit
 * and send buttons. Its arguments name the ticket, the media, whether it came from the camera,
 * whether the result goes back to the calling activity, and whether the message is internal. The
 * host implements CaptureMediaNavigator.
 */
public abstract class CaptureMediaFragment extends BaseAnalyticsFragment {

    /**
     * Dimension ratios of the media frame, width:height as ConstraintLayout writes them.
     */
    protected static final MediaRatio RATIO_9_16 = new MediaRatio(9, 16);
    protected static final MediaRatio RATIO_3_4 = new MediaRatio(3, 4);

    protected CaptureMediaNavigator mCaptureMediaNavigator;
    protected Ticket mTicket;
    protected Uri mMediaUri;
    protected boolean isFromCamera;
    protected boolean mReturnValueMode;
    protected boolean mIsInternalMessage;
    /**
     * Set once sending has begun, so the send button acts once.
     */
    protected boolean mIsMediaPreparing;

    protected FrameLayout mCaptureMediaFrame;
    protected View mTransparentView;
    protected ImageView mPlayPauseImageView;
    protected View mCaptureMediaPlayerInfo;
    protected TextView mCurrentTimeTV;
    protected TextView mTimeTV;
    protected SeekBar mMediaControllerProgressSeekBar;
    protected View mFullScreenImageButton;
    protected ConstraintLayout mCaptureMediaFooterConstraint;
    protected TextInputLayout mInputLayoutText;
    protected EditText mPickMediaQualityET;
    protected View mEditButton;
    protected View mSendButton;
    protected PopupMenu mPopupMenu;

    protected abstract void initEditButton();

    protected abstract void initSendButton();

    protected abstract void initEditTextAndPopup();

    protected abstract void initOptionsToPopupMenu();

    protected abstract void setValueToMediaQualityEditText();

    protected abstract void popupMenuSetItemClickListener();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCaptureMediaNavigator = (CaptureMediaNavigator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            mTicket = (Ticket) args.getSerializable("ARGUMENT_TICKET");
            mMediaUri = args.getParcelable("ARGUMENT_MEDIA_URI");
            isFromCamera = args.getBoolean("ARGUMENT_IS_CAMERA");
            mReturnValueMode = args.getBoolean("ARGUMENT_RETURN_VALUE_MODE");
            mIsInternalMessage = args.getBoolean("ARGUMENT_IS_INTERNAL_MESSAGE");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_media, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCaptureMediaFrame = view.findViewById(R.id.capture_media_frame);
        mTransparentView = view.findViewById(R.id.capture_media_transparent_view);
        mPlayPauseImageView = view.findViewById(R.id.capture_media_play_pause);
        mCaptureMediaPlayerInfo = view.findViewById(R.id.capture_media_player_info);
        mCurrentTimeTV = view.findViewById(R.id.capture_media_current_time);
        mTimeTV = view.findViewById(R.id.capture_media_time);
        mMediaControllerProgressSeekBar = view.findViewById(R.id.capture_media_seek_bar);
        mFullScreenImageButton = view.findViewById(R.id.capture_media_full_screen);
        mCaptureMediaFooterConstraint = view.findViewById(R.id.capture_media_footer);
        mInputLayoutText = view.findViewById(R.id.capture_media_quality_layout);
        mPickMediaQualityET = view.findViewById(R.id.capture_media_quality);
        mEditButton = view.findViewById(R.id.capture_media_edit);
        mSendButton = view.findViewById(R.id.capture_media_send);

        // The quality field is a picker: a tap opens the options the subclass puts in the menu.
        mPopupMenu = new PopupMenu(requireContext(), mPickMediaQualityET);
        mPickMediaQualityET.setOnClickListener(v -> mPopupMenu.show());
        popupMenuSetItemClickListener();
    }

    /**
     * Whether the quality picker is offered; subclasses may turn it off.
     */
    protected boolean shouldShowResizeOption() {
        return true;
    }

    /**
     * A landscape clip on a portrait screen fills the width at the landscape ratio.
     */
    protected void showLandscapeViewOnPortraitScreen() {
        ViewUtils.changeViewDimensionRatio(mCaptureMediaFrame, "W, " + RATIO_3_4);
    }

    /**
     * Marks the message internal when the screen was opened for an internal message.
     */
    protected void setGroupChatAndInternalProperties(AbsChatMessage message) {
        message.setInternalMessage(mIsInternalMessage);
    }

    /**
     * A width:height ratio; flip swaps the two sides.
     */
    protected static final class MediaRatio {
        private final int mX;
        private final int mY;

        MediaRatio(int x, int y) {
            mX = x;
            mY = y;
        }

        public MediaRatio flip() {
            return new MediaRatio(mY, mX);
        }

        @NonNull
        @Override
        public String toString() {
            return mX + ":" + mY;
        }
    }
}
