package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Binds screen_sharing_overlay, the overlay covering the self view while this device shares its screen.
 */
public final class ScreenSharingOverlayBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View selfScreenSharingView;

  public ScreenSharingOverlayBinding(@NonNull FrameLayout rootView, @NonNull View selfScreenSharingView) {
    this.rootView = rootView;
    this.selfScreenSharingView = selfScreenSharingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSharingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSharingOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_sharing_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSharingOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.self_screen_sharing_view;
      View selfScreenSharingView = ViewBindings.findChildViewById(rootView, id);
      if (selfScreenSharingView == null) {
        break missingId;
      }

      return new ScreenSharingOverlayBinding((FrameLayout) rootView, selfScreenSharingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
