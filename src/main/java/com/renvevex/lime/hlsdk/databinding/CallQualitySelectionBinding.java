/*
 * Binds the call-quality selection row layout to typed view references. The inflate overloads
 * build the view tree and pass its root to bind. bind looks up the icon and the checked text by id
 * and wraps them with that root. The binding holds the same view objects the layout contains, so
 * callers change the row through these fields.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class CallQualitySelectionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView callQualityIcon;

  @NonNull
  public final CheckedTextView callQualityText;

  public CallQualitySelectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView callQualityIcon, @NonNull CheckedTextView callQualityText) {
    this.rootView = rootView;
    this.callQualityIcon = callQualityIcon;
    this.callQualityText = callQualityText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallQualitySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallQualitySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but attachToRoot stays
    // false; attaching is done below, so the root is added at most once.
    View root = inflater.inflate(R.layout.hl_call_quality_selection_layout, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, so that case needs a non-null parent or it fails
      // with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallQualitySelectionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.call_quality_icon;
      AppCompatImageView callQualityIcon = ViewBindings.findChildViewById(rootView, id);
      if (callQualityIcon == null) {
        break missingId;
      }

      id = R.id.call_quality_text;
      CheckedTextView callQualityText = ViewBindings.findChildViewById(rootView, id);
      if (callQualityText == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new CallQualitySelectionBinding((LinearLayout) rootView, callQualityIcon,
          callQualityText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
