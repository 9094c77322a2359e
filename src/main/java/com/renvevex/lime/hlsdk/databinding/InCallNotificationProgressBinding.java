/*
 * Binds the in_call_notification_progress layout, whose ConstraintLayout root holds a message
 * TextView, a ProgressBar and a percent TextView. The inflate overloads inflate the layout without
 * attaching, add it to the parent only on request, then hand it to bind. bind resolves
 * message_text, notification_progress_bar and percent_text in that order and throws
 * NullPointerException naming the first id it cannot find. The layout field is not looked up by
 * id: it is the root itself, so rootView and layout always refer to the same object.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class InCallNotificationProgressBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ProgressBar notificationProgressBar;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView percentText;

  public InCallNotificationProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView messageText, @NonNull ProgressBar notificationProgressBar,
      @NonNull ConstraintLayout layout, @NonNull TextView percentText) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.notificationProgressBar = notificationProgressBar;
    this.layout = layout;
    this.percentText = percentText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InCallNotificationProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InCallNotificationProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.in_call_notification_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InCallNotificationProgressBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that, when a break leaves the block, it still holds the
    // id that failed. For example, if only percent_text is absent, the first two lookups succeed
    // and the message names percent_text.
    missingId: {
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.notification_progress_bar;
      ProgressBar notificationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (notificationProgressBar == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after the first two children were found.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.percent_text;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      return new InCallNotificationProgressBinding((ConstraintLayout) rootView, messageText,
          notificationProgressBar, layout, percentText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
