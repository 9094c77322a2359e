/*
 * Wraps the attachment_chat_item layout, a LinearLayout root holding two AppCompatImageViews and a
 * file name text, in an object of final references. inflate creates the layout and passes its root
 * to bind. bind looks up the three children in order and either returns the binding or throws
 * naming the first id it could not find.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class AttachmentChatItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView attachItemImage;

  /**
   * Typed as AppCompatImageView, not a button, so click handling depends on whatever listener a
   * caller sets on it.
   */
  @NonNull
  public final AppCompatImageView attachItemRemoveBtn;

  @NonNull
  public final TextView fileName;

  /**
   * Stores the four references as given; bind's call supplies them in this same order.
   */
  public AttachmentChatItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView attachItemImage,
      @NonNull AppCompatImageView attachItemRemoveBtn, @NonNull TextView fileName) {
    this.rootView = rootView;
    this.attachItemImage = attachItemImage;
    this.attachItemRemoveBtn = attachItemRemoveBtn;
    this.fileName = fileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the item with no parent, so the root carries no layout params from a container until
   * something adds it.
   */
  @NonNull
  public static AttachmentChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching gives the root layout params that fit that parent;
    // attaching follows only if requested.
    View root = inflater.inflate(R.layout.attachment_chat_item, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentChatItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A break from any lookup skips the return and reaches the throw with id still naming the
    // missing view.
    missingId: {
      id = R.id.attach_item_image;
      AppCompatImageView attachItemImage = ViewBindings.findChildViewById(rootView, id);
      if (attachItemImage == null) {
        break missingId;
      }

      id = R.id.attach_item_remove_btn;
      AppCompatImageView attachItemRemoveBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachItemRemoveBtn == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children are found, so a missing
      // child is reported ahead of a wrong root type.
      return new AttachmentChatItemBinding((LinearLayout) rootView, attachItemImage,
          attachItemRemoveBtn, fileName);
    }
    // The message carries the resource's full name, such as the file_name entry, rather than its
    // integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
