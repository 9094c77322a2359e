/*
 * Binds the in_call_notification_simple layout: a ConstraintLayout root containing a TextView with
 * id message_text. inflate inflates without attaching, adds the view to the parent only on
 * request, then calls bind. bind finds message_text or throws NullPointerException naming it. The
 * container field is the root view itself, so rootView and container are one object, and both
 * require the root to be a ConstraintLayout.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class InCallNotificationSimpleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ConstraintLayout container;

  public InCallNotificationSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView messageText, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InCallNotificationSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InCallNotificationSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.in_call_notification_simple, parent, false);
    // parent is marked nullable but is dereferenced here, so a caller asking to attach must pass a
    // real parent. The one-argument inflate passes null with false and never reaches this line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InCallNotificationSimpleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      return new InCallNotificationSimpleBinding((ConstraintLayout) rootView, messageText,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
