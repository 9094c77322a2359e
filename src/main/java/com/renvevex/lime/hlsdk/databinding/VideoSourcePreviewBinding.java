/*
 * Binds the video_source_preview_view layout: a ConstraintLayout root holding a
 * PreviewSurfaceView, a TextView and a LinearLayout, named for the camera preview and the share
 * options. inflate builds the layout and passes its root to bind, which looks up the three
 * children in order and throws on the first absent one.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.views.local_preview.PreviewSurfaceView;

public final class VideoSourcePreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Unlike the other fields, this is a project view class; the layout must place a
   * PreviewSurfaceView under camera_preview, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PreviewSurfaceView cameraPreview;

  @NonNull
  public final TextView moreShareOptions;

  /**
   * A LinearLayout rather than a button, so any click handling on it comes from a listener set by
   * the caller.
   */
  @NonNull
  public final LinearLayout shareMyCamera;

  /**
   * Stores the four references unchanged; bind passes them in this same order.
   */
  public VideoSourcePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewSurfaceView cameraPreview, @NonNull TextView moreShareOptions,
      @NonNull LinearLayout shareMyCamera) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.moreShareOptions = moreShareOptions;
    this.shareMyCamera = shareMyCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating without a parent leaves the root detached and without layout params from a
   * container.
   */
  @NonNull
  public static VideoSourcePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoSourcePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for building layout params here, and attaching follows only if the flag
    // asks for it.
    View root = inflater.inflate(R.layout.video_source_preview_view, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoSourcePreviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A break from any of the three lookups reaches the throw with id set to the view that was not
    // found.
    missingId: {
      // camera_preview is checked first, so if it and share_my_camera are both absent, only
      // camera_preview is reported.
      id = R.id.camera_preview;
      PreviewSurfaceView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.more_share_options;
      TextView moreShareOptions = ViewBindings.findChildViewById(rootView, id);
      if (moreShareOptions == null) {
        break missingId;
      }

      id = R.id.share_my_camera;
      LinearLayout shareMyCamera = ViewBindings.findChildViewById(rootView, id);
      if (shareMyCamera == null) {
        break missingId;
      }

      // The root cast runs after all three children are found, so a missing child is reported
      // before a wrong root type.
      return new VideoSourcePreviewBinding((ConstraintLayout) rootView, cameraPreview,
          moreShareOptions, shareMyCamera);
    }
    // The message uses the id's full resource name, so a missing share_my_camera is reported by
    // its name, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
