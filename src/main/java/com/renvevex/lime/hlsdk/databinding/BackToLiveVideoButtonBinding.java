/*
 * Binds the back_to_live_video_button layout, whose root is a LinearLayout, to its single label
 * TextView. inflate builds the layout and passes the root to bind, which finds the label or throws
 * naming its id.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class BackToLiveVideoButtonBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView backToLiveVideoLabel;

  /**
   * Takes the root and the label exactly as found; it performs no checks of its own.
   */
  public BackToLiveVideoButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backToLiveVideoLabel) {
    this.rootView = rootView;
    this.backToLiveVideoLabel = backToLiveVideoLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackToLiveVideoButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the root get fitting layout params, while attaching happens only
   * afterwards and only on request.
   */
  @NonNull
  public static BackToLiveVideoButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.back_to_live_video_button, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackToLiveVideoButtonBinding bind(@NonNull View rootView) {
    // With one child there is no labeled block: id is set once, and the check and the throw sit
    // inline.
    int id = R.id.back_to_live_video_label;
    TextView backToLiveVideoLabel = ViewBindings.findChildViewById(rootView, id);
    if (backToLiveVideoLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast comes after the label check, so a missing label is reported before a root that is
    // not a LinearLayout.
    return new BackToLiveVideoButtonBinding((LinearLayout) rootView, backToLiveVideoLabel);
  }
}
