/*
 * Holds typed references to the views of the in-call layout R.layout.main, so callers reach them
 * as fields instead of looking them up by id. inflate creates the view tree and hands its root to
 * bind. bind finds each required view under that root, turns each included layout's root into that
 * layout's own binding class, and only when every lookup succeeds calls the constructor, which
 * stores everything in final fields. The first missing id ends the whole bind with a
 * NullPointerException naming it. A MainBinding returned by bind or inflate therefore has every
 * field set.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.PDFView;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.views.BackToLiveVideoButton;
import com.renvevex.lime.hlsdk.views.NetworkIndicatorView;
import com.renvevex.lime.hlsdk.views.local_preview.VideoSourcePreviewView;
import com.renvevex.lime.hlsdk.views.qko.QkoContainer;

/**
 * Binds main, the call screen included in in_call: action bars and their buttons, on-screen buttons, shared content (document, photo, face-to-face pages), captions, notifications, the quick-knowledge overlay and the touch targets. The four included layouts hold nested bindings.
 */
public final class MainBinding implements ViewBinding {
  /**
   * Root of R.layout.main as handed to bind. getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Every view field is filled from the id that spells its name in snake case, here
   * R.id.ai_chat_button. The field is typed with the class that bind assigns to it. A layout that
   * puts a view of an unrelated class at that id makes bind throw ClassCastException instead of
   * the missing-id error.
   */
  @NonNull
  public final ImageButton aiChatButton;

  /**
   * annotationColorIcon and annotationToolIcon are ImageViews, not buttons. Each needs its own id
   * in the layout: annotation_color_icon and annotation_tool_icon.
   */
  @NonNull
  public final ImageView annotationColorIcon;

  @NonNull
  public final ImageView annotationToolIcon;

  /**
   * The ap_ views are looked up from the root like every other field, not through
   * apSourceSelectionContainer. These views need not sit inside that container for bind to find
   * them.
   */
  @NonNull
  public final ImageButton apChooseDocument;

  /**
   * The solid and stroke variants are separate views with ids ending in _solid and _stroke. bind
   * requires both, for choosing a photo and for taking one alike.
   */
  @NonNull
  public final ImageButton apChoosePhotoSolid;

  @NonNull
  public final ImageButton apChoosePhotoStroke;

  @NonNull
  public final LinearLayout apSourceSelectionContainer;

  @NonNull
  public final TextView apSourceSelectionText;

  @NonNull
  public final ImageButton apStartVideo;

  @NonNull
  public final ImageButton apTakePhotoSolid;

  @NonNull
  public final ImageButton apTakePhotoStroke;

  /**
   * A ProgressBar. The two ar_ ids that follow bind a LinearLayout and a TextView, not buttons.
   */
  @NonNull
  public final ProgressBar arProcessingIndicator;

  @NonNull
  public final LinearLayout arTrackingButton;

  @NonNull
  public final TextView arTrackingLabel;

  /**
   * audioPlusButton is a FrameLayout, while audioPlusSwitchButton is a Button. Swapping the two
   * classes in the layout would fail the assignments in bind.
   */
  @NonNull
  public final FrameLayout audioPlusButton;

  @NonNull
  public final Button audioPlusSwitchButton;

  /**
   * A custom view class from the hlsdk views package. The layout must declare this class or a
   * subclass at back_to_live_video_button for the assignment in bind to succeed.
   */
  @NonNull
  public final BackToLiveVideoButton backToLiveVideoButton;

  /**
   * The bar_button_ fields mix two types. The ai chat, annotation erase and undo, chat and
   * live-captions entries are FrameLayouts, and the document, quick-knowledge, photo, share,
   * telestration and video entries are ImageButtons. bind checks each against its own class.
   */
  @NonNull
  public final FrameLayout barButtonAiChat;

  /**
   * Typed only as View, so any view class at bar_button_ai_helper_separator passes. The same holds
   * for debugView, initialFocusView, screenCaptureFlash, touchOverlay and touchTarget.
   */
  @NonNull
  public final View barButtonAiHelperSeparator;

  @NonNull
  public final FrameLayout barButtonAnnotationErase;

  @NonNull
  public final FrameLayout barButtonAnnotationUndo;

  @NonNull
  public final FrameLayout barButtonChat;

  @NonNull
  public final ImageButton barButtonDocument;

  @NonNull
  public final ImageButton barButtonEditQuickKnowledge;

  @NonNull
  public final FrameLayout barButtonLiveCaptionsMenu;

  @NonNull
  public final ImageButton barButtonPhoto;

  @NonNull
  public final ImageButton barButtonQuickKnowledge;

  @NonNull
  public final ImageButton barButtonShare;

  @NonNull
  public final ImageButton barButtonTelestration;

  @NonNull
  public final ImageButton barButtonVideo;

  /**
   * barPrimary and barSecondary are found by their own ids. The bar_button_ views are not searched
   * inside them, because every lookup starts from the root.
   */
  @NonNull
  public final LinearLayout barPrimary;

  @NonNull
  public final LinearLayout barSecondary;

  /**
   * btnCamera and btnHangup are FrameLayouts, while btnMerge, btnMute and btnShare are
   * ImageButtons. These btn_ views are separate from cameraToggleButton, hangupButton, muteButton
   * and shareButton, which have ids of their own.
   */
  @NonNull
  public final FrameLayout btnCamera;

  @NonNull
  public final FrameLayout btnHangup;

  @NonNull
  public final ImageButton btnMerge;

  @NonNull
  public final ImageButton btnMute;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final FrameLayout buttonShareCamera;

  @NonNull
  public final LinearLayout callQualityButtonContainer;

