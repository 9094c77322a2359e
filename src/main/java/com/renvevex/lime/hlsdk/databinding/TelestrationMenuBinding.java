/*
 * Binds the telestration_menu_layout views: three groups named arrow, pen and pin, each made of an
 * ImageView, a background View and a FrameLayout wrapper, plus four color ImageViews and a
 * CardView. inflate builds that layout, whose resource name does not follow the class name, and
 * hands the root to bind. bind finds the fourteen children in a fixed order and returns a binding
 * only when all are present; otherwise it throws, naming the first absent id.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class TelestrationMenuBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  /**
   * Typed as plain View, so a view of any type under arrow_background binds without a cast
   * failure.
   */
  @NonNull
  public final View arrowBackground;

  @NonNull
  public final FrameLayout arrowWrapper;

  /**
   * color1 to color4 are separate fields found under four separate ids rather than a collection,
   * so a fifth color needs a new field, a constructor argument and a new lookup.
   */
  @NonNull
  public final ImageView color1;

  @NonNull
  public final ImageView color2;

  @NonNull
  public final ImageView color3;

  @NonNull
  public final ImageView color4;

  /**
   * Typed as CardView, so the layout must use a CardView under menu_content, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final CardView menuContent;

  @NonNull
  public final ImageView pen;

  @NonNull
  public final View penBackground;

  @NonNull
  public final FrameLayout penWrapper;

  @NonNull
  public final ImageView pin;

  @NonNull
  public final View pinBackground;

  @NonNull
  public final FrameLayout pinWrapper;

  /**
   * The argument order here must match bind's call exactly; many arguments share the ImageView,
   * View or FrameLayout type, so a swap would still compile.
   */
  public TelestrationMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull View arrowBackground, @NonNull FrameLayout arrowWrapper, @NonNull ImageView color1,
      @NonNull ImageView color2, @NonNull ImageView color3, @NonNull ImageView color4,
      @NonNull CardView menuContent, @NonNull ImageView pen, @NonNull View penBackground,
      @NonNull FrameLayout penWrapper, @NonNull ImageView pin, @NonNull View pinBackground,
      @NonNull FrameLayout pinWrapper) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.arrowBackground = arrowBackground;
    this.arrowWrapper = arrowWrapper;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.menuContent = menuContent;
    this.pen = pen;
    this.penBackground = penBackground;
    this.penWrapper = penWrapper;
    this.pin = pin;
    this.pinBackground = pinBackground;
    this.pinWrapper = pinWrapper;
  }

  /**
   * Returns rootView, the ConstraintLayout that bind cast from the view it was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the menu root gets no layout params from a container and is left detached.
   */
  @NonNull
  public static TelestrationMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TelestrationMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated resource is telestration_menu_layout; parent is passed only so the root's
    // layout params fit it.
    View root = inflater.inflate(R.layout.telestration_menu_layout, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TelestrationMenuBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Any break carries the id of the first missing view to the throw; the return inside the block
    // is reached only when all fourteen lookups succeed.
    missingId: {
      // The lookup order sets which id is reported when several are missing: with pen and color2
      // both absent, color2 is named because it is checked first.
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.arrow_background;
      View arrowBackground = ViewBindings.findChildViewById(rootView, id);
      if (arrowBackground == null) {
        break missingId;
      }

      id = R.id.arrow_wrapper;
      FrameLayout arrowWrapper = ViewBindings.findChildViewById(rootView, id);
      if (arrowWrapper == null) {
        break missingId;
      }

      id = R.id.color1;
      ImageView color1 = ViewBindings.findChildViewById(rootView, id);
      if (color1 == null) {
        break missingId;
      }

      id = R.id.color2;
      ImageView color2 = ViewBindings.findChildViewById(rootView, id);
      if (color2 == null) {
        break missingId;
      }

      id = R.id.color3;
      ImageView color3 = ViewBindings.findChildViewById(rootView, id);
      if (color3 == null) {
        break missingId;
      }

      id = R.id.color4;
      ImageView color4 = ViewBindings.findChildViewById(rootView, id);
      if (color4 == null) {
        break missingId;
      }

      id = R.id.menu_content;
      CardView menuContent = ViewBindings.findChildViewById(rootView, id);
      if (menuContent == null) {
        break missingId;
      }

      id = R.id.pen;
      ImageView pen = ViewBindings.findChildViewById(rootView, id);
      if (pen == null) {
        break missingId;
      }

      id = R.id.pen_background;
      View penBackground = ViewBindings.findChildViewById(rootView, id);
      if (penBackground == null) {
        break missingId;
      }

      id = R.id.pen_wrapper;
      FrameLayout penWrapper = ViewBindings.findChildViewById(rootView, id);
      if (penWrapper == null) {
        break missingId;
      }

      id = R.id.pin;
      ImageView pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.pin_background;
      View pinBackground = ViewBindings.findChildViewById(rootView, id);
      if (pinBackground == null) {
        break missingId;
      }

      id = R.id.pin_wrapper;
      FrameLayout pinWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pinWrapper == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a non-ConstraintLayout root surfaces
      // as ClassCastException only when no child is missing.
      return new TelestrationMenuBinding((ConstraintLayout) rootView, arrow, arrowBackground,
          arrowWrapper, color1, color2, color3, color4, menuContent, pen, penBackground, penWrapper,
          pin, pinBackground, pinWrapper);
    }
    // id holds the failed lookup's id at this point, and getResourceName turns it into a full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
