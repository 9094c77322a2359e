/*
 * Binds the custom_toast_incall layout to a holder object. The layout is a RelativeLayout holding
 * a header text, a description text and an inner LinearLayout. inflate hands the inflated tree to
 * bind, which resolves the three child ids in order and throws a NullPointerException naming the
 * first one absent.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class CustomToastIncallBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView inCallToastDesc;

  @NonNull
  public final TextView inCallToastHeader;

  /**
   * Taken from R.id.toast_anim_lay.
   */
  @NonNull
  public final LinearLayout toastAnimLayout;

  public CustomToastIncallBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView inCallToastDesc, @NonNull TextView inCallToastHeader,
      @NonNull LinearLayout toastAnimLayout) {
    this.rootView = rootView;
    this.inCallToastDesc = inCallToastDesc;
    this.inCallToastHeader = inCallToastHeader;
    this.toastAnimLayout = toastAnimLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToastIncallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomToastIncallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached afterwards only when asked; in that case the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.custom_toast_incall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomToastIncallBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.inCall_toast_desc;
      TextView inCallToastDesc = ViewBindings.findChildViewById(rootView, id);
      if (inCallToastDesc == null) {
        break missingId;
      }

      id = R.id.inCall_toast_header;
      TextView inCallToastHeader = ViewBindings.findChildViewById(rootView, id);
      if (inCallToastHeader == null) {
        break missingId;
      }

      id = R.id.toast_anim_lay;
      LinearLayout toastAnimLayout = ViewBindings.findChildViewById(rootView, id);
      if (toastAnimLayout == null) {
        break missingId;
      }

      // Unlike the chat row bindings, the root is cast to RelativeLayout, so a layout with another
      // root type throws ClassCastException here.
      return new CustomToastIncallBinding((RelativeLayout) rootView, inCallToastDesc,
          inCallToastHeader, toastAnimLayout);
    }
    // A missing header, for instance, yields a message ending in id/inCall_toast_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
