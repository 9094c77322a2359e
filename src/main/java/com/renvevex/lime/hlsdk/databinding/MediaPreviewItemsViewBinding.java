/*
 * Binds the media_preview_items_view layout: a ConstraintLayout root with close, next and previous
 * ImageView buttons and a ViewPager2 for the preview pages. The inflate overloads produce the tree
 * and call bind. bind looks up button_close, button_next, button_previous and media_preview_pager
 * in that order and returns a holder only when all four exist. The first missing id ends the
 * search and is reported in a NullPointerException, so children later in the order are not
 * checked.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.renvevex.lime.hlsdk.R;

public final class MediaPreviewItemsViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final ImageView buttonNext;

  @NonNull
  public final ImageView buttonPrevious;

  @NonNull
  public final ViewPager2 mediaPreviewPager;

  public MediaPreviewItemsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull ImageView buttonNext,
      @NonNull ImageView buttonPrevious, @NonNull ViewPager2 mediaPreviewPager) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonNext = buttonNext;
    this.buttonPrevious = buttonPrevious;
    this.mediaPreviewPager = mediaPreviewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPreviewItemsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaPreviewItemsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.media_preview_items_view, parent, false);
    // Attaching here rather than in the inflate call above keeps the returned root as the inflated
    // view itself. With attach set to true, the inflater would return the parent instead, and bind
    // would search and cast the wrong tree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPreviewItemsViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_next;
      ImageView buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_previous;
      ImageView buttonPrevious = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrevious == null) {
        break missingId;
      }

      id = R.id.media_preview_pager;
      ViewPager2 mediaPreviewPager = ViewBindings.findChildViewById(rootView, id);
      if (mediaPreviewPager == null) {
        break missingId;
      }

      // The holder is built only after all four lookups pass. The root must also be a
      // ConstraintLayout for this cast to succeed.
      return new MediaPreviewItemsViewBinding((ConstraintLayout) rootView, buttonClose, buttonNext,
          buttonPrevious, mediaPreviewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
