/*
 * Binds the chat_ai_file_search_item_more layout, whose one required child is the remaining_items
 * text view, to a holder object. Both inflate overloads end in bind, which looks that child up
 * under the root and throws a NullPointerException naming the id if it is absent. getRoot returns
 * the same ConstraintLayout that was passed to the constructor.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ChatAiFileSearchItemMoreBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView remainingItems;

  public ChatAiFileSearchItemMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView remainingItems) {
    this.rootView = rootView;
    this.remainingItems = remainingItems;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAiFileSearchItemMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatAiFileSearchItemMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached, so the parent only supplies layout params. Attaching
    // happens on the next line, and that line needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.chat_ai_file_search_item_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAiFileSearchItemMoreBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.remaining_items;
      TextView remainingItems = ViewBindings.findChildViewById(rootView, id);
      if (remainingItems == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ChatAiFileSearchItemMoreBinding((ConstraintLayout) rootView, remainingItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
