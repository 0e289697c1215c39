/*
 * Binds the main screen layout, R.layout.activity_main, whose root is a FrameLayout, to typed
 * fields. It covers an ad container, a start button, a plain view, four guidelines and a nested
 * guide page binding. inflate creates the tree and calls bind, which looks up each child in order
 * and hands the included guidePages view to GuidePageBinding.bind. bind then constructs the
 * binding, or throws a NullPointerException naming the first id not found. getRoot returns the
 * FrameLayout that was passed to bind.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final View circleView;

  @NonNull
  public final Guideline guideLineCenterVertical;

  @NonNull
  public final Guideline guideLineLoadingBottomHorizontal;

  @NonNull
  public final Guideline guideLineLoadingCenterHorizontal;

  @NonNull
  public final Guideline guideLineLoadingTopHorizontal;

  /**
   * Unlike the other fields, this holds a binding object rather than a view; it wraps the subtree
   * found under R.id.guidePages.
   */
  @NonNull
  public final GuidePageBinding guidePages;

  /**
   * Called only from bind, after every view argument has been checked for null and the nested
   * binding built.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull MaterialButton btnStart, @NonNull View circleView,
      @NonNull Guideline guideLineCenterVertical,
      @NonNull Guideline guideLineLoadingBottomHorizontal,
      @NonNull Guideline guideLineLoadingCenterHorizontal,
      @NonNull Guideline guideLineLoadingTopHorizontal, @NonNull GuidePageBinding guidePages) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnStart = btnStart;
    this.circleView = circleView;
    this.guideLineCenterVertical = guideLineCenterVertical;
    this.guideLineLoadingBottomHorizontal = guideLineLoadingBottomHorizontal;
    this.guideLineLoadingCenterHorizontal = guideLineLoadingCenterHorizontal;
    this.guideLineLoadingTopHorizontal = guideLineLoadingTopHorizontal;
    this.guidePages = guidePages;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching is done below, so the layout
    // root, not parent, is what gets bound and returned.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent with a null parent fails on this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btnStart;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.circleView;
      View circleView = ViewBindings.findChildViewById(rootView, id);
      if (circleView == null) {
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

      id = R.id.guidePages;
      // Fetched as a plain View because only its presence matters here; its own children are
      // resolved by GuidePageBinding.bind on the next step.
      View guidePages = ViewBindings.findChildViewById(rootView, id);
      if (guidePages == null) {
        break missingId;
      }
      // This call sits outside the missing-id handling, so any exception it throws propagates out
      // of this bind unchanged instead of producing the message below.
      GuidePageBinding binding_guidePages = GuidePageBinding.bind(guidePages);

      // The cast requires a FrameLayout root. A root of another type passes every lookup,
      // including the nested bind, and then throws a ClassCastException here.
      return new ActivityMainBinding((FrameLayout) rootView, adContainer, btnStart, circleView,
          guideLineCenterVertical, guideLineLoadingBottomHorizontal,
          guideLineLoadingCenterHorizontal, guideLineLoadingTopHorizontal, binding_guidePages);
    }
    // Resolves the int id to its "package:type/entry" name. A missing btnStart, for instance, is
    // reported as "com.belvovio.freevideochat:id/btnStart".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
