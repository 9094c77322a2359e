/*
 * Binds the in-call screen layout to typed references: its root, a nested included layout bound
 * through MainBinding, and two fragment containers, one for the main content and one for settings.
 * bind resolves the include first and then the containers. It returns the binding only when all
 * three ids are found.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class InCallBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself rather than looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout inCallLayout;

  /**
   * A nested binding rather than a view; it is built from the view found under the main id, so
   * that layout's children are reached through it.
   */
  @NonNull
  public final MainBinding main;

  @NonNull
  public final ConstraintLayout mainFragmentContainer;

  @NonNull
  public final FrameLayout settingsFragmentContainer;

  public InCallBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout inCallLayout,
      @NonNull MainBinding main, @NonNull ConstraintLayout mainFragmentContainer,
      @NonNull FrameLayout settingsFragmentContainer) {
    this.rootView = rootView;
    this.inCallLayout = inCallLayout;
    this.main = main;
    this.mainFragmentContainer = mainFragmentContainer;
    this.settingsFragmentContainer = settingsFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.in_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InCallBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // The root cast happens before any lookup, so a root that isn't a ConstraintLayout fails
      // with ClassCastException before a missing id can be reported.
      ConstraintLayout inCallLayout = (ConstraintLayout) rootView;

      id = R.id.main;
      View main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }
      // MainBinding.bind runs before the two container ids are checked, so any error it raises
      // about the included layout comes before a missing container is reported.
      MainBinding binding_main = MainBinding.bind(main);

      id = R.id.main_fragment_container;
      ConstraintLayout mainFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainFragmentContainer == null) {
        break missingId;
      }

      id = R.id.settings_fragment_container;
      FrameLayout settingsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsFragmentContainer == null) {
        break missingId;
      }

      return new InCallBinding((ConstraintLayout) rootView, inCallLayout, binding_main,
          mainFragmentContainer, settingsFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