  @NonNull
  public final ImageButton callRecordingButton;

  @NonNull
  public final ImageButton cameraFrontButton;

  @NonNull
  public final ImageButton cameraSwapButton;

  @NonNull
  public final FrameLayout cameraToggleButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final FrameLayout cancelResourceUploadButton;

  /**
   * A RecyclerView that bind only looks up; no adapter is attached here.
   */
  @NonNull
  public final RecyclerView captionsList;

  @NonNull
  public final ImageButton chatButton;

  @NonNull
  public final LinearLayout clearSharedContentButtonHolder;

  /**
   * Despite its name this is a NetworkIndicatorView, the class the layout must use at corner_text.
   */
  @NonNull
  public final NetworkIndicatorView cornerText;

  @NonNull
  public final View debugView;

  @NonNull
  public final LinearLayout docSharingControls;

  @NonNull
  public final ImageButton exitSharingButton;

  @NonNull
  public final FrameLayout f2fViewPagerLayout;

  /**
   * freezeButton is a FrameLayout and onScreenButtonFreeze an ImageButton; they are two views with
   * two ids.
   */
  @NonNull
  public final FrameLayout freezeButton;

  @NonNull
  public final ImageButton hangupButton;

  @NonNull
  public final FrameLayout inCallScreenContainer;

  /**
   * An included layout, so this field is that layout's own binding. bind builds it from the view
   * found at in_call_stats_view, and its children are reached through it rather than through
   * fields of this class.
   */
  @NonNull
  public final InCallStatsBinding inCallStatsView;

  @NonNull
  public final View initialFocusView;

  @NonNull
  public final TextView lblPageNumber;

  @NonNull
  public final ImageButton liveCaptionsButton;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ImageButton mainMenuButton;

  @NonNull
  public final ImageButton markupModeButton;

  @NonNull
  public final LinearLayout mergeContainer;

  @NonNull
  public final FrameLayout mergeToggleButton;

  @NonNull
  public final FrameLayout muteButton;

  @NonNull
  public final ImageButton navigationModeBtn;

  /**
   * A FrameLayout at no_shared_content_frame, separate from clearSharedContentButtonHolder, a
   * LinearLayout with its own id.
   */
  @NonNull
  public final FrameLayout noSharedContentFrame;

  @NonNull
  public final LinearLayout notificationLayout;

  @NonNull
  public final FrameLayout onScreenButtonCameraSwap;

  @NonNull
  public final ImageButton onScreenButtonFreeze;

  @NonNull
  public final FrameLayout onScreenButtonScreenCapture;

  /**
   * This is a Button, while its In and Out neighbours are FrameLayouts. The zoom_in_button and
   * zoom_out_button ImageButtons near the end are further, separate views.
   */
  @NonNull
  public final Button onScreenButtonZoomControl;

  @NonNull
  public final FrameLayout onScreenButtonZoomControlIn;

  @NonNull
  public final FrameLayout onScreenButtonZoomControlOut;

  @NonNull
  public final ImageButton optionsButton;

  @NonNull
  public final ImageButton participantMenuButton;

  @NonNull
  public final LinearLayout participantsContainer;

  /**
   * The layout must declare the PDFView class of the com.github.barteksc.pdfviewer library at
   * pdf_view.
   */
  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final QkoContainer qkoView;

  /**
   * A FrameLayout, despite the View suffix in its name.
   */
  @NonNull
  public final FrameLayout recordView;

  /**
   * A ViewPager2 that bind only locates; it gets no adapter here.
   */
  @NonNull
  public final ViewPager2 renderFrameViewPager;

  @NonNull
  public final ImageButton screenCaptureButton;

  @NonNull
  public final View screenCaptureFlash;

  /**
   * screenSharingBar, screenSharingLabelBinding and screenSharingOverlay are, like
   * inCallStatsView, bindings of included layouts. Each is created by calling its class's bind on
   * the view found at the include's id.
   */
  @NonNull
  public final ScreenSharingBarBinding screenSharingBar;

  /**
   * The field name follows the id. The include's id is screen_sharing_label_binding, so the field
   * keeps the Binding suffix, unlike its two neighbours.
   */
  @NonNull
  public final ScreenSharingLabelBinding screenSharingLabelBinding;

  @NonNull
  public final ScreenSharingOverlayBinding screenSharingOverlay;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final LinearLayout shareContainer;

  @NonNull
  public final ImageButton shareLiveViewButton;

  @NonNull
  public final FrameLayout shareMenuButton;

  /**
   * Typed VideoSourcePreviewView from the local_preview package, although its id is
   * share_options_view. A different class at that id fails the assignment.
   */
  @NonNull
  public final VideoSourcePreviewView shareOptionsView;

  @NonNull
  public final ImageButton telestrationButton;

  @NonNull
  public final ImageButton telestrationClearAllButton;

  @NonNull
  public final LinearLayout telestrationMenuButton;

  @NonNull
  public final FrameLayout telestrationMenuContainer;

  @NonNull
  public final ImageButton telestrationUndoButton;

  @NonNull
  public final View touchOverlay;

  @NonNull
  public final View touchTarget;

  /**
   * Two TextViews at unseen_ai_chat_count_view and unseen_chat_count_view. The counts they show
   * are written by whatever code holds this binding, not here.
   */
  @NonNull
  public final TextView unseenAiChatCountView;

  @NonNull
  public final TextView unseenChatCountView;

  @NonNull
  public final TextView waitingForVideosText;

  @NonNull
  public final FrameLayout zoomControlButton;

  @NonNull
  public final ImageButton zoomInButton;

  /**
   * The last field in alphabetical order. Every field of the class is final and set once by the
   * constructor.
   */
  @NonNull
  public final ImageButton zoomOutButton;

