package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Binds screen_sharing_bar, the bar shown while this device shares its screen.
 */
public final class ScreenSharingBarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button stopScreenSharingButton;

  public ScreenSharingBarBinding(@NonNull LinearLayout rootView, @NonNull Button stopScreenSharingButton) {
    this.rootView = rootView;
    this.stopScreenSharingButton = stopScreenSharingButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSharingBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSharingBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_sharing_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSharingBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.stop_screen_sharing_button;
      Button stopScreenSharingButton = ViewBindings.findChildViewById(rootView, id);
      if (stopScreenSharingButton == null) {
        break missingId;
      }

      return new ScreenSharingBarBinding((LinearLayout) rootView, stopScreenSharingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
