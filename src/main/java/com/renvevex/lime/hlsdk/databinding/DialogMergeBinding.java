/*
 * Holds typed references to the views of the merge_dialog_layout resource: a MergeDialogLayout
 * root, a TextInputLayout with id menu and an AppCompatImageView with id merged_view_container.
 * Both inflate overloads end in bind. bind can also be called directly on an existing view tree.
 * It looks up the two children by id in a fixed order and builds the holder only when both are
 * found; otherwise it throws, naming the first missing id.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.controllers.MergeDialogLayout;

public final class DialogMergeBinding implements ViewBinding {
  @NonNull
  public final MergeDialogLayout rootView;

  @NonNull
  public final TextInputLayout menu;

  @NonNull
  public final AppCompatImageView mergedViewContainer;

  public DialogMergeBinding(@NonNull MergeDialogLayout rootView, @NonNull TextInputLayout menu,
      @NonNull AppCompatImageView mergedViewContainer) {
    this.rootView = rootView;
    this.menu = menu;
    this.mergedViewContainer = mergedViewContainer;
  }

  @Override
  @NonNull
  public MergeDialogLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMergeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMergeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params for the root.
    // Attaching happens only through the explicit addView below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.merge_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMergeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.menu;
      TextInputLayout menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.merged_view_container;
      AppCompatImageView mergedViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mergedViewContainer == null) {
        break missingId;
      }

      // The root must be a MergeDialogLayout for this cast to succeed; any other root type throws
      // ClassCastException here, after both children were already found.
      return new DialogMergeBinding((MergeDialogLayout) rootView, menu, mergedViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