  /**
   * Stores each argument in the field of the same name, in declaration order. It checks nothing,
   * so calling it directly can leave fields null despite their NonNull marks. bind calls it only
   * after every lookup has succeeded and passes the nested bindings in place of the included
   * views.
   */
  public MainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton aiChatButton, @NonNull ImageView annotationColorIcon, @NonNull ImageView annotationToolIcon, @NonNull ImageButton apChooseDocument, @NonNull ImageButton apChoosePhotoSolid, @NonNull ImageButton apChoosePhotoStroke, @NonNull LinearLayout apSourceSelectionContainer, @NonNull TextView apSourceSelectionText, @NonNull ImageButton apStartVideo, @NonNull ImageButton apTakePhotoSolid, @NonNull ImageButton apTakePhotoStroke, @NonNull ProgressBar arProcessingIndicator, @NonNull LinearLayout arTrackingButton, @NonNull TextView arTrackingLabel, @NonNull FrameLayout audioPlusButton, @NonNull Button audioPlusSwitchButton, @NonNull BackToLiveVideoButton backToLiveVideoButton, @NonNull FrameLayout barButtonAiChat, @NonNull View barButtonAiHelperSeparator, @NonNull FrameLayout barButtonAnnotationErase, @NonNull FrameLayout barButtonAnnotationUndo, @NonNull FrameLayout barButtonChat, @NonNull ImageButton barButtonDocument, @NonNull ImageButton barButtonEditQuickKnowledge, @NonNull FrameLayout barButtonLiveCaptionsMenu, @NonNull ImageButton barButtonPhoto, @NonNull ImageButton barButtonQuickKnowledge, @NonNull ImageButton barButtonShare, @NonNull ImageButton barButtonTelestration, @NonNull ImageButton barButtonVideo, @NonNull LinearLayout barPrimary, @NonNull LinearLayout barSecondary, @NonNull FrameLayout btnCamera, @NonNull FrameLayout btnHangup, @NonNull ImageButton btnMerge, @NonNull ImageButton btnMute, @NonNull ImageButton btnShare, @NonNull FrameLayout buttonShareCamera, @NonNull LinearLayout callQualityButtonContainer, @NonNull ImageButton callRecordingButton, @NonNull ImageButton cameraFrontButton, @NonNull ImageButton cameraSwapButton, @NonNull FrameLayout cameraToggleButton, @NonNull Button cancelButton, @NonNull FrameLayout cancelResourceUploadButton, @NonNull RecyclerView captionsList, @NonNull ImageButton chatButton, @NonNull LinearLayout clearSharedContentButtonHolder, @NonNull NetworkIndicatorView cornerText, @NonNull View debugView, @NonNull LinearLayout docSharingControls, @NonNull ImageButton exitSharingButton, @NonNull FrameLayout f2fViewPagerLayout, @NonNull FrameLayout freezeButton, @NonNull ImageButton hangupButton, @NonNull FrameLayout inCallScreenContainer, @NonNull InCallStatsBinding inCallStatsView, @NonNull View initialFocusView, @NonNull TextView lblPageNumber, @NonNull ImageButton liveCaptionsButton, @NonNull TextView loadingText, @NonNull ImageButton mainMenuButton, @NonNull ImageButton markupModeButton, @NonNull LinearLayout mergeContainer, @NonNull FrameLayout mergeToggleButton, @NonNull FrameLayout muteButton, @NonNull ImageButton navigationModeBtn, @NonNull FrameLayout noSharedContentFrame, @NonNull LinearLayout notificationLayout, @NonNull FrameLayout onScreenButtonCameraSwap, @NonNull ImageButton onScreenButtonFreeze, @NonNull FrameLayout onScreenButtonScreenCapture, @NonNull Button onScreenButtonZoomControl, @NonNull FrameLayout onScreenButtonZoomControlIn, @NonNull FrameLayout onScreenButtonZoomControlOut, @NonNull ImageButton optionsButton, @NonNull ImageButton participantMenuButton, @NonNull LinearLayout participantsContainer, @NonNull PDFView pdfView, @NonNull QkoContainer qkoView, @NonNull FrameLayout recordView, @NonNull ViewPager2 renderFrameViewPager, @NonNull ImageButton screenCaptureButton, @NonNull View screenCaptureFlash, @NonNull ScreenSharingBarBinding screenSharingBar, @NonNull ScreenSharingLabelBinding screenSharingLabelBinding, @NonNull ScreenSharingOverlayBinding screenSharingOverlay, @NonNull ImageButton shareButton, @NonNull LinearLayout shareContainer, @NonNull ImageButton shareLiveViewButton, @NonNull FrameLayout shareMenuButton, @NonNull VideoSourcePreviewView shareOptionsView, @NonNull ImageButton telestrationButton, @NonNull ImageButton telestrationClearAllButton, @NonNull LinearLayout telestrationMenuButton, @NonNull FrameLayout telestrationMenuContainer, @NonNull ImageButton telestrationUndoButton, @NonNull View touchOverlay, @NonNull View touchTarget, @NonNull TextView unseenAiChatCountView, @NonNull TextView unseenChatCountView, @NonNull TextView waitingForVideosText, @NonNull FrameLayout zoomControlButton, @NonNull ImageButton zoomInButton, @NonNull ImageButton zoomOutButton) {
    this.rootView = rootView;
    this.aiChatButton = aiChatButton;
    this.annotationColorIcon = annotationColorIcon;
    this.annotationToolIcon = annotationToolIcon;
    this.apChooseDocument = apChooseDocument;
    this.apChoosePhotoSolid = apChoosePhotoSolid;
    this.apChoosePhotoStroke = apChoosePhotoStroke;
    this.apSourceSelectionContainer = apSourceSelectionContainer;
    this.apSourceSelectionText = apSourceSelectionText;
    this.apStartVideo = apStartVideo;
    this.apTakePhotoSolid = apTakePhotoSolid;
    this.apTakePhotoStroke = apTakePhotoStroke;
    this.arProcessingIndicator = arProcessingIndicator;
    this.arTrackingButton = arTrackingButton;
    this.arTrackingLabel = arTrackingLabel;
    this.audioPlusButton = audioPlusButton;
    this.audioPlusSwitchButton = audioPlusSwitchButton;
    this.backToLiveVideoButton = backToLiveVideoButton;
    this.barButtonAiChat = barButtonAiChat;
    this.barButtonAiHelperSeparator = barButtonAiHelperSeparator;
    this.barButtonAnnotationErase = barButtonAnnotationErase;
    this.barButtonAnnotationUndo = barButtonAnnotationUndo;
    this.barButtonChat = barButtonChat;
    this.barButtonDocument = barButtonDocument;
    this.barButtonEditQuickKnowledge = barButtonEditQuickKnowledge;
    this.barButtonLiveCaptionsMenu = barButtonLiveCaptionsMenu;
    this.barButtonPhoto = barButtonPhoto;
    this.barButtonQuickKnowledge = barButtonQuickKnowledge;
    this.barButtonShare = barButtonShare;
    this.barButtonTelestration = barButtonTelestration;
    this.barButtonVideo = barButtonVideo;
    this.barPrimary = barPrimary;
    this.barSecondary = barSecondary;
    this.btnCamera = btnCamera;
    this.btnHangup = btnHangup;
    this.btnMerge = btnMerge;
    this.btnMute = btnMute;
    this.btnShare = btnShare;
    this.buttonShareCamera = buttonShareCamera;
    this.callQualityButtonContainer = callQualityButtonContainer;
    this.callRecordingButton = callRecordingButton;
    this.cameraFrontButton = cameraFrontButton;
    this.cameraSwapButton = cameraSwapButton;
    this.cameraToggleButton = cameraToggleButton;
    this.cancelButton = cancelButton;
    this.cancelResourceUploadButton = cancelResourceUploadButton;
    this.captionsList = captionsList;
    this.chatButton = chatButton;
    this.clearSharedContentButtonHolder = clearSharedContentButtonHolder;
    this.cornerText = cornerText;
    this.debugView = debugView;
    this.docSharingControls = docSharingControls;
    this.exitSharingButton = exitSharingButton;
    this.f2fViewPagerLayout = f2fViewPagerLayout;
    this.freezeButton = freezeButton;
    this.hangupButton = hangupButton;
    this.inCallScreenContainer = inCallScreenContainer;
    this.inCallStatsView = inCallStatsView;
    this.initialFocusView = initialFocusView;
    this.lblPageNumber = lblPageNumber;
    this.liveCaptionsButton = liveCaptionsButton;
    this.loadingText = loadingText;
    this.mainMenuButton = mainMenuButton;
    this.markupModeButton = markupModeButton;
    this.mergeContainer = mergeContainer;
    this.mergeToggleButton = mergeToggleButton;
    this.muteButton = muteButton;
    this.navigationModeBtn = navigationModeBtn;
    this.noSharedContentFrame = noSharedContentFrame;
    this.notificationLayout = notificationLayout;
    this.onScreenButtonCameraSwap = onScreenButtonCameraSwap;
    this.onScreenButtonFreeze = onScreenButtonFreeze;
    this.onScreenButtonScreenCapture = onScreenButtonScreenCapture;
    this.onScreenButtonZoomControl = onScreenButtonZoomControl;
    this.onScreenButtonZoomControlIn = onScreenButtonZoomControlIn;
    this.onScreenButtonZoomControlOut = onScreenButtonZoomControlOut;
    this.optionsButton = optionsButton;
    this.participantMenuButton = participantMenuButton;
    this.participantsContainer = participantsContainer;
    this.pdfView = pdfView;
    this.qkoView = qkoView;
    this.recordView = recordView;
    this.renderFrameViewPager = renderFrameViewPager;
    this.screenCaptureButton = screenCaptureButton;
    this.screenCaptureFlash = screenCaptureFlash;
    this.screenSharingBar = screenSharingBar;
    this.screenSharingLabelBinding = screenSharingLabelBinding;
    this.screenSharingOverlay = screenSharingOverlay;
    this.shareButton = shareButton;
    this.shareContainer = shareContainer;
    this.shareLiveViewButton = shareLiveViewButton;
    this.shareMenuButton = shareMenuButton;
    this.shareOptionsView = shareOptionsView;
    this.telestrationButton = telestrationButton;
    this.telestrationClearAllButton = telestrationClearAllButton;
    this.telestrationMenuButton = telestrationMenuButton;
    this.telestrationMenuContainer = telestrationMenuContainer;
    this.telestrationUndoButton = telestrationUndoButton;
    this.touchOverlay = touchOverlay;
    this.touchTarget = touchTarget;
    this.unseenAiChatCountView = unseenAiChatCountView;
    this.unseenChatCountView = unseenChatCountView;
    this.waitingForVideosText = waitingForVideosText;
    this.zoomControlButton = zoomControlButton;
    this.zoomInButton = zoomInButton;
    this.zoomOutButton = zoomOutButton;
  }

  /**
   * Returns the ConstraintLayout root that bind was given, the same object as rootView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root's layout_ attributes produce
   * no LayoutParams and nothing is attached, so the caller must add getRoot() to a view hierarchy
   * itself.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater returns the
    // parent instead of the new view when it attaches. A given parent still supplies LayoutParams
    // built from the root's layout_ attributes.
    View root = inflater.inflate(R.layout.main, parent, false);
    // With attachToParent true the parent must not be null; otherwise addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been attached, so a missing id throws while the new view
    // already sits inside the parent.
    return bind(root);
  }

  /**
   * Looks up every required view below rootView, one id at a time in alphabetical order of the
   * ids. It returns a new MainBinding only when all of them are found. For example, if both
   * pdf_view and zoom_in_button are missing, only pdf_view is reported: it is checked first, and
   * the first failure ends the search.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // id is set before each lookup and never reset. When a lookup fails, it still holds that
    // view's id for the message built after the block.
    int id;
    // A labelled block. Any failed lookup breaks out to the throw that follows it and skips the
    // rest. Control never falls off the end of the block, because its last statement returns the
    // finished binding.
    missingId: {
      id = R.id.ai_chat_button;
      // findChildViewById searches the trees of rootView's children in child order and returns the
      // first match. The root view itself is never matched, and when two views share an id, the
      // one under the earlier child wins. If rootView is not a ViewGroup, every lookup returns
      // null and bind fails on this first id.
      ImageButton aiChatButton = ViewBindings.findChildViewById(rootView, id);
      if (aiChatButton == null) {
        break missingId;
      }

      // Each step has the same shape: set id, look the view up, and break at once if the result is
      // null. No later view is searched once one lookup fails.
      id = R.id.annotation_color_icon;
      ImageView annotationColorIcon = ViewBindings.findChildViewById(rootView, id);
      if (annotationColorIcon == null) {
        break missingId;
      }

      id = R.id.annotation_tool_icon;
      ImageView annotationToolIcon = ViewBindings.findChildViewById(rootView, id);
      if (annotationToolIcon == null) {
        break missingId;
      }

      id = R.id.ap_choose_document;
      ImageButton apChooseDocument = ViewBindings.findChildViewById(rootView, id);
      if (apChooseDocument == null) {
        break missingId;
      }

      // The solid and stroke variants are checked back to back. If only the stroke one is missing,
      // the solid one has already been found and is dropped with everything else when the
      // exception is thrown.
      id = R.id.ap_choose_photo_solid;
      ImageButton apChoosePhotoSolid = ViewBindings.findChildViewById(rootView, id);
      if (apChoosePhotoSolid == null) {
        break missingId;
      }

      id = R.id.ap_choose_photo_stroke;
      ImageButton apChoosePhotoStroke = ViewBindings.findChildViewById(rootView, id);
      if (apChoosePhotoStroke == null) {
        break missingId;
      }

      // If the layout lacked this container, the error would read "Missing required view with ID:
      // " followed by a resource name ending in id/ap_source_selection_container. No view after it
      // would be looked up.
      id = R.id.ap_source_selection_container;
      LinearLayout apSourceSelectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (apSourceSelectionContainer == null) {
        break missingId;
      }

      id = R.id.ap_source_selection_text;
      TextView apSourceSelectionText = ViewBindings.findChildViewById(rootView, id);
      if (apSourceSelectionText == null) {
        break missingId;
      }

      id = R.id.ap_start_video;
      ImageButton apStartVideo = ViewBindings.findChildViewById(rootView, id);
      if (apStartVideo == null) {
        break missingId;
      }

      id = R.id.ap_take_photo_solid;
      ImageButton apTakePhotoSolid = ViewBindings.findChildViewById(rootView, id);
      if (apTakePhotoSolid == null) {
        break missingId;
      }

      id = R.id.ap_take_photo_stroke;
      ImageButton apTakePhotoStroke = ViewBindings.findChildViewById(rootView, id);
      if (apTakePhotoStroke == null) {
        break missingId;
      }

      id = R.id.ar_processing_indicator;
      ProgressBar arProcessingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (arProcessingIndicator == null) {
        break missingId;
      }

      id = R.id.ar_tracking_button;
      LinearLayout arTrackingButton = ViewBindings.findChildViewById(rootView, id);
      if (arTrackingButton == null) {
        break missingId;
      }

      id = R.id.ar_tracking_label;
      TextView arTrackingLabel = ViewBindings.findChildViewById(rootView, id);
      if (arTrackingLabel == null) {
        break missingId;
      }

      // Looked up as a FrameLayout, while the switch checked next must be a Button. A layout that
      // swapped the two ids would throw ClassCastException here, at the first of the pair.
      id = R.id.audio_plus_button;
      FrameLayout audioPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (audioPlusButton == null) {
        break missingId;
      }

      id = R.id.audio_plus_switch_button;
      Button audioPlusSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (audioPlusSwitchButton == null) {
        break missingId;
      }

      // The found view is cast to BackToLiveVideoButton at this assignment. A plain View at this
      // id throws ClassCastException here rather than breaking to the missing-id error.
      id = R.id.back_to_live_video_button;
      BackToLiveVideoButton backToLiveVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (backToLiveVideoButton == null) {
        break missingId;
      }

      id = R.id.bar_button_ai_chat;
      FrameLayout barButtonAiChat = ViewBindings.findChildViewById(rootView, id);
      if (barButtonAiChat == null) {
        break missingId;
      }

      // Assigned to View, so this lookup can fail only by returning null, never by a class
      // mismatch.
      id = R.id.bar_button_ai_helper_separator;
      View barButtonAiHelperSeparator = ViewBindings.findChildViewById(rootView, id);
      if (barButtonAiHelperSeparator == null) {
        break missingId;
      }

      id = R.id.bar_button_annotation_erase;
      FrameLayout barButtonAnnotationErase = ViewBindings.findChildViewById(rootView, id);
      if (barButtonAnnotationErase == null) {
        break missingId;
      }

      id = R.id.bar_button_annotation_undo;
      FrameLayout barButtonAnnotationUndo = ViewBindings.findChildViewById(rootView, id);
      if (barButtonAnnotationUndo == null) {
        break missingId;
      }

      id = R.id.bar_button_chat;
      FrameLayout barButtonChat = ViewBindings.findChildViewById(rootView, id);
      if (barButtonChat == null) {
        break missingId;
      }

      id = R.id.bar_button_document;
      ImageButton barButtonDocument = ViewBindings.findChildViewById(rootView, id);
      if (barButtonDocument == null) {
        break missingId;
      }

      id = R.id.bar_button_edit_quick_knowledge;
      ImageButton barButtonEditQuickKnowledge = ViewBindings.findChildViewById(rootView, id);
      if (barButtonEditQuickKnowledge == null) {
        break missingId;
      }

      id = R.id.bar_button_live_captions_menu;
      FrameLayout barButtonLiveCaptionsMenu = ViewBindings.findChildViewById(rootView, id);
      if (barButtonLiveCaptionsMenu == null) {
        break missingId;
      }

      id = R.id.bar_button_photo;
      ImageButton barButtonPhoto = ViewBindings.findChildViewById(rootView, id);
      if (barButtonPhoto == null) {
        break missingId;
      }

      id = R.id.bar_button_quick_knowledge;
      ImageButton barButtonQuickKnowledge = ViewBindings.findChildViewById(rootView, id);
      if (barButtonQuickKnowledge == null) {
        break missingId;
      }

      id = R.id.bar_button_share;
      ImageButton barButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (barButtonShare == null) {
        break missingId;
      }

      id = R.id.bar_button_telestration;
      ImageButton barButtonTelestration = ViewBindings.findChildViewById(rootView, id);
      if (barButtonTelestration == null) {
        break missingId;
      }

      id = R.id.bar_button_video;
      ImageButton barButtonVideo = ViewBindings.findChildViewById(rootView, id);
      if (barButtonVideo == null) {
        break missingId;
      }

      id = R.id.bar_primary;
      LinearLayout barPrimary = ViewBindings.findChildViewById(rootView, id);
      if (barPrimary == null) {
        break missingId;
      }

      id = R.id.bar_secondary;
      LinearLayout barSecondary = ViewBindings.findChildViewById(rootView, id);
      if (barSecondary == null) {
        break missingId;
      }

      // The btn_ ids come before button_share_camera because "btn" sorts before "button". The
      // order changes only which missing id gets named, not whether bind fails.
      id = R.id.btn_camera;
      FrameLayout btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btn_hangup;
      FrameLayout btnHangup = ViewBindings.findChildViewById(rootView, id);
      if (btnHangup == null) {
        break missingId;
      }

      id = R.id.btn_merge;
      ImageButton btnMerge = ViewBindings.findChildViewById(rootView, id);
      if (btnMerge == null) {
        break missingId;
      }

      id = R.id.btn_mute;
      ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.button_share_camera;
      FrameLayout buttonShareCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareCamera == null) {
        break missingId;
      }

      id = R.id.call_quality_button_container;
      LinearLayout callQualityButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (callQualityButtonContainer == null) {
        break missingId;
      }

      id = R.id.call_recording_button;
      ImageButton callRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (callRecordingButton == null) {
        break missingId;
      }

      id = R.id.camera_front_button;
      ImageButton cameraFrontButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraFrontButton == null) {
        break missingId;
      }

      id = R.id.camera_swap_button;
      ImageButton cameraSwapButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwapButton == null) {
        break missingId;
      }

      id = R.id.camera_toggle_button;
      FrameLayout cameraToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraToggleButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_resource_upload_button;
      FrameLayout cancelResourceUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelResourceUploadButton == null) {
        break missingId;
      }

      // Assigned to RecyclerView, so any RecyclerView subclass in the layout also passes.
      id = R.id.captions_list;
      RecyclerView captionsList = ViewBindings.findChildViewById(rootView, id);
      if (captionsList == null) {
        break missingId;
      }

      id = R.id.chat_button;
      ImageButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.clear_shared_content_button_holder;
      LinearLayout clearSharedContentButtonHolder = ViewBindings.findChildViewById(rootView, id);
      if (clearSharedContentButtonHolder == null) {
        break missingId;
      }

      id = R.id.corner_text;
      NetworkIndicatorView cornerText = ViewBindings.findChildViewById(rootView, id);
      if (cornerText == null) {
        break missingId;
      }

      id = R.id.debug_view;
      View debugView = ViewBindings.findChildViewById(rootView, id);
      if (debugView == null) {
        break missingId;
      }

      id = R.id.doc_sharing_controls;
      LinearLayout docSharingControls = ViewBindings.findChildViewById(rootView, id);
      if (docSharingControls == null) {
        break missingId;
      }

      id = R.id.exit_sharing_button;
      ImageButton exitSharingButton = ViewBindings.findChildViewById(rootView, id);
      if (exitSharingButton == null) {
        break missingId;
      }

      // f2f_ sorts before freeze_ because the digit 2 comes before any letter, so this FrameLayout
      // is checked first.
      id = R.id.f2f_view_pager_layout;
      FrameLayout f2fViewPagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (f2fViewPagerLayout == null) {
        break missingId;
      }

      id = R.id.freeze_button;
      FrameLayout freezeButton = ViewBindings.findChildViewById(rootView, id);
      if (freezeButton == null) {
        break missingId;
      }

      id = R.id.hangup_button;
      ImageButton hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
        break missingId;
      }

      // in_call_screen_container is checked before in_call_stats_view, and both come before
      // initial_focus_view, because the underscore sorts before the letter i.
      id = R.id.in_call_screen_container;
      FrameLayout inCallScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (inCallScreenContainer == null) {
        break missingId;
      }

      // The include is first looked up as a plain View, so a missing include breaks to the
      // missing-id error like any other view.
      id = R.id.in_call_stats_view;
      View inCallStatsView = ViewBindings.findChildViewById(rootView, id);
      if (inCallStatsView == null) {
        break missingId;
      }
      // Any exception from InCallStatsBinding.bind passes straight out of this method, since
      // nothing here catches it.
      InCallStatsBinding binding_inCallStatsView = InCallStatsBinding.bind(inCallStatsView);

      id = R.id.initial_focus_view;
      View initialFocusView = ViewBindings.findChildViewById(rootView, id);
      if (initialFocusView == null) {
        break missingId;
      }

      id = R.id.lbl_page_number;
      TextView lblPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblPageNumber == null) {
        break missingId;
      }

      id = R.id.live_captions_button;
      ImageButton liveCaptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (liveCaptionsButton == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.main_menu_button;
      ImageButton mainMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuButton == null) {
        break missingId;
      }

      id = R.id.markup_mode_button;
      ImageButton markupModeButton = ViewBindings.findChildViewById(rootView, id);
      if (markupModeButton == null) {
        break missingId;
      }

      id = R.id.merge_container;
      LinearLayout mergeContainer = ViewBindings.findChildViewById(rootView, id);
      if (mergeContainer == null) {
        break missingId;
      }

      id = R.id.merge_toggle_button;
      FrameLayout mergeToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeToggleButton == null) {
        break missingId;
      }

      id = R.id.mute_button;
      FrameLayout muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.navigation_mode_btn;
      ImageButton navigationModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (navigationModeBtn == null) {
        break missingId;
      }

      id = R.id.no_shared_content_frame;
      FrameLayout noSharedContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (noSharedContentFrame == null) {
        break missingId;
      }

      id = R.id.notification_layout;
      LinearLayout notificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationLayout == null) {
        break missingId;
      }

      // The six on_screen_button_ views mix FrameLayout, ImageButton and Button types. Each lookup
      // casts to its own type, so the classes in the layout have to match one by one.
      id = R.id.on_screen_button_camera_swap;
      FrameLayout onScreenButtonCameraSwap = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonCameraSwap == null) {
        break missingId;
      }

      id = R.id.on_screen_button_freeze;
      ImageButton onScreenButtonFreeze = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonFreeze == null) {
        break missingId;
      }

      id = R.id.on_screen_button_screen_capture;
      FrameLayout onScreenButtonScreenCapture = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonScreenCapture == null) {
        break missingId;
      }

      id = R.id.on_screen_button_zoom_control;
      Button onScreenButtonZoomControl = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonZoomControl == null) {
        break missingId;
      }

      id = R.id.on_screen_button_zoom_control_in;
      FrameLayout onScreenButtonZoomControlIn = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonZoomControlIn == null) {
        break missingId;
      }

      id = R.id.on_screen_button_zoom_control_out;
      FrameLayout onScreenButtonZoomControlOut = ViewBindings.findChildViewById(rootView, id);
      if (onScreenButtonZoomControlOut == null) {
        break missingId;
      }

      id = R.id.options_button;
      ImageButton optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      // participant_menu_button comes before participants_container because the underscore sorts
      // before s.
      id = R.id.participant_menu_button;
      ImageButton participantMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (participantMenuButton == null) {
        break missingId;
      }

      id = R.id.participants_container;
      LinearLayout participantsContainer = ViewBindings.findChildViewById(rootView, id);
      if (participantsContainer == null) {
        break missingId;
      }

      id = R.id.pdf_view;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.qko_view;
      QkoContainer qkoView = ViewBindings.findChildViewById(rootView, id);
      if (qkoView == null) {
        break missingId;
      }

      id = R.id.record_view;
      FrameLayout recordView = ViewBindings.findChildViewById(rootView, id);
      if (recordView == null) {
        break missingId;
      }

      // Assigned to ViewPager2. bind attaches no adapter, so the pager stays empty until its user
      // sets one.
      id = R.id.render_frame_view_pager;
      ViewPager2 renderFrameViewPager = ViewBindings.findChildViewById(rootView, id);
      if (renderFrameViewPager == null) {
        break missingId;
      }

      id = R.id.screen_capture_button;
      ImageButton screenCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (screenCaptureButton == null) {
        break missingId;
      }

      id = R.id.screen_capture_flash;
      View screenCaptureFlash = ViewBindings.findChildViewById(rootView, id);
      if (screenCaptureFlash == null) {
        break missingId;
      }

      // The same two steps as for in_call_stats_view: look up the include's root, then bind it
      // with its own binding class.
      id = R.id.screen_sharing_bar;
      View screenSharingBar = ViewBindings.findChildViewById(rootView, id);
      if (screenSharingBar == null) {
        break missingId;
      }
      // The constructor receives this nested binding for the field, not the View found above.
      ScreenSharingBarBinding binding_screenSharingBar = ScreenSharingBarBinding.bind(screenSharingBar);

      id = R.id.screen_sharing_label_binding;
      View screenSharingLabelBinding = ViewBindings.findChildViewById(rootView, id);
      if (screenSharingLabelBinding == null) {
        break missingId;
      }
      ScreenSharingLabelBinding binding_screenSharingLabelBinding = ScreenSharingLabelBinding.bind(screenSharingLabelBinding);

      id = R.id.screen_sharing_overlay;
      View screenSharingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (screenSharingOverlay == null) {
        break missingId;
      }
      ScreenSharingOverlayBinding binding_screenSharingOverlay = ScreenSharingOverlayBinding.bind(screenSharingOverlay);

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.share_container;
      LinearLayout shareContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareContainer == null) {
        break missingId;
      }

      id = R.id.share_live_view_button;
      ImageButton shareLiveViewButton = ViewBindings.findChildViewById(rootView, id);
      if (shareLiveViewButton == null) {
        break missingId;
      }

      id = R.id.share_menu_button;
      FrameLayout shareMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (shareMenuButton == null) {
        break missingId;
      }

      id = R.id.share_options_view;
      VideoSourcePreviewView shareOptionsView = ViewBindings.findChildViewById(rootView, id);
      if (shareOptionsView == null) {
        break missingId;
      }

      // telestration_menu_button is a LinearLayout and telestration_menu_container a FrameLayout,
      // while the other three telestration_ views are ImageButtons. Each is checked against its
      // own class.
      id = R.id.telestration_button;
      ImageButton telestrationButton = ViewBindings.findChildViewById(rootView, id);
      if (telestrationButton == null) {
        break missingId;
      }

      id = R.id.telestration_clear_all_button;
      ImageButton telestrationClearAllButton = ViewBindings.findChildViewById(rootView, id);
      if (telestrationClearAllButton == null) {
        break missingId;
      }

      id = R.id.telestration_menu_button;
      LinearLayout telestrationMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (telestrationMenuButton == null) {
        break missingId;
      }

      id = R.id.telestration_menu_container;
      FrameLayout telestrationMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (telestrationMenuContainer == null) {
        break missingId;
      }

      id = R.id.telestration_undo_button;
      ImageButton telestrationUndoButton = ViewBindings.findChildViewById(rootView, id);
      if (telestrationUndoButton == null) {
        break missingId;
      }

      id = R.id.touch_overlay;
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.touch_target;
      View touchTarget = ViewBindings.findChildViewById(rootView, id);
      if (touchTarget == null) {
        break missingId;
      }

      // Both unseen count views are TextViews, and bind leaves their text as the layout set it.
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

      id = R.id.waiting_for_videos_text;
      TextView waitingForVideosText = ViewBindings.findChildViewById(rootView, id);
      if (waitingForVideosText == null) {
        break missingId;
      }

      // zoom_control_button is a FrameLayout, distinct from the on_screen_button_zoom_control
      // Button checked earlier.
      id = R.id.zoom_control_button;
      FrameLayout zoomControlButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomControlButton == null) {
        break missingId;
      }

      id = R.id.zoom_in_button;
      ImageButton zoomInButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomInButton == null) {
        break missingId;
      }

      // The last check in the sequence. Reaching the return below means every lookup above
      // succeeded.
      id = R.id.zoom_out_button;
      ImageButton zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      // Only here is rootView cast to ConstraintLayout. A root of another class therefore passes
      // every lookup and then fails with ClassCastException instead of the missing-id message.
      return new MainBinding((ConstraintLayout) rootView, aiChatButton, annotationColorIcon, annotationToolIcon, apChooseDocument, apChoosePhotoSolid, apChoosePhotoStroke, apSourceSelectionContainer, apSourceSelectionText, apStartVideo, apTakePhotoSolid, apTakePhotoStroke, arProcessingIndicator, arTrackingButton, arTrackingLabel, audioPlusButton, audioPlusSwitchButton, backToLiveVideoButton, barButtonAiChat, barButtonAiHelperSeparator, barButtonAnnotationErase, barButtonAnnotationUndo, barButtonChat, barButtonDocument, barButtonEditQuickKnowledge, barButtonLiveCaptionsMenu, barButtonPhoto, barButtonQuickKnowledge, barButtonShare, barButtonTelestration, barButtonVideo, barPrimary, barSecondary, btnCamera, btnHangup, btnMerge, btnMute, btnShare, buttonShareCamera, callQualityButtonContainer, callRecordingButton, cameraFrontButton, cameraSwapButton, cameraToggleButton, cancelButton, cancelResourceUploadButton, captionsList, chatButton, clearSharedContentButtonHolder, cornerText, debugView, docSharingControls, exitSharingButton, f2fViewPagerLayout, freezeButton, hangupButton, inCallScreenContainer, binding_inCallStatsView, initialFocusView, lblPageNumber, liveCaptionsButton, loadingText, mainMenuButton, markupModeButton, mergeContainer, mergeToggleButton, muteButton, navigationModeBtn, noSharedContentFrame, notificationLayout, onScreenButtonCameraSwap, onScreenButtonFreeze, onScreenButtonScreenCapture, onScreenButtonZoomControl, onScreenButtonZoomControlIn, onScreenButtonZoomControlOut, optionsButton, participantMenuButton, participantsContainer, pdfView, qkoView, recordView, renderFrameViewPager, screenCaptureButton, screenCaptureFlash, binding_screenSharingBar, binding_screenSharingLabelBinding, binding_screenSharingOverlay, shareButton, shareContainer, shareLiveViewButton, shareMenuButton, shareOptionsView, telestrationButton, telestrationClearAllButton, telestrationMenuButton, telestrationMenuContainer, telestrationUndoButton, touchOverlay, touchTarget, unseenAiChatCountView, unseenChatCountView, waitingForVideosText, zoomControlButton, zoomInButton, zoomOutButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message names the id as written in the layout, for example
    // one ending in id/zoom_out_button.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null being returned, so a caller gets either a
    // complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
