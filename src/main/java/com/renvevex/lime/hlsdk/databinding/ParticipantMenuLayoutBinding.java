/*
 * View binding for participant_menu_layout, with a CoordinatorLayout root, an AppBarLayout, a
 * RecyclerView and a MaterialToolbar. bind resolves the three children by ID in that order and
 * throws NullPointerException naming the first missing ID. The inflate overloads inflate the
 * layout and pass its root to bind.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.renvevex.lime.hlsdk.R;

public final class ParticipantMenuLayoutBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * This is looked up under R.id.participant_toolbar. The MaterialToolbar itself is the separate
   * topAppBar field.
   */
  @NonNull
  public final AppBarLayout participantAppBar;

  @NonNull
  public final RecyclerView participantRecycler;

  @NonNull
  public final MaterialToolbar topAppBar;

  public ParticipantMenuLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout participantAppBar, @NonNull RecyclerView participantRecycler,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.participantAppBar = participantAppBar;
    this.participantRecycler = participantRecycler;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false plus an explicit addView lets the parent supply layout params while
    // attaching only on request. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.participant_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantMenuLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the code after this labeled block report whichever child
    // was missing.
    missingId: {
      id = R.id.participant_toolbar;
      AppBarLayout participantAppBar = ViewBindings.findChildViewById(rootView, id);
      if (participantAppBar == null) {
        break missingId;
      }

      id = R.id.recycler_participant_menu;
      RecyclerView participantRecycler = ViewBindings.findChildViewById(rootView, id);
      if (participantRecycler == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout's root is a CoordinatorLayout.
      return new ParticipantMenuLayoutBinding((CoordinatorLayout) rootView, participantAppBar,
          participantRecycler, topAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
