/*
 * View binding for options_menu_dialog_layout, holding typed references to its ConstraintLayout
 * root and fourteen child views. These cover the audio settings and call quality sections, the
 * debug and flashlight switches, the menu content and the minimize call row. Callers either
 * inflate through one of the inflate overloads or pass an already inflated view to bind. bind
 * looks up each required child by ID and fails at once with the resource name of the first one
 * absent.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.renvevex.lime.hlsdk.R;

/**
 * Every field is final and set once by the constructor, so a binding holds the same view objects
 * for its whole lifetime.
 */
public final class OptionsMenuDialogLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The audio settings group is four views: a LinearLayout row, a FrameLayout, a ListView and a
   * TextView, each looked up in bind by its own ID.
   */
  @NonNull
  public final LinearLayout audioSettings;

  @NonNull
  public final FrameLayout audioSettingsContent;

  @NonNull
  public final ListView audioSettingsList;

  @NonNull
  public final TextView audioSettingsSelection;

  /**
   * The call quality group has the same shape as the audio group: a FrameLayout, a ListView, a
   * LinearLayout row and a TextView.
   */
  @NonNull
  public final FrameLayout callQualityContent;

  @NonNull
  public final ListView callQualityList;

  @NonNull
  public final LinearLayout callQualityOption;

  @NonNull
  public final TextView callQualityText;

  @NonNull
  public final LinearLayout debugContainer;

  /**
   * Both switches are typed MaterialSwitch. If a view of another type sits under debug_switch or
   * flashlight_switch, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialSwitch debugSwitch;

  @NonNull
  public final MaterialSwitch flashlightSwitch;

  @NonNull
  public final LinearLayout flashlightView;

  @NonNull
  public final LinearLayout menuContent;

  @NonNull
  public final LinearLayout minimizeCallView;

  /**
   * Assigns each argument to its field with no lookups or null checks. bind is the path that
   * verifies the views exist before calling this.
   */
  public OptionsMenuDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout audioSettings, @NonNull FrameLayout audioSettingsContent,
      @NonNull ListView audioSettingsList, @NonNull TextView audioSettingsSelection,
      @NonNull FrameLayout callQualityContent, @NonNull ListView callQualityList,
      @NonNull LinearLayout callQualityOption, @NonNull TextView callQualityText,
      @NonNull LinearLayout debugContainer, @NonNull MaterialSwitch debugSwitch,
      @NonNull MaterialSwitch flashlightSwitch, @NonNull LinearLayout flashlightView,
      @NonNull LinearLayout menuContent, @NonNull LinearLayout minimizeCallView) {
    this.rootView = rootView;
    this.audioSettings = audioSettings;
    this.audioSettingsContent = audioSettingsContent;
    this.audioSettingsList = audioSettingsList;
    this.audioSettingsSelection = audioSettingsSelection;
    this.callQualityContent = callQualityContent;
    this.callQualityList = callQualityList;
    this.callQualityOption = callQualityOption;
    this.callQualityText = callQualityText;
    this.debugContainer = debugContainer;
    this.debugSwitch = debugSwitch;
    this.flashlightSwitch = flashlightSwitch;
    this.flashlightView = flashlightView;
    this.menuContent = menuContent;
    this.minimizeCallView = minimizeCallView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsMenuDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionsMenuDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the root get the parent's layout params. Adding to
    // the parent is done separately below, and a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.options_menu_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsMenuDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, each lookup first stores its ID in id. A break therefore leaves id
    // naming exactly the child that was not found.
    missingId: {
      id = R.id.audio_settings;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the ID, which triggers the break.
      LinearLayout audioSettings = ViewBindings.findChildViewById(rootView, id);
      if (audioSettings == null) {
        break missingId;
      }

      id = R.id.audio_settings_content;
      FrameLayout audioSettingsContent = ViewBindings.findChildViewById(rootView, id);
      if (audioSettingsContent == null) {
        break missingId;
      }

      id = R.id.audio_settings_list;
      ListView audioSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (audioSettingsList == null) {
        break missingId;
      }

      id = R.id.audio_settings_selection;
      TextView audioSettingsSelection = ViewBindings.findChildViewById(rootView, id);
      if (audioSettingsSelection == null) {
        break missingId;
      }

      id = R.id.call_quality_content;
      FrameLayout callQualityContent = ViewBindings.findChildViewById(rootView, id);
      if (callQualityContent == null) {
        break missingId;
      }

      id = R.id.call_quality_list;
      ListView callQualityList = ViewBindings.findChildViewById(rootView, id);
      if (callQualityList == null) {
        break missingId;
      }

      id = R.id.call_quality_option;
      LinearLayout callQualityOption = ViewBindings.findChildViewById(rootView, id);
      if (callQualityOption == null) {
        break missingId;
      }

      id = R.id.call_quality_text;
      TextView callQualityText = ViewBindings.findChildViewById(rootView, id);
      if (callQualityText == null) {
        break missingId;
      }

      id = R.id.debug_container;
      LinearLayout debugContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugContainer == null) {
        break missingId;
      }

      id = R.id.debug_switch;
      MaterialSwitch debugSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugSwitch == null) {
        break missingId;
      }

      id = R.id.flashlight_switch;
      MaterialSwitch flashlightSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flashlightSwitch == null) {
        break missingId;
      }

      id = R.id.flashlight_view;
      LinearLayout flashlightView = ViewBindings.findChildViewById(rootView, id);
      if (flashlightView == null) {
        break missingId;
      }

      id = R.id.menu_content;
      LinearLayout menuContent = ViewBindings.findChildViewById(rootView, id);
      if (menuContent == null) {
        break missingId;
      }

      id = R.id.minimize_call_view;
      LinearLayout minimizeCallView = ViewBindings.findChildViewById(rootView, id);
      if (minimizeCallView == null) {
        break missingId;
      }

      // This is reached only when all fourteen lookups succeeded. The root cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new OptionsMenuDialogLayoutBinding((ConstraintLayout) rootView, audioSettings,
          audioSettingsContent, audioSettingsList, audioSettingsSelection, callQualityContent,
          callQualityList, callQualityOption, callQualityText, debugContainer, debugSwitch,
          flashlightSwitch, flashlightView, menuContent, minimizeCallView);
    }
    // Lookups run in a fixed order, so when several views are missing only the first is reported.
    // For example, if debug_switch is the first gap, the message carries a full resource name of
    // the form package:id/debug_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
