package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

/**
 * Binds share_dialog: the share options, the current state label and the live video feed list.
 */
public final class ShareDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout faceToFaceOption;

  @NonNull
  public final LinearLayout knowledgeOption;

  @NonNull
  public final TextView liveVideoMessage;

  @NonNull
  public final LinearLayout pdfDocumentOption;

  @NonNull
  public final LinearLayout photoFromLibraryOption;

  @NonNull
  public final LinearLayout screenOption;

  @NonNull
  public final TextView shareMenuCurrentStateLabel;

  @NonNull
  public final LinearLayout takeAPhotoOption;

  @NonNull
  public final RecyclerView videoFeedList;

  @NonNull
  public final LinearLayout whiteboardOption;

  public ShareDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout faceToFaceOption, @NonNull LinearLayout knowledgeOption, @NonNull TextView liveVideoMessage, @NonNull LinearLayout pdfDocumentOption, @NonNull LinearLayout photoFromLibraryOption, @NonNull LinearLayout screenOption, @NonNull TextView shareMenuCurrentStateLabel, @NonNull LinearLayout takeAPhotoOption, @NonNull RecyclerView videoFeedList, @NonNull LinearLayout whiteboardOption) {
    this.rootView = rootView;
    this.faceToFaceOption = faceToFaceOption;
    this.knowledgeOption = knowledgeOption;
    this.liveVideoMessage = liveVideoMessage;
    this.pdfDocumentOption = pdfDocumentOption;
    this.photoFromLibraryOption = photoFromLibraryOption;
    this.screenOption = screenOption;
    this.shareMenuCurrentStateLabel = shareMenuCurrentStateLabel;
    this.takeAPhotoOption = takeAPhotoOption;
    this.videoFeedList = videoFeedList;
    this.whiteboardOption = whiteboardOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.share_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.face_to_face_option;
      LinearLayout faceToFaceOption = ViewBindings.findChildViewById(rootView, id);
      if (faceToFaceOption == null) {
        break missingId;
      }

      id = R.id.knowledge_option;
      LinearLayout knowledgeOption = ViewBindings.findChildViewById(rootView, id);
      if (knowledgeOption == null) {
        break missingId;
      }

      id = R.id.live_video_message;
      TextView liveVideoMessage = ViewBindings.findChildViewById(rootView, id);
      if (liveVideoMessage == null) {
        break missingId;
      }

      id = R.id.pdf_document_option;
      LinearLayout pdfDocumentOption = ViewBindings.findChildViewById(rootView, id);
      if (pdfDocumentOption == null) {
        break missingId;
      }

      id = R.id.photo_from_library_option;
      LinearLayout photoFromLibraryOption = ViewBindings.findChildViewById(rootView, id);
      if (photoFromLibraryOption == null) {
        break missingId;
      }

      id = R.id.screen_option;
      LinearLayout screenOption = ViewBindings.findChildViewById(rootView, id);
      if (screenOption == null) {
        break missingId;
      }

      id = R.id.share_menu_current_state_label;
      TextView shareMenuCurrentStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (shareMenuCurrentStateLabel == null) {
        break missingId;
      }

      id = R.id.take_a_photo_option;
      LinearLayout takeAPhotoOption = ViewBindings.findChildViewById(rootView, id);
      if (takeAPhotoOption == null) {
        break missingId;
      }

      id = R.id.video_feed_list;
      RecyclerView videoFeedList = ViewBindings.findChildViewById(rootView, id);
      if (videoFeedList == null) {
        break missingId;
      }

      id = R.id.whiteboard_option;
      LinearLayout whiteboardOption = ViewBindings.findChildViewById(rootView, id);
      if (whiteboardOption == null) {
        break missingId;
      }

      return new ShareDialogBinding((LinearLayout) rootView, faceToFaceOption, knowledgeOption, liveVideoMessage, pdfDocumentOption, photoFromLibraryOption, screenOption, shareMenuCurrentStateLabel, takeAPhotoOption, videoFeedList, whiteboardOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
