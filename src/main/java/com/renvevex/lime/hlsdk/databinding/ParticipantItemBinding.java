package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Binds participant_item, one row of the participant lists: avatar, name, mic and co-host icons, selection indicator.
 */
public final class ParticipantItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout avatar;

  @NonNull
  public final ImageView coHostIcon;

  @NonNull
  public final ImageView micIcon;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout participantContainer;

  @NonNull
  public final TextView participantName;

  @NonNull
  public final ImageView selectionIndicator;

  public ParticipantItemBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout avatar, @NonNull ImageView coHostIcon, @NonNull ImageView micIcon, @NonNull TextView nameText, @NonNull LinearLayout participantContainer, @NonNull TextView participantName, @NonNull ImageView selectionIndicator) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.coHostIcon = coHostIcon;
    this.micIcon = micIcon;
    this.nameText = nameText;
    this.participantContainer = participantContainer;
    this.participantName = participantName;
    this.selectionIndicator = selectionIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.participant_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar;
      FrameLayout avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.co_host_icon;
      ImageView coHostIcon = ViewBindings.findChildViewById(rootView, id);
      if (coHostIcon == null) {
        break missingId;
      }

      id = R.id.mic_icon;
      ImageView micIcon = ViewBindings.findChildViewById(rootView, id);
      if (micIcon == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.participant_container;
      LinearLayout participantContainer = ViewBindings.findChildViewById(rootView, id);
      if (participantContainer == null) {
        break missingId;
      }

      id = R.id.participant_name;
      TextView participantName = ViewBindings.findChildViewById(rootView, id);
      if (participantName == null) {
        break missingId;
      }

      id = R.id.selection_indicator;
      ImageView selectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectionIndicator == null) {
        break missingId;
      }

      return new ParticipantItemBinding((ConstraintLayout) rootView, avatar, coHostIcon, micIcon, nameText, participantContainer, participantName, selectionIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
