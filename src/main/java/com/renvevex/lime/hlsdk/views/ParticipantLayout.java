/*
 * Arranges participants' video views inside a ConstraintLayout for a call, rebuilding the whole
 * layout on each update. updateParticipantStreams and setRenderSurface both go through
 * updateLayoutState. That method calls setup to clear all children and cancel any pending
 * self-view, recreates two guidelines splitting the area at its middle, then builds a layout for
 * the mode. Two-party mode fills the screen with remote views and later adds the local view as a
 * small overlay; three- and multi-party modes place up to four participants in quadrants; coop
 * mode shows only the render surface. Each tile is a FrameLayout stacking an avatar, the moved
 * video view and a name label.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.misc.PictureManager;
import com.renvevex.lime.hlsdk.models.gss.ParticipantStreamItem;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import timber.log.Timber;

public class ParticipantLayout extends androidx.constraintlayout.widget.ConstraintLayout {
    public ParticipantLayout(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public ParticipantLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Selects which arrangement updateLayoutState builds; THREE_PARTY and MULTI_PARTY produce the
     * same quadrant grid.
     */
    public enum LayoutMode {
        TWO_PARTY, THREE_PARTY, MULTI_PARTY, COOP;
        /**
         * Returns a new array on each call, in declaration order, so callers may modify it without
         * affecting other callers.
         */
        public static LayoutMode[] getAllModes() {
            LayoutMode[] modes = new LayoutMode[4];
            modes[0] = TWO_PARTY;
            modes[1] = THREE_PARTY;
            modes[2] = MULTI_PARTY;
            modes[3] = COOP;
            return modes;
        }
    }

    /**
     * Recreated with fresh ids on every setup call, so the quadrant constraint helpers must run
     * after setup and read the current ids.
     */
    public Guideline verticalGuideline, horizontalGuideline;
    /**
     * Held across rebuilds: setup removes it from the layout, and addCoopView adds it back with a
     * new id each time COOP is chosen.
     */
    public @Nullable RenderSurfaceView renderSurface = null;

    /**
     *  toggles the visibility of on screen preview (small window showing what local participant is seeing)
     */
    public boolean showPiPView = true;


    /**
     * toggles the visibility of on screen preview (small window showing what local participant is seeing)
     */
    public void setShowPiPView(boolean showPiPView) {
        this.showPiPView = showPiPView;
    }

    /** Adds the self-view of the last two-party update; an update drops the one an earlier update left pending. */
    private final Handler pipHandler = new Handler();

    /**
     * Resets the layout to an empty state holding only the two guidelines. Removing every child
     * and cancelling the delayed self-view runnable first means no view or pending PiP from the
     * previous mode survives. It runs from both constructors and at the start of each
     * updateLayoutState.
     */
    private void setup(Context context) {
        removeAllViews();
        pipHandler.removeCallbacksAndMessages(null);

        Timber.d(">>andrsdk-393 setup");
         verticalGuideline = new Guideline(this.getContext());
         LayoutParams vLayoutParams = new Constraints.LayoutParams(
                 LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         // In ConstraintLayout.LayoutParams, orientation 1 is VERTICAL, so this guideline is a
         // vertical line at half the width.
         vLayoutParams.orientation = 1;
         verticalGuideline.setLayoutParams(vLayoutParams);
         verticalGuideline.setId(View.generateViewId());
         verticalGuideline.setGuidelinePercent(0.5f);

         addView(verticalGuideline);

         horizontalGuideline = new Guideline(this.getContext());
         LayoutParams hLayoutParams = new Constraints.LayoutParams(
                 LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         // Orientation 0 is HORIZONTAL, giving a horizontal line at half the height that separates
         // the top row from the bottom row.
         hLayoutParams.orientation = 0;
         horizontalGuideline.setLayoutParams(hLayoutParams);
         horizontalGuideline.setId(View.generateViewId());
         horizontalGuideline.setGuidelinePercent(0.5f);

         addView(horizontalGuideline);
    }

    /**
     * Fills quadrants in list order: first participant top-left, then top-right, bottom-left,
     * bottom-right. With three items the bottom-right stays empty; items beyond the fourth are not
     * shown, and an empty list adds nothing.
     */
    private void setupFourPartyView(List<ParticipantStreamItem> participantList) {
        ListIterator<ParticipantStreamItem> listIt = participantList.listIterator();

        if (listIt.hasNext()) {
           addTopLeftView(listIt.next());
        }

        if (listIt.hasNext()){
            addTopRightView(listIt.next());
        }

        if(listIt.hasNext()) {
            addBottomLeftView(listIt.next());
        }

        if (listIt.hasNext()) {
            addBottomRightView(listIt.next());
        }
    }

    /**
     * Gives every participant other than the local one a full-screen tile, so with more than one
     * remote the tiles overlap and the later one is drawn on top. The local participant is skipped
     * here and handled by the delayed PiP below; with no local participant, ids are compared
     * against an empty string.
     */
    private void setupTwoPartyView(List<ParticipantStreamItem> participantList) {
        Timber.d(">>andrsdk-410 setupTwoPartyView");
        StateParticipant participant = HLGssVideoManager.INSTANCE.getLocalParticipant();
        String localParticipant = participant !=null ? participant.getParticipantId() : "";
        for (ParticipantStreamItem participantStreamItem : participantList) {
            if (!participantStreamItem.getParticipantId().equals(localParticipant)) {
                FrameLayout container = new FrameLayout(this.getContext());
                container.setId(View.generateViewId());
                addView(container);
                // A fresh set holding only this container's edges, pinned to the parent on all
                // four sides.
                ConstraintSet remoteConstraintSet = fullScreenConstraints(container.getId());
                remoteConstraintSet.applyTo(this);
                populateStreamView(participantStreamItem, container);
            }
        }

        // Runs 500 ms later unless another update comes first. It reads the local participant
        // and role when it runs, not when it is posted. The PiP is only added for the FACE_TO_FACE
        // role.
        pipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HLGssVideoManager manager = HLGssVideoManager.INSTANCE;
                StateParticipant participant = manager.getLocalParticipant();
                String localParticipant = participant !=null ? participant.getParticipantId() : "";
                if (manager.getLocalRoleType().getValue() == RoleType.FACE_TO_FACE) {
                    for (ParticipantStreamItem participantStreamItem : participantList) {
                        if (participantStreamItem.getParticipantId().equals(localParticipant)) {
                            addPipView(participantStreamItem);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Entry point for new participant data; it forwards to updateLayoutState, which rebuilds the
     * layout from scratch.
     */
    public void updateParticipantStreams(List<ParticipantStreamItem> participantsList,
                                         LayoutMode mode) {
        Timber.d(">>andrsdk-393 updateParticipantStreams");
        updateLayoutState(participantsList, mode);
    }

    /**
     * Pins all four edges of the view to the parent; builds a new set rather than cloning this
     * layout, so the set describes only the given view.
     */
    public final ConstraintSet fullScreenConstraints(int viewId) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(viewId, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(viewId, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(viewId, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(viewId, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        return constraintSet;
    }

    /**
     * Bounds the view by the parent's top-start corner and the two guidelines. A guideline's START
     * and END are the same line, so the view ends at the vertical middle and the horizontal
     * middle.
     */
    public final ConstraintSet topLeftConstraints(int viewId) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START);
        constraintSet.connect(viewId, ConstraintSet.END, verticalGuideline.getId(),
                ConstraintSet.END);
        constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP);
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, horizontalGuideline.getId(),
                ConstraintSet.BOTTOM);
        return constraintSet;
    }

    /**
     * Mirror of the top-left set: starts at the vertical guideline and ends at the parent's end,
     * above the horizontal guideline.
     */
    public final ConstraintSet topRightConstraints(int viewId) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(viewId, ConstraintSet.START, verticalGuideline.getId(),
                ConstraintSet.START);
        constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, horizontalGuideline.getId(),
                ConstraintSet.BOTTOM);
        return constraintSet;
    }

    /**
     * Left column, from the horizontal guideline down to the parent's bottom.
     */
    public final ConstraintSet bottomLeftConstraints(int viewId) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(viewId, ConstraintSet.END, verticalGuideline.getId(),
                ConstraintSet.END);
        constraintSet.connect(viewId, ConstraintSet.TOP,
                horizontalGuideline.getId(), ConstraintSet.TOP);
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM);

        return constraintSet;
    }

    /**
     * Right column below the horizontal guideline; together the four sets tile the layout in a
     * two-by-two grid around the guidelines.
     */
    public final ConstraintSet bottomRightConstraints(int viewId) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(viewId, ConstraintSet.START, verticalGuideline.getId(),
                ConstraintSet.START);
        constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END);
        constraintSet.connect(viewId, ConstraintSet.TOP, horizontalGuideline.getId(),
                ConstraintSet.TOP);
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM);

        return constraintSet;
    }

    /**
     * Builds the small self-view overlay from an inflated layout. It moves the participant's video
     * into video_container, sets the name and avatar, then pins the overlay to the top-end corner.
     * It does nothing when showPiPView is false. Because it is added after the full-screen tiles,
     * it is drawn above them.
     */
    public final void addPipView(ParticipantStreamItem participantStreamItem) {
        if (!showPiPView) {
            Timber.d("addPiPView is disabled");
            return;
        }
        Timber.d(">>andrsdk-410 addPipView");
        View container = View.inflate(getContext(), R.layout.self_view_pip_layout, null);
        container.setId(View.generateViewId());
        addView(container);
        View videoView = participantStreamItem.getStreamView();
        if (videoView != null) {
            // A view can have only one parent, so it is removed from wherever it is attached
            // before being added again.
            detachFromParent(videoView);
            FrameLayout videoContainer = container.findViewById(R.id.video_container);
            videoContainer.addView(videoView);
        }
        TextView userName = container.findViewById(R.id.user_name);
        userName.setText(participantStreamItem.getName());

        FrameLayout placeholder = container.findViewById(R.id.avatar_holder);
        FrameLayout avatarView = createAvatarView(participantStreamItem);
        placeholder.addView(avatarView);

        ConstraintSet pipConstraints = pipConstraints(container.getId());
        pipConstraints.applyTo(this);
    }

    /**
     * Each quadrant adder follows the same order: add the container to the layout, apply that
     * quadrant's constraints to its id, then fill it.
     */
    public final void addTopLeftView(ParticipantStreamItem participant) {
        FrameLayout container = new FrameLayout(this.getContext());
        container.setId(View.generateViewId());
        addView(container);
        topLeftConstraints(container.getId()).applyTo(this);

        populateStreamView(participant, container);
    }

    public final void addTopRightView(ParticipantStreamItem participant) {
        FrameLayout container = new FrameLayout(this.getContext());
        container.setId(View.generateViewId());
        addView(container);
        topRightConstraints(container.getId()).applyTo(this);

        populateStreamView(participant, container);
    }

    /**
     * Starts from a clone of the current layout, so applying it keeps the constraints of tiles
     * already placed. It then sizes the view to its content and offsets it from the top and end by
     * pip_margin.
     */
    public final ConstraintSet pipConstraints(int viewId) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.connect(viewId, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END);
        constraintSet.constrainWidth(viewId, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(viewId, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.setMargin(viewId, ConstraintSet.END,
                (int) getResources().getDimension(R.dimen.pip_margin));
        constraintSet.setMargin(viewId, ConstraintSet.TOP,
                (int) getResources().getDimension(R.dimen.pip_margin));
        return constraintSet;
    }

    /**
     * Fills a tile in drawing order: first a black backdrop with the centered avatar, then the
     * video view over it, then the name label on top, so the avatar shows when there is no video.
     * Remote videos are stretched to fill the tile, while the local video keeps the layout params
     * it already had. An empty or null name adds no label.
     */
    public final void populateStreamView (ParticipantStreamItem participant, FrameLayout parent) {
        FrameLayout avatarPlaceholder = createAvatarView(participant);

        FrameLayout avatar = new FrameLayout(getContext());
        FrameLayout.LayoutParams avatarLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        avatar.setLayoutParams(avatarLayout);
        avatar.setBackgroundColor(Color.BLACK);
        avatar.addView(avatarPlaceholder);

        parent.addView(avatar);

        View videoView = participant.getStreamView();
        if (videoView != null) {
            if (!participant.getParticipantId().equals(HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId())) {
                FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(videoParam);
            }
            detachFromParent(videoView);
            parent.addView(videoView);
        }

        String userName = participant.getName();
        if (!TextUtils.isEmpty(userName)) {parent.addView(createNameLabel(userName)); }
    }

    /**
     * Returns a square container of avatar_placeholder_size, centered in its FrameLayout parent,
     * into which PictureManager loads the participant's picture.
     */
    public final FrameLayout createAvatarView(ParticipantStreamItem participant) {
        FrameLayout placeholder = new FrameLayout(getContext());
        placeholder.setId(View.generateViewId());

        //set participant's profile picture
        PictureManager.getInstance().loadAvatarIntoInCallView(
                getContext(), placeholder, participant);

        FrameLayout.LayoutParams placeholderParam = new FrameLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.avatar_placeholder_size),
                (int) getResources().getDimension(R.dimen.avatar_placeholder_size));
        placeholderParam.gravity = Gravity.CENTER;
        placeholder.setLayoutParams(placeholderParam);

        return placeholder;
    }

    /**
     * Builds a single-line label at the bottom-start of the tile with dimen_8 margins on every
     * side. Long names are cut with an ellipsis at the end, and the shadow keeps the text readable
     * over video.
     */
    public final TextView createNameLabel(String userName) {
        TextView name = new TextView(getContext());
        FrameLayout.LayoutParams nameLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        nameLayout.setMargins(
                (int) getResources().getDimension(R.dimen.dimen_8),
                (int) getResources().getDimension(R.dimen.dimen_8),
                (int) getResources().getDimension(R.dimen.dimen_8),
                (int) getResources().getDimension(R.dimen.dimen_8));
        nameLayout.gravity = Gravity.START | Gravity.BOTTOM;
        name.setLayoutParams(nameLayout);

        name.setId(View.generateViewId());
        name.setAlpha((float) 0.87);
        name.setShadowLayer(2, 2, 2,
                    ContextCompat.getColor(getContext(), android.R.color.black));
        name.setSingleLine(true);
        name.setText(userName);
        name.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnSurface));
        // setTextSize with a bare float uses scaled pixels, so this is 18sp.
        name.setTextSize(18);
        name.setEllipsize(TextUtils.TruncateAt.END);

        return name;
    }

    public final void addBottomLeftView(ParticipantStreamItem participant) {
        FrameLayout container = new FrameLayout(this.getContext());
        container.setId(View.generateViewId());
        addView(container);
        bottomLeftConstraints(container.getId()).applyTo(this);

        populateStreamView(participant, container);
    }

    public final void addBottomRightView(ParticipantStreamItem participant) {
        FrameLayout container = new FrameLayout(this.getContext());
        container.setId(View.generateViewId());
        addView(container);
        bottomRightConstraints(container.getId()).applyTo(this);

        populateStreamView(participant, container);
    }

    // set the surface view that is shown in COOP mode
    public void setRenderSurface(RenderSurfaceView surface, LayoutMode mode) {
        renderSurface = surface;
        updateLayoutState(new ArrayList<>(), mode);
    }

    /**
     * Tears down and rebuilds the layout. The local participant's video is detached before any
     * tile is built, so that populateStreamView or addPipView can add it to a new container.
     */
    public final void updateLayoutState(@NonNull List<ParticipantStreamItem> participantsList,
                                   LayoutMode mode) {
        Timber.d(">>andrsdk-398 updateLayoutState");
        setup(getContext());

        //Remove the local participant's currently attached video view from its parent.
        for (ParticipantStreamItem participant : participantsList) {
            if (participant.getParticipantId().equals(HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId())) {
                if (participant.getStreamView() != null) {
                    detachFromParent(participant.getStreamView());
                }
            }
        }

        // Logs each item for debugging only; it has no effect on the layout.
        for (ParticipantStreamItem participantStreamItem : participantsList) {
            Timber.d(participantStreamItem.toString());
        }

        switch (mode) {
            case TWO_PARTY:
                setupTwoPartyView(participantsList);
                break;

            case THREE_PARTY:
                setupFourPartyView(participantsList);
                break;

            case MULTI_PARTY:
                setupFourPartyView(participantsList);
                break;

            case COOP:
                addCoopView();
                break;
        }
    }

    /**
     * Adds the render surface at full size with a new id; with no surface set, the layout keeps
     * only the guidelines.
     */
    public final void addCoopView() {
        if (renderSurface != null) {
            FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            renderSurface.setLayoutParams(surfaceParams);
            renderSurface.setId(View.generateViewId());
            addView(renderSurface);
        }
    }

    /**
     * Removes every child of the view's current parent, not just the view, so siblings such as an
     * old tile's avatar and label are dropped too; a parent that is not a ViewGroup is left alone.
     * It then clears any constraints this layout holds for the view's id and applies the cloned
     * set back.
     */
    public final void detachFromParent(@NonNull View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }

        //Clear any constraints this layout holds for the view
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.clear(view.getId());
        constraintSet.applyTo(this);
    }

    public void onReset() {
    }
}
