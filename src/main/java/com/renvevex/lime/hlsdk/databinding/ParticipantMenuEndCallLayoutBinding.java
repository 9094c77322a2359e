/*
 * View binding for participant_menu_end_call_layout, exposing its ConstraintLayout root and seven
 * children. These are the end call for all and leave buttons, a hang-up warning text, header and
 * titles rows, the participant title and a RecyclerView. bind looks each child up by ID and throws
 * with the resource name of the first one missing. The inflate overloads inflate the layout and
 * hand its root to bind.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ParticipantMenuEndCallLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button endCallForAllButton;

  /**
   * Here field names differ from layout IDs: headerLayout comes from R.id.linearLayout2 and
   * endCallForAllButton from R.id.end_call_for_all.
   */
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView hangupWarning;

  @NonNull
  public final Button leaveCallButton;

  @NonNull
  public final TextView participantTitle;

  @NonNull
  public final RecyclerView participantRecycler;

  @NonNull
  public final LinearLayout titlesLayout;

  /**
   * The argument order differs from the field declaration order: hangupWarning and leaveCallButton
   * come before headerLayout. Direct callers must follow this signature.
   */
  public ParticipantMenuEndCallLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button endCallForAllButton, @NonNull TextView hangupWarning,
      @NonNull Button leaveCallButton, @NonNull LinearLayout headerLayout,
      @NonNull TextView participantTitle, @NonNull RecyclerView participantRecycler,
      @NonNull LinearLayout titlesLayout) {
    this.rootView = rootView;
    this.endCallForAllButton = endCallForAllButton;
    this.hangupWarning = hangupWarning;
    this.leaveCallButton = leaveCallButton;
    this.headerLayout = headerLayout;
    this.participantTitle = participantTitle;
    this.participantRecycler = participantRecycler;
    this.titlesLayout = titlesLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantMenuEndCallLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantMenuEndCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false lets the parent supply layout params. The explicit addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.participant_menu_end_call_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantMenuEndCallLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID in id before searching, so breaking out of this labeled block
    // leaves id set to the missing child.
    missingId: {
      id = R.id.end_call_for_all;
      Button endCallForAllButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallForAllButton == null) {
        break missingId;
      }

      id = R.id.hangup_warning;
      TextView hangupWarning = ViewBindings.findChildViewById(rootView, id);
      if (hangupWarning == null) {
        break missingId;
      }

      id = R.id.leave_call;
      Button leaveCallButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveCallButton == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.participant_title;
      TextView participantTitle = ViewBindings.findChildViewById(rootView, id);
      if (participantTitle == null) {
        break missingId;
      }

      // The same recycler_participant_menu ID is bound in ParticipantMenuLayoutBinding, so both
      // layouts hold a RecyclerView under it.
      id = R.id.recycler_participant_menu;
      RecyclerView participantRecycler = ViewBindings.findChildViewById(rootView, id);
      if (participantRecycler == null) {
        break missingId;
      }

      id = R.id.titles_layout;
      LinearLayout titlesLayout = ViewBindings.findChildViewById(rootView, id);
      if (titlesLayout == null) {
        break missingId;
      }

      // All seven lookups succeeded. A root that is not a ConstraintLayout makes this cast throw
      // ClassCastException.
      return new ParticipantMenuEndCallLayoutBinding((ConstraintLayout) rootView, endCallForAllButton,
          hangupWarning, leaveCallButton, headerLayout, participantTitle, participantRecycler,
          titlesLayout);
    }
    // Only the first absent view in lookup order is named. For example, end_call_for_all is
    // reported even if leave_call is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
