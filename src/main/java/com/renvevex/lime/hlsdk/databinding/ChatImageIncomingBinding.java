/*
 * Binds the chat_image_incoming layout to a holder object. The layout is an incoming image message
 * row with an avatar, a date header, an image view, a resource name, an upload progress bar, a
 * timestamp and a user label. Inflation goes through inflate into bind, which resolves nine child
 * ids in order and stops at the first absent one, throwing a NullPointerException that names it.
 * The message root is the inflated root itself, so rootView and messageRoot refer to one
 * ConstraintLayout.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ChatImageIncomingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Taken from R.id.avatar.
   */
  @NonNull
  public final FrameLayout avatarContainer;

  /**
   * Taken from R.id.avatar_guidleine.
   */
  @NonNull
  public final Barrier avatarGuideline;

  /**
   * Declared as an AppCompatImageView. If chat_image resolves to a different view type, bind fails
   * with ClassCastException at the assignment rather than with the missing-id error.
   */
  @NonNull
  public final AppCompatImageView chatImage;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ConstraintLayout messageRoot;

  @NonNull
  public final TextView messageTimestamp;

  @NonNull
  public final TextView resourceName;

  /**
   * Exposed as-is; this class sets neither progress nor visibility on it.
   */
  @NonNull
  public final ProgressBar uploadingProgress;

  @NonNull
  public final TextView user;

  public ChatImageIncomingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout avatarContainer, @NonNull Barrier avatarGuideline,
      @NonNull AppCompatImageView chatImage, @NonNull LinearLayout dateContainer,
      @NonNull TextView dateText, @NonNull ConstraintLayout messageRoot,
      @NonNull TextView messageTimestamp, @NonNull TextView resourceName,
      @NonNull ProgressBar uploadingProgress, @NonNull TextView user) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.avatarGuideline = avatarGuideline;
    this.chatImage = chatImage;
    this.dateContainer = dateContainer;
    this.dateText = dateText;
    this.messageRoot = messageRoot;
    this.messageTimestamp = messageTimestamp;
    this.resourceName = resourceName;
    this.uploadingProgress = uploadingProgress;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatImageIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatImageIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only lends layout params. The attach on the next
    // line needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.chat_image_incoming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatImageIncomingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.avatar;
      FrameLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.avatar_guidleine;
      Barrier avatarGuideline = ViewBindings.findChildViewById(rootView, id);
      if (avatarGuideline == null) {
        break missingId;
      }

      // A missing chat_image is only reported once avatar and avatar_guidleine have been found,
      // since the checks run top to bottom and break at the first null.
      id = R.id.chat_image;
      AppCompatImageView chatImage = ViewBindings.findChildViewById(rootView, id);
      if (chatImage == null) {
        break missingId;
      }

      id = R.id.date_container;
      LinearLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateContainer == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // No id lookup here: the root is cast and stored as messageRoot, and a root of another type
      // throws ClassCastException.
      ConstraintLayout messageRoot = (ConstraintLayout) rootView;

      id = R.id.message_timestamp;
      TextView messageTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (messageTimestamp == null) {
        break missingId;
      }

      id = R.id.resource_name;
      TextView resourceName = ViewBindings.findChildViewById(rootView, id);
      if (resourceName == null) {
        break missingId;
      }

      id = R.id.uploading_progress;
      ProgressBar uploadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadingProgress == null) {
        break missingId;
      }

      id = R.id.user;
      TextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      return new ChatImageIncomingBinding((ConstraintLayout) rootView, avatarContainer,
          avatarGuideline, chatImage, dateContainer, dateText, messageRoot, messageTimestamp,
          resourceName, uploadingProgress, user);
    }
    // The message carries the resource name in package:type/entry form, for example ending in
    // id/uploading_progress when the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
