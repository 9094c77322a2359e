/*
 * Binds the image preview layout to typed references: a zoomable image with its progress bar, a
 * file name text, two share buttons and a constraint barrier. The inflate overloads build the tree
 * and pass its root to bind. bind resolves the six child ids in order and returns a binding only
 * when every one is present.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ortiz.touchview.TouchImageView;
import com.renvevex.lime.hlsdk.R;

public final class ImagePreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button buttonShareOverlay;

  @NonNull
  public final ImageButton buttonShareToCall;

  /**
   * A Barrier is a ConstraintLayout helper that is still a View with an id, so it is found and
   * held like the visible widgets even though it draws nothing.
   */
  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final TextView fileName;

  /**
   * This id name also appears in the chat box layout, but each binding searches only under its own
   * root, so each one resolves the view in its own tree.
   */
  @NonNull
  public final TouchImageView fullScreenImage;

  @NonNull
  public final ProgressBar fullScreenProgress;

  public ImagePreviewBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonShareOverlay,
      @NonNull ImageButton buttonShareToCall, @NonNull Barrier buttonsBarrier,
      @NonNull TextView fileName, @NonNull TouchImageView fullScreenImage,
      @NonNull ProgressBar fullScreenProgress) {
    this.rootView = rootView;
    this.buttonShareOverlay = buttonShareOverlay;
    this.buttonShareToCall = buttonShareToCall;
    this.buttonsBarrier = buttonsBarrier;
    this.fileName = fileName;
    this.fullScreenImage = fullScreenImage;
    this.fullScreenProgress = fullScreenProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for building layout params here; attaching happens below, once, and
    // only on request.
    View root = inflater.inflate(R.layout.fragment_image_preview, parent, false);
    if (attachToParent) {
      // This branch needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Checked first, so when several ids are missing the error names button_share_overlay ahead
      // of any later one.
      id = R.id.button_share_overlay;
      Button buttonShareOverlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareOverlay == null) {
        break missingId;
      }

      id = R.id.button_share_to_call;
      ImageButton buttonShareToCall = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareToCall == null) {
        break missingId;
      }

      id = R.id.buttons_barrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.full_screen_image;
      TouchImageView fullScreenImage = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenImage == null) {
        break missingId;
      }

      id = R.id.full_screen_progress;
      ProgressBar fullScreenProgress = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenProgress == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new ImagePreviewBinding((ConstraintLayout) rootView, buttonShareOverlay,
          buttonShareToCall, buttonsBarrier, fileName, fullScreenImage, fullScreenProgress);
    }
    // id still holds the value of the lookup that failed, so the message names that entry, for
    // example file_name when only the text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
