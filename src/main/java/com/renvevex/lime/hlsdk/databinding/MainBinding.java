package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.views.qko.QkoContainer;

/**
 * Binds main, the call screen included in in_call: action bar buttons, on-screen buttons, captions, notifications and the touch target.
 */
public final class MainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton barButtonAnnotationErase;

  @NonNull
  public final ImageButton barButtonAnnotationUndo;

  @NonNull
  public final ImageButton barButtonChat;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RecyclerView captionsList;

  @NonNull
  public final View initialFocusView;

  @NonNull
  public final LinearLayout notificationLayout;

  @NonNull
  public final ImageButton onScreenButtonCameraSwap;

  @NonNull
  public final ImageButton onScreenButtonFreeze;

  @NonNull
  public final ImageButton onScreenButtonScreenCapture;

  @NonNull
  public final Button onScreenButtonZoomControl;

  @NonNull
  public final ImageButton onScreenButtonZoomControlIn;

  @NonNull
  public final ImageButton onScreenButtonZoomControlOut;

  @NonNull
  public final QkoContainer qkoView;

  @NonNull
  public final View touchTarget;

  @NonNull
  public final TextView unseenAiChatCountView;

  @NonNull
  public final TextView unseenChatCountView;

  public MainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton barButtonAnnotationErase, @NonNull ImageButton barButtonAnnotationUndo, @NonNull ImageButton barButtonChat, @NonNull Button cancelButton, @NonNull RecyclerView captionsList, @NonNull View initialFocusView, @NonNull LinearLayout notificationLayout, @NonNull ImageButton onScreenButtonCameraSwap, @NonNull ImageButton onScreenButtonFreeze, @NonNull ImageButton onScreenButtonScreenCapture, @NonNull Button onScreenButtonZoomControl, @NonNull ImageButton onScreenButtonZoomControlIn, @NonNull ImageButton onScreenButtonZoomControlOut, @NonNull QkoContainer qkoView, @NonNull View touchTarget, @NonNull TextView unseenAiChatCountView, @NonNull TextView unseenChatCountView) {
    this.rootView = rootView;
    this.barButtonAnnotationErase = barButtonAnnotationErase;
    this.barButtonAnnotationUndo = barButtonAnnotationUndo;
    this.barButtonChat = barButtonChat;
    this.cancelButton = cancelButton;
    this.captionsList = captionsList;
    this.initialFocusView = initialFocusView;
    this.notificationLayout = notificationLayout;
    this.onScreenButtonCameraSwap = onScreenButtonCameraSwap;
    this.onScreenButtonFreeze = onScreenButtonFreeze;
    this.onScreenButtonScreenCapture = onScreenButtonScreenCapture;
    this.onScreenButtonZoomControl = onScreenButtonZoomControl;
    this.onScreenButtonZoomControlIn = onScreenButtonZoomControlIn;
    this.onScreenButtonZoomControlOut = onScreenButtonZoomControlOut;
    this.qkoView = qkoView;
    this.touchTarget = touchTarget;
    this.unseenAiChatCountView = unseenAiChatCountView;
    this.unseenChatCountView = unseenChatCountView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bar_button_annotation_erase;
      ImageButton barButtonAnnotationErase = ViewBindings.findChildViewById(rootView, id);
      if (barButtonAnnotationErase == null) {
        break missingId;
      }

      id = R.id.bar_button_annotation_undo;
      ImageButton barButtonAnnotationUndo = ViewBindings.findChildViewById(rootView, id);
      if (barButtonAnnotationUndo == null) {
        break missingId;
      }

      id = R.id.bar_button_chat;
      ImageButton barButtonChat = ViewBindings.findChildViewById(rootView, id);
      if (barButtonChat == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.captions_list;
      RecyclerView captionsList = ViewBindings.findChildViewById(rootView, id);
      if (captionsList == null) {
        break missingId;
      }

      id = R.id.initial_focus_view;
      View initialFocusView = ViewBindings.findChildViewById(rootView, id);
      if (initialFocusView == null) {
        break missingId;
      }

      id = R.id.notification_layout;
      LinearLayout notificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationLayout == null) {
        break missingId;
      }

      id = R.id.on_screen_button_camera_swap;
      ImageButton onScreenButtonCameraSwap = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonCameraSwap == null) {
        break missingId;
      }

      id = R.id.on_screen_button_freeze;
      ImageButton onScreenButtonFreeze = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonFreeze == null) {
        break missingId;
      }

      id = R.id.on_screen_button_screen_capture;
      ImageButton onScreenButtonScreenCapture = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonScreenCapture == null) {
        break missingId;
      }

      id = R.id.on_screen_button_zoom_control;
      Button onScreenButtonZoomControl = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonZoomControl == null) {
        break missingId;
      }

      id = R.id.on_screen_button_zoom_control_in;
      ImageButton onScreenButtonZoomControlIn = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonZoomControlIn == null) {
        break missingId;
      }

      id = R.id.on_screen_button_zoom_control_out;
      ImageButton onScreenButtonZoomControlOut = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonZoomControlOut == null) {
        break missingId;
      }

      id = R.id.qko_view;
      QkoContainer qkoView = ViewBindings.findChildViewById(rootView, id);
      if (qkoView == null) {
        break missingId;
      }

      id = R.id.touch_target;
      View touchTarget = ViewBindings.findChildViewById(rootView, id);
      if (touchTarget == null) {
        break missingId;
      }

      id = R.id.unseen_ai_chat_count_view;
      TextView unseenAiChatCountView = ViewBindings.findChildViewById(rootView, id);
      if (unseenAiChatCountView == null) {
        break missingId;
      }

      id = R.id.unseen_chat_count_view;
      TextView unseenChatCountView = ViewBindings.findChildViewById(rootView, id);
      if (unseenChatCountView == null) {
        break missingId;
      }

      return new MainBinding((ConstraintLayout) rootView, barButtonAnnotationErase, barButtonAnnotationUndo, barButtonChat, cancelButton, captionsList, initialFocusView, notificationLayout, onScreenButtonCameraSwap, onScreenButtonFreeze, onScreenButtonScreenCapture, onScreenButtonZoomControl, onScreenButtonZoomControlIn, onScreenButtonZoomControlOut, qkoView, touchTarget, unseenAiChatCountView, unseenChatCountView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
