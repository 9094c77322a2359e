/*
 * Binds the in_call_stats layout, a FrameLayout root holding a ListView found by the id
 * stats_list_view and exposed as statsList. Both inflate overloads route into bind, which either
 * returns the holder or throws NullPointerException naming stats_list_view when that child is
 * missing.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class InCallStatsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ListView statsList;

  public InCallStatsBinding(@NonNull FrameLayout rootView, @NonNull ListView statsList) {
    this.rootView = rootView;
    this.statsList = statsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InCallStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InCallStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.in_call_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InCallStatsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.stats_list_view;
      ListView statsList = ViewBindings.findChildViewById(rootView, id);
      if (statsList == null) {
        break missingId;
      }

      // The root is cast rather than searched for. bind accepts any view, but only a FrameLayout
      // root passes this cast, and a missing ListView is reported before the cast is reached.
      return new InCallStatsBinding((FrameLayout) rootView, statsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
