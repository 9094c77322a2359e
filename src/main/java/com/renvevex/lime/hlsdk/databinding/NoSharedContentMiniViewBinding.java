/*
 * View binding for the no_shared_content_mini_view layout, whose root must be a FrameLayout and
 * which binds no child views. Both inflate overloads end in bind, which only wraps the root.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvevex.lime.hlsdk.R;

public final class NoSharedContentMiniViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public NoSharedContentMiniViewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoSharedContentMiniViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoSharedContentMiniViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false gives the root the parent's layout
    // params without adding it. The root is added on the next line only when asked.
    View root = inflater.inflate(R.layout.no_shared_content_mini_view, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoSharedContentMiniViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if the root view is not a FrameLayout.
    return new NoSharedContentMiniViewBinding((FrameLayout) rootView);
  }
}
