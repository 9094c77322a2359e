package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Binds screen_sharing_label, the label telling that the screen is being shared.
 */
public final class ScreenSharingLabelBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView nowScreenSharingLabel;

  public ScreenSharingLabelBinding(@NonNull FrameLayout rootView, @NonNull TextView nowScreenSharingLabel) {
    this.rootView = rootView;
    this.nowScreenSharingLabel = nowScreenSharingLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSharingLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSharingLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_sharing_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSharingLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.now_screen_sharing_label;
      TextView nowScreenSharingLabel = ViewBindings.findChildViewById(rootView, id);
      if (nowScreenSharingLabel == null) {
        break missingId;
      }

      return new ScreenSharingLabelBinding((FrameLayout) rootView, nowScreenSharingLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
