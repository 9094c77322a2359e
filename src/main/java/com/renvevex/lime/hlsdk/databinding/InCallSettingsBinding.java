/*
 * Binds the in-call settings layout, a LinearLayout root holding a close button and a frame
 * layout, to typed references. The inflate overloads build the tree, and bind resolves the two
 * child ids with close_settings first. A binding is returned only if both ids exist.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class InCallSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatButton closeSettings;

  @NonNull
  public final FrameLayout settingsFrameLayout;

  public InCallSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton closeSettings, @NonNull FrameLayout settingsFrameLayout) {
    this.rootView = rootView;
    this.closeSettings = closeSettings;
    this.settingsFrameLayout = settingsFrameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InCallSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InCallSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is attached below, once, and only on
    // request.
    View root = inflater.inflate(R.layout.fragment_in_call_settings, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or it throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InCallSettingsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.close_settings;
      AppCompatButton closeSettings = ViewBindings.findChildViewById(rootView, id);
      if (closeSettings == null) {
        break missingId;
      }

      id = R.id.settings_frame_layout;
      FrameLayout settingsFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsFrameLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new InCallSettingsBinding((LinearLayout) rootView, closeSettings, settingsFrameLayout);
    }
    // If only settings_frame_layout is absent, id still holds its value from the second lookup, so
    // the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
