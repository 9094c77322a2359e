/*
 * Binds the chat_ai_file_search_result layout to one holder object. The layout is a message row
 * with an avatar, a date header, a timestamp, a user label, a search term, an empty-state text and
 * a RecyclerView of files. inflate builds the view tree and defers to bind, which checks ten ids
 * in a fixed order and stops at the first one that is absent. It turns that id into a resource
 * name for the NullPointerException message. The messageRoot field is not looked up: bind uses the
 * root view itself, so messageRoot and rootView hold the same object.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ChatAiFileSearchResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Filled from R.id.avatar, not from an id named after the field.
   */
  @NonNull
  public final FrameLayout avatarContainer;

  /**
   * Filled from R.id.avatar_guidleine.
   */
  @NonNull
  public final Barrier avatarGuideline;

  @NonNull
  public final FrameLayout chatFilesHolder;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView emptyView;

  /**
   * Filled from R.id.files_list; this binding sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView filesList;

  /**
   * Same instance as rootView; see bind.
   */
  @NonNull
  public final ConstraintLayout messageRoot;

  @NonNull
  public final TextView messageTimestamp;

  @NonNull
  public final TextView searchTerm;

  @NonNull
  public final TextView user;

  public ChatAiFileSearchResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout avatarContainer, @NonNull Barrier avatarGuideline,
      @NonNull FrameLayout chatFilesHolder, @NonNull LinearLayout dateContainer,
      @NonNull TextView dateText, @NonNull TextView emptyView, @NonNull RecyclerView filesList,
      @NonNull ConstraintLayout messageRoot, @NonNull TextView messageTimestamp,
      @NonNull TextView searchTerm, @NonNull TextView user) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.avatarGuideline = avatarGuideline;
    this.chatFilesHolder = chatFilesHolder;
    this.dateContainer = dateContainer;
    this.dateText = dateText;
    this.emptyView = emptyView;
    this.filesList = filesList;
    this.messageRoot = messageRoot;
    this.messageTimestamp = messageTimestamp;
    this.searchTerm = searchTerm;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAiFileSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatAiFileSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the following addView does, so attachToParent true with a
    // null parent throws there.
    View root = inflater.inflate(R.layout.chat_ai_file_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAiFileSearchResultBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The lookup order below decides which id the error reports when several views are missing.
      // For example, with both avatar and user absent, only avatar is named.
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

      id = R.id.chat_files_holder;
      FrameLayout chatFilesHolder = ViewBindings.findChildViewById(rootView, id);
      if (chatFilesHolder == null) {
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

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.files_list;
      RecyclerView filesList = ViewBindings.findChildViewById(rootView, id);
      if (filesList == null) {
        break missingId;
      }

      // No lookup is made for the message root; the root view is cast and reused. A root that is
      // not a ConstraintLayout throws ClassCastException here, before any later id is checked.
      ConstraintLayout messageRoot = (ConstraintLayout) rootView;

      id = R.id.message_timestamp;
      TextView messageTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (messageTimestamp == null) {
        break missingId;
      }

      id = R.id.search_term;
      TextView searchTerm = ViewBindings.findChildViewById(rootView, id);
      if (searchTerm == null) {
        break missingId;
      }

      id = R.id.user;
      TextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      return new ChatAiFileSearchResultBinding((ConstraintLayout) rootView, avatarContainer,
          avatarGuideline, chatFilesHolder, dateContainer, dateText, emptyView, filesList,
          messageRoot, messageTimestamp, searchTerm, user);
    }
    // getResourceName yields a name in package:type/entry form, for example one ending in
    // id/files_list when the RecyclerView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
