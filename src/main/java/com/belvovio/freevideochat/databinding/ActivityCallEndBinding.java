/*
 * Binds the end-of-call screen layout, R.layout.activity_call_end, to typed fields: an ad
 * container FrameLayout, two buttons, three guidelines and a duration text view. The inflate
 * overloads create the tree and delegate to bind. bind looks up the seven children in a fixed
 * order and then either builds the binding around the ConstraintLayout root or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;

public final class ActivityCallEndBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainerEndCall;

  @NonNull
  public final MaterialButton btnContinueCall;

  @NonNull
  public final MaterialButton btnReportEndCallUI;

  @NonNull
  public final Guideline guideLineCenterVertical;

  @NonNull
  public final Guideline guideLineLoadingBottomHorizontal;

  @NonNull
  public final Guideline guideLineLoadingTopHorizontal;

  @NonNull
  public final AppCompatTextView txtDuration;

  /**
   * Each argument is already known to be non-null when bind calls this; the constructor adds no
   * checks of its own.
   */
  private ActivityCallEndBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainerEndCall, @NonNull MaterialButton btnContinueCall,
      @NonNull MaterialButton btnReportEndCallUI, @NonNull Guideline guideLineCenterVertical,
      @NonNull Guideline guideLineLoadingBottomHorizontal,
      @NonNull Guideline guideLineLoadingTopHorizontal, @NonNull AppCompatTextView txtDuration) {
    this.rootView = rootView;
    this.adContainerEndCall = adContainerEndCall;
    this.btnContinueCall = btnContinueCall;
    this.btnReportEndCallUI = btnReportEndCallUI;
    this.guideLineCenterVertical = guideLineCenterVertical;
    this.guideLineLoadingBottomHorizontal = guideLineLoadingBottomHorizontal;
    this.guideLineLoadingTopHorizontal = guideLineLoadingTopHorizontal;
    this.txtDuration = txtDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallEndBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent-derived layout params and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only to build layout params. Attachment is left to the next
    // step, so the returned view is always the layout root rather than parent.
    View root = inflater.inflate(R.layout.activity_call_end, parent, false);
    // If attachToParent is true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallEndBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ad_container_end_call;
      FrameLayout adContainerEndCall = ViewBindings.findChildViewById(rootView, id);
      if (adContainerEndCall == null) {
        break missingId;
      }

      id = R.id.btnContinueCall;
      MaterialButton btnContinueCall = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueCall == null) {
        break missingId;
      }

      id = R.id.btnReportEndCallUI;
      MaterialButton btnReportEndCallUI = ViewBindings.findChildViewById(rootView, id);
      if (btnReportEndCallUI == null) {
        break missingId;
      }

      id = R.id.guideLineCenterVertical;
      Guideline guideLineCenterVertical = ViewBindings.findChildViewById(rootView, id);
      if (guideLineCenterVertical == null) {
        break missingId;
      }

      id = R.id.guideLineLoadingBottomHorizontal;
      Guideline guideLineLoadingBottomHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideLineLoadingBottomHorizontal == null) {
        break missingId;
      }

      id = R.id.guideLineLoadingTopHorizontal;
      Guideline guideLineLoadingTopHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideLineLoadingTopHorizontal == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      AppCompatTextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout for this cast. Any other root type gets through every
      // lookup and then fails here with a ClassCastException instead of the missing-view message.
      return new ActivityCallEndBinding((ConstraintLayout) rootView, adContainerEndCall,
          btnContinueCall, btnReportEndCallUI, guideLineCenterVertical,
          guideLineLoadingBottomHorizontal, guideLineLoadingTopHorizontal, txtDuration);
    }
    // The message carries the full resource name, such as
    // "com.belvovio.freevideochat:id/txtDuration", rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
