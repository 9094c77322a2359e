/*
 * Builds a bottom sheet dialog from a subclass layout id, passes the inflated view to
 * onViewInflated, and then hooks into the BottomSheetBehavior of the sheet's container.
 * setupDialog serves the dialog path and onCreateView the embedded path, and both call
 * inflateDialogView before onViewInflated. The behavior found is stored in mSheetBehavior and
 * driven by one shared callback, which dismisses on hide and snaps back to expanded when dragging
 * is blocked. Subclasses tune the sheet through boolean hooks for full expansion, background dim,
 * outside-touch handling and drag blocking.
 */
package com.talsatra.baseclient.knowledge.view.fragement.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talsatra.baseclient.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Set in setupDialog only when the container uses a BottomSheetBehavior and stays null
     * otherwise; the callback below reads it.
     */
    @Nullable
    public BottomSheetBehavior mSheetBehavior;

    // region [Life cycle]

    @SuppressLint({"ClickableViewAccessibility", "RestrictedApi"})
    @Override
    public void setupDialog(@NotNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflate, attach to the dialog, then call onViewInflated, so subclasses receive a view
        // that is already inside the dialog.
        View contentView = inflateDialogView();
        dialog.setContentView(contentView);
        onViewInflated(contentView);

        // setContentView wraps the view in the sheet container, whose CoordinatorLayout params
        // carry the behavior; the cast requires that parent to be laid out by a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior instanceof BottomSheetBehavior) {
            mSheetBehavior = (BottomSheetBehavior) behavior;
            mSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);

            // The peek height is set in the show listener, after measuring, so getHeight returns
            // the laid-out height and the collapsed sheet shows the whole content.
            if (isFullExpandedDialog()) {
                dialog.setOnShowListener(di -> ((BottomSheetBehavior) behavior).setPeekHeight(contentView.getHeight()));
            }
        }

        // touch_outside is the area around the sheet. On ACTION_UP, returning true from
        // shouldProcessWithTouchOutside consumes the release, so the view's own click handling
        // does not run for it; every other action returns false and passes through.
        dialog.findViewById(R.id.touch_outside).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                return shouldProcessWithTouchOutside();
            } else {
                return false;
            }
        });
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // As a dialog the content comes from setupDialog, so super's view is returned; as a plain
        // embedded fragment the layout is inflated and handed to onViewInflated here.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflateDialogView();
        onViewInflated(view);
        return view;
    }

    @Nonnull
    protected View inflateDialogView() {
        return View.inflate(getContext(), getLayoutId(), null);
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Clearing FLAG_DIM_BEHIND removes the darkened backdrop; a null window leaves the dialog
        // unchanged.
        if (!isBackgroundDimNeeded()) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return dialog;
    }

    // endregion

    // region [Features]

    protected boolean isFullExpandedDialog() {
        // The default true makes setupDialog set the peek height to the full content height.
        return true;
    }

    protected boolean isBackgroundDimNeeded() {
        return true;
    }

    /**
     * Returning true consumes the release on the outside area, as wired in setupDialog.
     */
    public boolean shouldProcessWithTouchOutside() {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void onViewInflated(@Nonnull View view);

    /**
     * When true, the callback forces STATE_EXPANDED every time a drag starts.
     */
    protected boolean isDraggingBlocked() {
        return false;
    }

    // endregion

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A hidden sheet, for example one swiped away, dismisses the fragment; a drag start
            // while dragging is blocked is answered by forcing the expanded state.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            } else if (isDraggingBlocked() && newState == BottomSheetBehavior.STATE_DRAGGING) {
                mSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
