/*
 * Binds the chat_ai_file_search_item_image layout, a ConstraintLayout root, to its one ImageView.
 * inflate creates the layout and passes the root to bind, which returns the binding or throws
 * naming the missing id.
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

import com.renvevex.lime.hlsdk.R;

public final class ChatAiFileSearchItemImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView fileImage;

  /**
   * Stores the root and the image as passed, with no checks.
   */
  public ChatAiFileSearchItemImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView fileImage) {
    this.rootView = rootView;
    this.fileImage = fileImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAiFileSearchItemImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only for building layout params; whether the view is attached is
   * decided by the flag below.
   */
  @NonNull
  public static ChatAiFileSearchItemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_ai_file_search_item_image, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAiFileSearchItemImageBinding bind(@NonNull View rootView) {
    // The only lookup; with a single child there is no labeled block, and the failure is handled
    // inline.
    int id = R.id.file_image;
    ImageView fileImage = ViewBindings.findChildViewById(rootView, id);
    if (fileImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Casting after the lookup means a missing file_image is reported before a wrong root type.
    return new ChatAiFileSearchItemImageBinding((ConstraintLayout) rootView, fileImage);
  }
}
