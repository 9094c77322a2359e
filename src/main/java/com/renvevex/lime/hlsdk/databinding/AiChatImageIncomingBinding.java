/*
 * Binds the views of the ai_chat_image_incoming layout (an image, a button, a progress bar, an
 * avatar frame, a barrier, and date, timestamp, name and user texts) into one object of final
 * references. inflate builds the layout and passes its root to bind, and bind can also be called
 * on a root obtained elsewhere. bind looks up eleven children by id in a fixed order and throws on
 * the first one missing. The incomingMessage field is not looked up at all; it is the root view
 * itself.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Holds thirteen final references, two of which point at the same root object.
 */
public final class AiChatImageIncomingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button analizeImageButton;

  @NonNull
  public final FrameLayout avatar;

  /**
   * Found under the id avatar_guidleine, which is spelled differently from this field, so any
   * layout change has to keep that exact id spelling.
   */
  @NonNull
  public final Barrier avatarGuideline;

  @NonNull
  public final AppCompatImageView chatImage;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageButton iconMore;

  /**
   * Same object as rootView; both names refer to the layout's top-level ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout incomingMessage;

  @NonNull
  public final TextView messageTimestamp;

  @NonNull
  public final TextView resourceName;

  @NonNull
  public final ProgressBar uploadingProgress;

  @NonNull
  public final TextView user;

  /**
   * Arguments are stored in the order given; bind must pass them in exactly this order, and views
   * of the same type could be swapped without any compile error.
   */
  public AiChatImageIncomingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button analizeImageButton, @NonNull FrameLayout avatar,
      @NonNull Barrier avatarGuideline, @NonNull AppCompatImageView chatImage,
      @NonNull LinearLayout dateContainer, @NonNull TextView dateText,
      @NonNull ImageButton iconMore, @NonNull ConstraintLayout incomingMessage,
      @NonNull TextView messageTimestamp, @NonNull TextView resourceName,
      @NonNull ProgressBar uploadingProgress, @NonNull TextView user) {
    this.rootView = rootView;
    this.analizeImageButton = analizeImageButton;
    this.avatar = avatar;
    this.avatarGuideline = avatarGuideline;
    this.chatImage = chatImage;
    this.dateContainer = dateContainer;
    this.dateText = dateText;
    this.iconMore = iconMore;
    this.incomingMessage = incomingMessage;
    this.messageTimestamp = messageTimestamp;
    this.resourceName = resourceName;
    this.uploadingProgress = uploadingProgress;
    this.user = user;
  }

  /**
   * Returns rootView, which is also the object held in incomingMessage.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes get no matching layout params and
   * the view is left unattached.
   */
  @NonNull
  public static AiChatImageIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiChatImageIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for building layout params; attaching is done
    // separately so it happens only on request.
    View root = inflater.inflate(R.layout.ai_chat_image_incoming, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiChatImageIncomingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Every break jumps past the return to the throw below, carrying the id of the first view that
    // was not found.
    missingId: {
      // The order of these lookups decides which id is reported when several are absent: with both
      // date_text and user missing, date_text is named.
      id = R.id.analize_image_button;
      Button analizeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (analizeImageButton == null) {
        break missingId;
      }

      id = R.id.avatar;
      FrameLayout avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_guidleine;
      Barrier avatarGuideline = ViewBindings.findChildViewById(rootView, id);
      if (avatarGuideline == null) {
        break missingId;
      }

      id = R.id.chat_image;
      AppCompatImageView chatImage = ViewBindings.findChildViewById(rootView, id);
      if (chatImage == null) {
        break missingId;
      }

      id = R.id.date_container;
      LinearLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateContainer == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.icon_more;
      ImageButton iconMore = ViewBindings.findChildViewById(rootView, id);
      if (iconMore == null) {
        break missingId;
      }

      // No lookup happens here, so this step cannot break out, and id still holds icon_more. The
      // cast runs now, so a root that is not a ConstraintLayout throws ClassCastException before
      // message_timestamp, resource_name, uploading_progress and user are checked.
      ConstraintLayout incomingMessage = (ConstraintLayout) rootView;

      id = R.id.message_timestamp;
      TextView messageTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (messageTimestamp == null) {
        break missingId;
      }

      id = R.id.resource_name;
      TextView resourceName = ViewBindings.findChildViewById(rootView, id);
      if (resourceName == null) {
        break missingId;
      }

      id = R.id.uploading_progress;
      ProgressBar uploadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadingProgress == null) {
        break missingId;
      }

      id = R.id.user;
      TextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // rootView is cast again and passed twice, once as the root and once as incomingMessage.
      return new AiChatImageIncomingBinding((ConstraintLayout) rootView, analizeImageButton, avatar,
          avatarGuideline, chatImage, dateContainer, dateText, iconMore, incomingMessage,
          messageTimestamp, resourceName, uploadingProgress, user);
    }
    // Reached only by a break; id is the last value assigned before it, which is the view that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
