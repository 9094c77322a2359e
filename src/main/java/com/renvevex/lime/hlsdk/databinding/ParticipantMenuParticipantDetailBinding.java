/*
 * View binding for participant_menu_participant_detail, holding its ConstraintLayout root and nine
 * children. These are the mute and remove buttons, the mute and co-host status containers, an
 * avatar frame, a co-host status MaterialSwitch, a participant data row, an AppBarLayout and a
 * MaterialToolbar. Both inflate overloads inflate the layout and hand its root to bind. bind looks
 * up every child by ID and throws NullPointerException naming the first one missing.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.renvevex.lime.hlsdk.R;

public final class ParticipantMenuParticipantDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The two buttons are bound from R.id.button_mute and R.id.button_remove, so the field names
   * reverse the ID word order.
   */
  @NonNull
  public final Button muteButton;

  @NonNull
  public final Button removeButton;

  @NonNull
  public final LinearLayout cohostStatusContainer;

  @NonNull
  public final LinearLayout muteContainer;

  /**
   * This field is typed FrameLayout, so the view under participant_avatar must be a FrameLayout or
   * a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout participantAvatar;

  @NonNull
  public final MaterialSwitch participantCohostStatus;

  @NonNull
  public final LinearLayout participantDataContent;

  /**
   * ParticipantMenuLayoutBinding uses the same participant_toolbar and topAppBar IDs, with the
   * same view types there.
   */
  @NonNull
  public final AppBarLayout participantToolbar;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Assigns each argument without any check. bind is what verifies the views exist before calling
   * this.
   */
  public ParticipantMenuParticipantDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button muteButton, @NonNull Button removeButton,
      @NonNull LinearLayout cohostStatusContainer, @NonNull LinearLayout muteContainer,
      @NonNull FrameLayout participantAvatar, @NonNull MaterialSwitch participantCohostStatus,
      @NonNull LinearLayout participantDataContent, @NonNull AppBarLayout participantToolbar,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.muteButton = muteButton;
    this.removeButton = removeButton;
    this.cohostStatusContainer = cohostStatusContainer;
    this.muteContainer = muteContainer;
    this.participantAvatar = participantAvatar;
    this.participantCohostStatus = participantCohostStatus;
    this.participantDataContent = participantDataContent;
    this.participantToolbar = participantToolbar;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantMenuParticipantDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantMenuParticipantDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false gives the root the parent's layout params without adding it. The addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.participant_menu_participant_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantMenuParticipantDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break out of this labeled block leaves it naming the
    // child that was not found.
    missingId: {
      id = R.id.button_mute;
      Button muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.button_remove;
      Button removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.cohost_status_container;
      LinearLayout cohostStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (cohostStatusContainer == null) {
        break missingId;
      }

      id = R.id.mute_container;
      LinearLayout muteContainer = ViewBindings.findChildViewById(rootView, id);
      if (muteContainer == null) {
        break missingId;
      }

      id = R.id.participant_avatar;
      FrameLayout participantAvatar = ViewBindings.findChildViewById(rootView, id);
      if (participantAvatar == null) {
        break missingId;
      }

      id = R.id.participant_cohost_status;
      MaterialSwitch participantCohostStatus = ViewBindings.findChildViewById(rootView, id);
      if (participantCohostStatus == null) {
        break missingId;
      }

      id = R.id.participant_data_content;
      LinearLayout participantDataContent = ViewBindings.findChildViewById(rootView, id);
      if (participantDataContent == null) {
        break missingId;
      }

      id = R.id.participant_toolbar;
      AppBarLayout participantToolbar = ViewBindings.findChildViewById(rootView, id);
      if (participantToolbar == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // All nine children were found. The root cast throws ClassCastException if the layout root
      // is not a ConstraintLayout.
      return new ParticipantMenuParticipantDetailBinding((ConstraintLayout) rootView, muteButton,
          removeButton, cohostStatusContainer, muteContainer, participantAvatar,
          participantCohostStatus, participantDataContent, participantToolbar, topAppBar);
    }
    // Lookups go in the fixed order above. For example, when button_mute and topAppBar are both
    // absent, only button_mute is named, as a full resource name of the form
    // package:id/button_mute.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
