/*
 * Binds the chat screen layout to one object of typed view references: the message list, footer
 * input, attach menu, toolbars and full-screen viewers for images, PDFs and video. Either inflate
 * overload creates the tree from the chat box layout and hands its root to bind. bind can also be
 * used on a view tree that was built elsewhere. bind looks up twenty-two child ids in a fixed
 * order and builds the binding only when every one is found, so callers never receive a partly
 * filled binding.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.ortiz.touchview.TouchImageView;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItemsView;

public final class ChatBoxLayoutBinding implements ViewBinding {
  /**
   * The root is the same view that getRoot returns and that bind received; it is cast, not looked
   * up by id.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView addPictureLabel;

  @NonNull
  public final LinearLayout attachLayoutMenu;

  @NonNull
  public final LinearLayout btnAddDocument;

  @NonNull
  public final LinearLayout btnAddPicture;

  @NonNull
  public final AppCompatImageView btnSendMessage;

  @NonNull
  public final LinearLayout btnTakePicture;

  @NonNull
  public final AppCompatImageView btnUploadFile;

  @NonNull
  public final LinearLayout chatFooter;

  /**
   * chatList and previewAttachRecyclerView are separate RecyclerViews with different ids, so an
   * adapter or layout manager set on one does not apply to the other.
   */
  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final AppBarLayout chatToolbar;

  @NonNull
  public final MediaPreviewItemsView fileSearchMediaPreview;

  @NonNull
  public final ConstraintLayout fullScreenContainer;

  @NonNull
  public final TouchImageView fullScreenImage;

  @NonNull
  public final PDFView fullScreenPdf;

  @NonNull
  public final ProgressBar fullScreenProgress;

  @NonNull
  public final StyledPlayerView fullScreenVideo;

  @NonNull
  public final AppCompatImageView imgAddDocument;

  @NonNull
  public final AppCompatImageView imgAddPhoto;

  @NonNull
  public final AppCompatImageView imgTakePicture;

  @NonNull
  public final RecyclerView previewAttachRecyclerView;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final EditText txtMessage;

  /**
   * Only stores views that are already resolved; it does no lookup or null check, so code that
   * builds a binding directly must supply the matching views itself.
   */
  public ChatBoxLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addPictureLabel,
      @NonNull LinearLayout attachLayoutMenu, @NonNull LinearLayout btnAddDocument,
      @NonNull LinearLayout btnAddPicture, @NonNull AppCompatImageView btnSendMessage,
      @NonNull LinearLayout btnTakePicture, @NonNull AppCompatImageView btnUploadFile,
      @NonNull LinearLayout chatFooter, @NonNull RecyclerView chatList,
      @NonNull AppBarLayout chatToolbar, @NonNull MediaPreviewItemsView fileSearchMediaPreview,
      @NonNull ConstraintLayout fullScreenContainer, @NonNull TouchImageView fullScreenImage,
      @NonNull PDFView fullScreenPdf, @NonNull ProgressBar fullScreenProgress,
      @NonNull StyledPlayerView fullScreenVideo, @NonNull AppCompatImageView imgAddDocument,
      @NonNull AppCompatImageView imgAddPhoto, @NonNull AppCompatImageView imgTakePicture,
      @NonNull RecyclerView previewAttachRecyclerView, @NonNull MaterialToolbar topAppBar,
      @NonNull EditText txtMessage) {
    this.rootView = rootView;
    this.addPictureLabel = addPictureLabel;
    this.attachLayoutMenu = attachLayoutMenu;
    this.btnAddDocument = btnAddDocument;
    this.btnAddPicture = btnAddPicture;
    this.btnSendMessage = btnSendMessage;
    this.btnTakePicture = btnTakePicture;
    this.btnUploadFile = btnUploadFile;
    this.chatFooter = chatFooter;
    this.chatList = chatList;
    this.chatToolbar = chatToolbar;
    this.fileSearchMediaPreview = fileSearchMediaPreview;
    this.fullScreenContainer = fullScreenContainer;
    this.fullScreenImage = fullScreenImage;
    this.fullScreenPdf = fullScreenPdf;
    this.fullScreenProgress = fullScreenProgress;
    this.fullScreenVideo = fullScreenVideo;
    this.imgAddDocument = imgAddDocument;
    this.imgAddPhoto = imgAddPhoto;
    this.imgTakePicture = imgTakePicture;
    this.previewAttachRecyclerView = previewAttachRecyclerView;
    this.topAppBar = topAppBar;
    this.txtMessage = txtMessage;
  }

  /**
   * Narrows ViewBinding's View return type to the ConstraintLayout root, so callers can use it
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBoxLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBoxLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root's layout params for
    // that parent without adding it; the addView below does the attaching once, and only when
    // asked.
    View root = inflater.inflate(R.layout.fragment_chat_box_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here, so attaching
      // requires a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBoxLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this fixed order and the first null stops the search. If both chat_list and
      // txt_message are missing, the error names chat_list, because it is checked ninth and
      // txt_message last.
      id = R.id.add_picture_label;
      // findChildViewById is generic, so the view found for an id is cast to the declared type on
      // assignment; a layout that gives this id to a different view class throws
      // ClassCastException instead of the missing-view error.
      TextView addPictureLabel = ViewBindings.findChildViewById(rootView, id);
      if (addPictureLabel == null) {
        break missingId;
      }

      id = R.id.attach_layout_menu;
      LinearLayout attachLayoutMenu = ViewBindings.findChildViewById(rootView, id);
      if (attachLayoutMenu == null) {
        break missingId;
      }

      id = R.id.btn_add_document;
      LinearLayout btnAddDocument = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDocument == null) {
        break missingId;
      }

      id = R.id.btn_add_picture;
      LinearLayout btnAddPicture = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPicture == null) {
        break missingId;
      }

      id = R.id.btn_send_message;
      AppCompatImageView btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.btn_take_picture;
      LinearLayout btnTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePicture == null) {
        break missingId;
      }

      id = R.id.btn_upload_file;
      AppCompatImageView btnUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadFile == null) {
        break missingId;
      }

      id = R.id.chat_footer;
      LinearLayout chatFooter = ViewBindings.findChildViewById(rootView, id);
      if (chatFooter == null) {
        break missingId;
      }

      id = R.id.chat_list;
      RecyclerView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.chat_toolbar;
      AppBarLayout chatToolbar = ViewBindings.findChildViewById(rootView, id);
      if (chatToolbar == null) {
        break missingId;
      }

      // Library and SDK views such as this preview view, the zoomable image, the PDF view and the
      // player view are found the same way as platform widgets, by id under the root.
      id = R.id.file_search_media_preview;
      MediaPreviewItemsView fileSearchMediaPreview = ViewBindings.findChildViewById(rootView, id);
      if (fileSearchMediaPreview == null) {
        break missingId;
      }

      id = R.id.full_screen_container;
      ConstraintLayout fullScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenContainer == null) {
        break missingId;
      }

      id = R.id.full_screen_image;
      TouchImageView fullScreenImage = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenImage == null) {
        break missingId;
      }

      id = R.id.full_screen_pdf;
      PDFView fullScreenPdf = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenPdf == null) {
        break missingId;
      }

      id = R.id.full_screen_progress;
      ProgressBar fullScreenProgress = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenProgress == null) {
        break missingId;
      }

      id = R.id.full_screen_video;
      StyledPlayerView fullScreenVideo = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenVideo == null) {
        break missingId;
      }

      id = R.id.img_add_document;
      AppCompatImageView imgAddDocument = ViewBindings.findChildViewById(rootView, id);
      if (imgAddDocument == null) {
        break missingId;
      }

      id = R.id.img_add_photo;
      AppCompatImageView imgAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgAddPhoto == null) {
        break missingId;
      }

      id = R.id.img_take_picture;
      AppCompatImageView imgTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (imgTakePicture == null) {
        break missingId;
      }

      id = R.id.preview_attach_recycler_view;
      RecyclerView previewAttachRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (previewAttachRecyclerView == null) {
        break missingId;
      }

      // Unlike the other ids this one is written in camel case, so the layout must declare exactly
      // topAppBar for the lookup to find it.
      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.txt_message;
      EditText txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned views; the root cast requires the
      // layout's top element to be a ConstraintLayout, otherwise it throws ClassCastException.
      return new ChatBoxLayoutBinding((ConstraintLayout) rootView, addPictureLabel,
          attachLayoutMenu, btnAddDocument, btnAddPicture, btnSendMessage, btnTakePicture,
          btnUploadFile, chatFooter, chatList, chatToolbar, fileSearchMediaPreview,
          fullScreenContainer, fullScreenImage, fullScreenPdf, fullScreenProgress, fullScreenVideo,
          imgAddDocument, imgAddPhoto, imgTakePicture, previewAttachRecyclerView, topAppBar,
          txtMessage);
    }
    // getResourceName turns the numeric value left in id into its package:type/entry name, so the
    // message names the exact layout id that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
