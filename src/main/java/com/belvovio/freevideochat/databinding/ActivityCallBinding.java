/*
 * Holds typed references to the views of the call screen layout so callers reach them without
 * repeated lookups. Either inflate overload builds the view tree from R.layout.activity_call and
 * hands it to bind, which finds every required child by id in a fixed order and passes them to the
 * private constructor. bind can also be called directly on a tree inflated elsewhere. The
 * resulting object cannot change: each field is final and set once, and getRoot returns the
 * ConstraintLayout that bind received. Any absent child stops construction with a
 * NullPointerException naming that id, so a caller never gets a partly filled binding.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.webrtc.SurfaceViewRenderer;

/**
 * Instances exist only through bind, since the constructor is private; the public final fields are
 * what screen code reads and acts on.
 */
public final class ActivityCallBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView aviLoader;

  @NonNull
  public final ImageView blurImageView;

  @NonNull
  public final TextView blurNotice;

  @NonNull
  public final RelativeLayout blurView;

  @NonNull
  public final MaterialButton btnBlock;

  @NonNull
  public final MaterialButton btnCallEnd;

  @NonNull
  public final MaterialButton btnConnecting;

  @NonNull
  public final MaterialButton btnMic;

  @NonNull
  public final MaterialButton btnReport;

  @NonNull
  public final MaterialButton btnSwitchCamera;

  @NonNull
  public final View circleView;

  @NonNull
  public final ConstraintLayout constraintWaiting;

  /**
   * The binding only locates this org.webrtc renderer; nothing here initialises it or attaches a
   * video source, so that remains the caller's job before frames can be drawn.
   */
  @NonNull
  public final SurfaceViewRenderer fullscreenVideoView;

  @NonNull
  public final Guideline guideLineCenterVertical;

  @NonNull
  public final Guideline guideLineLoadingBottomHorizontal;

  @NonNull
  public final Guideline guideLineLoadingCenterHorizontal;

  @NonNull
  public final Guideline guideLineLoadingTopHorizontal;

  @NonNull
  public final SurfaceViewRenderer pipVideoView;

  /**
   * Stores each reference as given without checking it; bind is the only caller and has already
   * tested every one for null.
   */
  private ActivityCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView aviLoader, @NonNull ImageView blurImageView,
      @NonNull TextView blurNotice, @NonNull RelativeLayout blurView,
      @NonNull MaterialButton btnBlock, @NonNull MaterialButton btnCallEnd,
      @NonNull MaterialButton btnConnecting, @NonNull MaterialButton btnMic,
      @NonNull MaterialButton btnReport, @NonNull MaterialButton btnSwitchCamera,
      @NonNull View circleView, @NonNull ConstraintLayout constraintWaiting,
      @NonNull SurfaceViewRenderer fullscreenVideoView, @NonNull Guideline guideLineCenterVertical,
      @NonNull Guideline guideLineLoadingBottomHorizontal,
      @NonNull Guideline guideLineLoadingCenterHorizontal,
      @NonNull Guideline guideLineLoadingTopHorizontal,
      @NonNull SurfaceViewRenderer pipVideoView) {
    this.rootView = rootView;
    this.aviLoader = aviLoader;
    this.blurImageView = blurImageView;
    this.blurNotice = blurNotice;
    this.blurView = blurView;
    this.btnBlock = btnBlock;
    this.btnCallEnd = btnCallEnd;
    this.btnConnecting = btnConnecting;
    this.btnMic = btnMic;
    this.btnReport = btnReport;
    this.btnSwitchCamera = btnSwitchCamera;
    this.circleView = circleView;
    this.constraintWaiting = constraintWaiting;
    this.fullscreenVideoView = fullscreenVideoView;
    this.guideLineCenterVertical = guideLineCenterVertical;
    this.guideLineLoadingBottomHorizontal = guideLineLoadingBottomHorizontal;
    this.guideLineLoadingCenterHorizontal = guideLineLoadingCenterHorizontal;
    this.guideLineLoadingTopHorizontal = guideLineLoadingTopHorizontal;
    this.pipVideoView = pipVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent, so the root gets no layout params from a
   * container and stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while giving the inflater false lets it build layout params from the parent
    // without adding the view. Attaching is done separately so the method returns the inflated
    // layout root; if the inflater attached it, it would return parent instead.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    // A true attachToParent needs a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search the whole subtree under rootView, not only its direct children. The checks run
   * in declaration order, so when several views are missing the first one in this sequence is
   * reported; for example, if both btnMic and pip_video_view are absent, the message names btnMic.
   */
  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.avi_loader;
      AVLoadingIndicatorView aviLoader = ViewBindings.findChildViewById(rootView, id);
      if (aviLoader == null) {
        break missingId;
      }

      id = R.id.blur_image_view;
      ImageView blurImageView = ViewBindings.findChildViewById(rootView, id);
      if (blurImageView == null) {
        break missingId;
      }

      id = R.id.blur_notice;
      TextView blurNotice = ViewBindings.findChildViewById(rootView, id);
      if (blurNotice == null) {
        break missingId;
      }

      id = R.id.blur_view;
      RelativeLayout blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btnBlock;
      MaterialButton btnBlock = ViewBindings.findChildViewById(rootView, id);
      if (btnBlock == null) {
        break missingId;
      }

      id = R.id.btnCallEnd;
      MaterialButton btnCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnCallEnd == null) {
        break missingId;
      }

      id = R.id.btnConnecting;
      MaterialButton btnConnecting = ViewBindings.findChildViewById(rootView, id);
      if (btnConnecting == null) {
        break missingId;
      }

      id = R.id.btnMic;
      MaterialButton btnMic = ViewBindings.findChildViewById(rootView, id);
      if (btnMic == null) {
        break missingId;
      }

      id = R.id.btnReport;
      MaterialButton btnReport = ViewBindings.findChildViewById(rootView, id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      MaterialButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.circleView;
      View circleView = ViewBindings.findChildViewById(rootView, id);
      if (circleView == null) {
        break missingId;
      }

      id = R.id.constraintWaiting;
      ConstraintLayout constraintWaiting = ViewBindings.findChildViewById(rootView, id);
      if (constraintWaiting == null) {
        break missingId;
      }

      id = R.id.fullscreen_video_view;
      SurfaceViewRenderer fullscreenVideoView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenVideoView == null) {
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

      id = R.id.guideLineLoadingCenterHorizontal;
      Guideline guideLineLoadingCenterHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideLineLoadingCenterHorizontal == null) {
        break missingId;
      }

      id = R.id.guideLineLoadingTopHorizontal;
      Guideline guideLineLoadingTopHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideLineLoadingTopHorizontal == null) {
        break missingId;
      }

      // pip_video_view is the last of the eighteen lookups, so getting past this check means every
      // required child was found.
      id = R.id.pip_video_view;
      SurfaceViewRenderer pipVideoView = ViewBindings.findChildViewById(rootView, id);
      if (pipVideoView == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; a root of another type passes all the
      // lookups and then fails here with a ClassCastException.
      return new ActivityCallBinding((ConstraintLayout) rootView, aviLoader, blurImageView,
          blurNotice, blurView, btnBlock, btnCallEnd, btnConnecting, btnMic, btnReport,
          btnSwitchCamera, circleView, constraintWaiting, fullscreenVideoView,
          guideLineCenterVertical, guideLineLoadingBottomHorizontal,
          guideLineLoadingCenterHorizontal, guideLineLoadingTopHorizontal, pipVideoView);
    }
    // getResourceName yields "package:type/entry". For example, a missing avi_loader gives the
    // message "Missing required view with ID: com.belvovio.freevideochat:id/avi_loader".
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as an unchecked exception, so neither inflate nor bind ever returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
