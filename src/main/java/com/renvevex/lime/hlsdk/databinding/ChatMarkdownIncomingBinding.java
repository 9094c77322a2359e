/*
 * Binds the chat_markdown_incoming layout to a holder object. The layout is an incoming text
 * message row with an avatar, a date header, chat text, an upload progress bar, a timestamp and a
 * user label. inflate produces the view tree and hands it to bind, which checks eight child ids in
 * a fixed order and throws a NullPointerException naming the first one missing. Otherwise it
 * returns a holder whose rootView and messageRoot are the same ConstraintLayout.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ChatMarkdownIncomingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Taken from R.id.avatar.
   */
  @NonNull
  public final FrameLayout avatarContainer;

  @NonNull
  public final Barrier avatarGuideline;

  /**
   * A plain TextView; this class only locates it and applies no text or formatting.
   */
  @NonNull
  public final TextView chatText;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ConstraintLayout messageRoot;

  @NonNull
  public final TextView messageTimestamp;

  /**
   * Exposed as-is; nothing here changes its progress or visibility.
   */
  @NonNull
  public final ProgressBar uploadingProgress;

  @NonNull
  public final TextView user;

  public ChatMarkdownIncomingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout avatarContainer, @NonNull Barrier avatarGuideline,
      @NonNull TextView chatText, @NonNull LinearLayout dateContainer, @NonNull TextView dateText,
      @NonNull ConstraintLayout messageRoot, @NonNull TextView messageTimestamp,
      @NonNull ProgressBar uploadingProgress, @NonNull TextView user) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.avatarGuideline = avatarGuideline;
    this.chatText = chatText;
    this.dateContainer = dateContainer;
    this.dateText = dateText;
    this.messageRoot = messageRoot;
    this.messageTimestamp = messageTimestamp;
    this.uploadingProgress = uploadingProgress;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMarkdownIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMarkdownIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so layout params come from the parent. Attaching is left to the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chat_markdown_incoming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMarkdownIncomingBinding bind(@NonNull View rootView) {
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

      // If both chat_text and user are missing, the break happens here and only chat_text is
      // named, since the later lookups never run.
      id = R.id.chat_text;
      TextView chatText = ViewBindings.findChildViewById(rootView, id);
      if (chatText == null) {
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

      // The root doubles as the message root and no lookup is done; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout messageRoot = (ConstraintLayout) rootView;

      id = R.id.message_timestamp;
      TextView messageTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (messageTimestamp == null) {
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

      return new ChatMarkdownIncomingBinding((ConstraintLayout) rootView, avatarContainer,
          avatarGuideline, chatText, dateContainer, dateText, messageRoot, messageTimestamp,
          uploadingProgress, user);
    }
    // getResourceName turns the failing id into a package:type/entry string, for example one
    // ending in id/chat_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
