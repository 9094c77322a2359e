/*
 * Binds the PDF preview layout to typed references: a share button, a file name text, a progress
 * bar and a frame layout meant for the PDF content. This binding holds only a FrameLayout for that
 * content, not a PDF viewer. The inflate overloads build the tree and pass its root to bind. bind
 * checks the four ids in order and returns a binding only when all are found.
 */
package com.renvevex.lime.hlsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvevex.lime.hlsdk.R;

public final class PdfPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button buttonShare;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ProgressBar fullScreenProgress;

  /**
   * The binding references only this container, so views placed inside it later aren't reachable
   * through the binding's fields.
   */
  @NonNull
  public final FrameLayout pdfContainer;

  public PdfPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonShare,
      @NonNull TextView fileName, @NonNull ProgressBar fullScreenProgress,
      @NonNull FrameLayout pdfContainer) {
    this.rootView = rootView;
    this.buttonShare = buttonShare;
    this.fileName = fileName;
    this.fullScreenProgress = fullScreenProgress;
    this.pdfContainer = pdfContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root has no parent-derived layout params
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pdf_preview, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfPreviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.button_share;
      Button buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.full_screen_progress;
      ProgressBar fullScreenProgress = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenProgress == null) {
        break missingId;
      }

      id = R.id.pdf_container;
      FrameLayout pdfContainer = ViewBindings.findChildViewById(rootView, id);
      if (pdfContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new PdfPreviewBinding((ConstraintLayout) rootView, buttonShare, fileName,
          fullScreenProgress, pdfContainer);
    }
    // The message carries the resource name of the first id that was missing, in the order
    // button_share, file_name, full_screen_progress, pdf_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
