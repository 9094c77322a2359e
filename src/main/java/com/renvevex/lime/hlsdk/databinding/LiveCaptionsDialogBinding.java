/*
 * Binds the live_captions_menu_layout resource. Its ConstraintLayout root holds call and caption
 * language TextViews with their labels, a live captions label, a SwitchMaterial toggle and two
 * separator views. inflate attaches only on request and delegates to bind, which resolves all
 * eight children in a fixed order and builds the holder only if none is missing. Because every
 * lookup writes its id before searching, the thrown NullPointerException names the first missing
 * child in that order. The separators are typed as plain View, so a view of any type with those
 * ids satisfies the binding.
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renvevex.lime.hlsdk.R;

public final class LiveCaptionsDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView callLanguage;

  @NonNull
  public final TextView callLanguageLabel;

  @NonNull
  public final TextView liveCaptionsLabel;

  @NonNull
  public final SwitchMaterial liveCaptionsToggle;

  @NonNull
  public final TextView myCaptionLanguage;

  @NonNull
  public final TextView myCaptionLanguageLabel;

  @NonNull
  public final View separator;

  @NonNull
  public final View separatorTranslate;

  public LiveCaptionsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callLanguage, @NonNull TextView callLanguageLabel,
      @NonNull TextView liveCaptionsLabel, @NonNull SwitchMaterial liveCaptionsToggle,
      @NonNull TextView myCaptionLanguage, @NonNull TextView myCaptionLanguageLabel,
      @NonNull View separator, @NonNull View separatorTranslate) {
    this.rootView = rootView;
    this.callLanguage = callLanguage;
    this.callLanguageLabel = callLanguageLabel;
    this.liveCaptionsLabel = liveCaptionsLabel;
    this.liveCaptionsToggle = liveCaptionsToggle;
    this.myCaptionLanguage = myCaptionLanguage;
    this.myCaptionLanguageLabel = myCaptionLanguageLabel;
    this.separator = separator;
    this.separatorTranslate = separatorTranslate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCaptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveCaptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout name differs from the class name. The ids looked up in bind must exist in
    // live_captions_menu_layout.
    View root = inflater.inflate(R.layout.live_captions_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCaptionsDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the error path below, with id still holding the failed
    // lookup. For example, if separator_translate alone is missing, seven lookups succeed and the
    // message names separator_translate.
    missingId: {
      id = R.id.call_language;
      TextView callLanguage = ViewBindings.findChildViewById(rootView, id);
      if (callLanguage == null) {
        break missingId;
      }

      id = R.id.call_language_label;
      TextView callLanguageLabel = ViewBindings.findChildViewById(rootView, id);
      if (callLanguageLabel == null) {
        break missingId;
      }

      id = R.id.live_captions_label;
      TextView liveCaptionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveCaptionsLabel == null) {
        break missingId;
      }

      id = R.id.live_captions_toggle;
      // The lookup returns the type declared at the assignment, so a view with this id that is not
      // a SwitchMaterial fails with ClassCastException rather than with the missing-id message.
      SwitchMaterial liveCaptionsToggle = ViewBindings.findChildViewById(rootView, id);
      if (liveCaptionsToggle == null) {
        break missingId;
      }

      id = R.id.my_caption_language;
      TextView myCaptionLanguage = ViewBindings.findChildViewById(rootView, id);
      if (myCaptionLanguage == null) {
        break missingId;
      }

      id = R.id.my_caption_language_label;
      TextView myCaptionLanguageLabel = ViewBindings.findChildViewById(rootView, id);
      if (myCaptionLanguageLabel == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator_translate;
      View separatorTranslate = ViewBindings.findChildViewById(rootView, id);
      if (separatorTranslate == null) {
        break missingId;
      }

      return new LiveCaptionsDialogBinding((ConstraintLayout) rootView, callLanguage,
          callLanguageLabel, liveCaptionsLabel, liveCaptionsToggle, myCaptionLanguage,
          myCaptionLanguageLabel, separator, separatorTranslate);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the
    // message readable. The id must exist in the root's resources for this to succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
