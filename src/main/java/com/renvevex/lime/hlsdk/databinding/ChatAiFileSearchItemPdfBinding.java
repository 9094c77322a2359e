/*
 * Binds the chat_ai_file_search_item_pdf layout to a holder that exposes an image view and a text
 * view alongside its ConstraintLayout root. The inflate overloads inflate the layout and pass it
 * to bind. bind looks up file_image and then file_name under the root, and returns a holder only
 * if both exist. Otherwise it throws with the first id it did not find.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class ChatAiFileSearchItemPdfBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView fileImage;

  @NonNull
  public final TextView fileName;

  public ChatAiFileSearchItemPdfBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView fileImage, @NonNull TextView fileName) {
    this.rootView = rootView;
    this.fileImage = fileImage;
    this.fileName = fileName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAiFileSearchItemPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatAiFileSearchItemPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps the parent's layout params without
    // attaching the view twice. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.chat_ai_file_search_item_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAiFileSearchItemPdfBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.file_image;
      ImageView fileImage = ViewBindings.findChildViewById(rootView, id);
      if (fileImage == null) {
        break missingId;
      }

      // If file_image was already missing, this lookup never runs, so the error names file_image
      // even when both views are absent.
      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      return new ChatAiFileSearchItemPdfBinding((ConstraintLayout) rootView, fileImage, fileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
