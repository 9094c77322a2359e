/*
 * Gives typed, non-null handles to the views of the activity_location_permission layout, so
 * callers can reach its buttons, icons, texts and two containers without their own lookups. A
 * caller gets an instance from inflate, which builds the layout and hands the new root to bind, or
 * calls bind directly on a root it already holds. bind looks up each child id in a fixed order and
 * either returns a fully filled binding or throws, so no field is left null. Instances hold
 * nothing beyond these final view references.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Each instance keeps fifteen final references, the root plus fourteen children, set once in the
 * constructor and never reassigned.
 */
public final class ActivityLocationPermissionBinding implements ViewBinding {
  /**
   * This is the layout's top-level view; bind casts the view it receives to ConstraintLayout, so a
   * root of any other type fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ConstraintLayout deniedContainer;

  @NonNull
  public final ImageView deniedIcon;

  @NonNull
  public final TextView deniedTitle;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView permissionsRationaleTitle;

  @NonNull
  public final ConstraintLayout rationaleContainer;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView settingsText;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final ImageView useIcon;

  @NonNull
  public final TextView useText;

  @NonNull
  public final TextView useTitle;

  /**
   * Assigns each argument unchanged and checks nothing, so the guarantee that every reference is
   * present comes only from going through bind.
   */
  public ActivityLocationPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull Button continueButton,
      @NonNull ConstraintLayout deniedContainer, @NonNull ImageView deniedIcon,
      @NonNull TextView deniedTitle, @NonNull Button okButton,
      @NonNull TextView permissionsRationaleTitle, @NonNull ConstraintLayout rationaleContainer,
      @NonNull ImageView settingsIcon, @NonNull TextView settingsText,
      @NonNull TextView settingsTitle, @NonNull ImageView useIcon, @NonNull TextView useText,
      @NonNull TextView useTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.continueButton = continueButton;
    this.deniedContainer = deniedContainer;
    this.deniedIcon = deniedIcon;
    this.deniedTitle = deniedTitle;
    this.okButton = okButton;
    this.permissionsRationaleTitle = permissionsRationaleTitle;
    this.rationaleContainer = rationaleContainer;
    this.settingsIcon = settingsIcon;
    this.settingsText = settingsText;
    this.settingsTitle = settingsTitle;
    this.useIcon = useIcon;
    this.useText = useText;
    this.useTitle = useTitle;
  }

  /**
   * Returns the same object as the rootView field, narrowed to ConstraintLayout while still
   * meeting the ViewBinding contract.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params for the root, so the
   * root's layout_ attributes are dropped and the view stays detached.
   */
  @NonNull
  public static ActivityLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater create layout params that suit
    // parent, and leaves the actual attaching to the step below.
    View root = inflater.inflate(R.layout.activity_location_permission, parent, false);
    // A true attachToParent requires a non-null parent because addView is called on it directly;
    // the root is added before bind runs, and bind works the same either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationPermissionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each break leaves this block with id still holding the view that was not found; only a
    // complete set of lookups reaches the return inside it.
    missingId: {
      // Lookups run in this order, so when several views are absent the reported one is the
      // earliest here; for example, with continue_button and ok_button both missing, the message
      // names continue_button.
      id = R.id.cancel_button;
      // findChildViewById returns a generic type, so the cast to Button happens at this
      // assignment; a view of another type under this id throws ClassCastException here rather
      // than returning null.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.denied_container;
      ConstraintLayout deniedContainer = ViewBindings.findChildViewById(rootView, id);
      if (deniedContainer == null) {
        break missingId;
      }

      id = R.id.denied_icon;
      ImageView deniedIcon = ViewBindings.findChildViewById(rootView, id);
      if (deniedIcon == null) {
        break missingId;
      }

      id = R.id.denied_title;
      TextView deniedTitle = ViewBindings.findChildViewById(rootView, id);
      if (deniedTitle == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.permissions_rationale_title;
      TextView permissionsRationaleTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionsRationaleTitle == null) {
        break missingId;
      }

      id = R.id.rationale_container;
      ConstraintLayout rationaleContainer = ViewBindings.findChildViewById(rootView, id);
      if (rationaleContainer == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.settings_text;
      TextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      id = R.id.settings_title;
      TextView settingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.use_icon;
      ImageView useIcon = ViewBindings.findChildViewById(rootView, id);
      if (useIcon == null) {
        break missingId;
      }

      id = R.id.use_text;
      TextView useText = ViewBindings.findChildViewById(rootView, id);
      if (useText == null) {
        break missingId;
      }

      id = R.id.use_title;
      TextView useTitle = ViewBindings.findChildViewById(rootView, id);
      if (useTitle == null) {
        break missingId;
      }

      // The root is cast only after all fourteen children are found, so a missing child is
      // reported before a wrong root type.
      return new ActivityLocationPermissionBinding((ConstraintLayout) rootView, cancelButton,
          continueButton, deniedContainer, deniedIcon, deniedTitle, okButton,
          permissionsRationaleTitle, rationaleContainer, settingsIcon, settingsText, settingsTitle,
          useIcon, useText, useTitle);
    }
    // getResourceName gives the full name in package:type/entry form, so the message shows the
    // id's name and not just its number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null is what lets every field be declared NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
