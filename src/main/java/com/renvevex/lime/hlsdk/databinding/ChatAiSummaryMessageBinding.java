/*
 * Binds the chat_ai_summary_message layout to a holder object. The layout is a message row with an
 * avatar, a date header, message text, a timestamp, a user label, a summary container and a
 * button. Both inflate overloads funnel into bind, which resolves nine child ids in sequence. It
 * either builds the holder from all of them or throws a NullPointerException carrying the name of
 * the first id it could not find. rootView and messageRoot end up as the same ConstraintLayout,
 * because the root is reused rather than looked up.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ChatAiSummaryMessageBinding implements ViewBinding {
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

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateText;

  /**
   * Only found and exposed here; this class sets no click listener on it.
   */
  @NonNull
  public final Button findQuickKnowledgeButton;

  @NonNull
  public final TextView message;

  @NonNull
  public final ConstraintLayout messageRoot;

  @NonNull
  public final TextView messageTimestamp;

  @NonNull
  public final LinearLayout summaryHolder;

  @NonNull
  public final TextView user;

  public ChatAiSummaryMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout avatarContainer, @NonNull Barrier avatarGuideline,
      @NonNull LinearLayout dateContainer, @NonNull TextView dateText,
      @NonNull Button findQuickKnowledgeButton, @NonNull TextView message,
      @NonNull ConstraintLayout messageRoot, @NonNull TextView messageTimestamp,
      @NonNull LinearLayout summaryHolder, @NonNull TextView user) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.avatarGuideline = avatarGuideline;
    this.dateContainer = dateContainer;
    this.dateText = dateText;
    this.findQuickKnowledgeButton = findQuickKnowledgeButton;
    this.message = message;
    this.messageRoot = messageRoot;
    this.messageTimestamp = messageTimestamp;
    this.summaryHolder = summaryHolder;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAiSummaryMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatAiSummaryMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false, so the parent only supplies layout
    // params. When the flag is true, the next line attaches the view, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.chat_ai_summary_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAiSummaryMessageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // With find_quick_knowledge_button and user both missing, the break happens at the button,
      // and the message names only that id.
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

      id = R.id.find_quick_knowledge_button;
      Button findQuickKnowledgeButton = ViewBindings.findChildViewById(rootView, id);
      if (findQuickKnowledgeButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Reuses the root rather than searching for it; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      ConstraintLayout messageRoot = (ConstraintLayout) rootView;

      id = R.id.message_timestamp;
      TextView messageTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (messageTimestamp == null) {
        break missingId;
      }

      id = R.id.summary_holder;
      LinearLayout summaryHolder = ViewBindings.findChildViewById(rootView, id);
      if (summaryHolder == null) {
        break missingId;
      }

      id = R.id.user;
      TextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      return new ChatAiSummaryMessageBinding((ConstraintLayout) rootView, avatarContainer,
          avatarGuideline, dateContainer, dateText, findQuickKnowledgeButton, message, messageRoot,
          messageTimestamp, summaryHolder, user);
    }
    // getResourceName returns a name in package:type/entry form, so a missing summary holder is
    // reported with a name ending in id/summary_holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
