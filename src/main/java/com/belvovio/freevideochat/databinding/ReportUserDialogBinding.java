/*
 * Binds the report_user_dialog layout: two MaterialButtons, six numbered AppCompatCheckBoxes and
 * an AppCompatTextView, all under a FrameLayout root. inflate produces the tree and bind resolves
 * each child by ID, building the binding only when every one exists. The root FrameLayout also
 * serves as dialogContainer, so that field and getRoot() are the same object.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;

public final class ReportUserDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnNo;

  @NonNull
  public final MaterialButton btnYes;

  /**
   * chk1 to chk6 are separate fields with no array or index, so code that handles them together
   * must name each one. bind checks them in numeric order.
   */
  @NonNull
  public final AppCompatCheckBox chk1;

  @NonNull
  public final AppCompatCheckBox chk2;

  @NonNull
  public final AppCompatCheckBox chk3;

  @NonNull
  public final AppCompatCheckBox chk4;

  @NonNull
  public final AppCompatCheckBox chk5;

  @NonNull
  public final AppCompatCheckBox chk6;

  @NonNull
  public final FrameLayout dialogContainer;

  @NonNull
  public final AppCompatTextView txtReportMessage;

  private ReportUserDialogBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnNo,
      @NonNull MaterialButton btnYes, @NonNull AppCompatCheckBox chk1, @NonNull AppCompatCheckBox chk2,
      @NonNull AppCompatCheckBox chk3, @NonNull AppCompatCheckBox chk4,
      @NonNull AppCompatCheckBox chk5, @NonNull AppCompatCheckBox chk6,
      @NonNull FrameLayout dialogContainer, @NonNull AppCompatTextView txtReportMessage) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.chk1 = chk1;
    this.chk2 = chk2;
    this.chk3 = chk3;
    this.chk4 = chk4;
    this.chk5 = chk5;
    this.chk6 = chk6;
    this.dialogContainer = dialogContainer;
    this.txtReportMessage = txtReportMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportUserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportUserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root rather than parent. Attaching is
    // done by the addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.report_user_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportUserDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The first null lookup breaks out with id naming that view. Example: if chk4 is absent,
    // btnNo, btnYes, chk1, chk2 and chk3 are found, id holds R.id.chk4 at the break, and
    // txtReportMessage is never searched.
    missingId: {
      id = R.id.btnNo;
      MaterialButton btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btnYes;
      MaterialButton btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.chk1;
      AppCompatCheckBox chk1 = ViewBindings.findChildViewById(rootView, id);
      if (chk1 == null) {
        break missingId;
      }

      id = R.id.chk2;
      AppCompatCheckBox chk2 = ViewBindings.findChildViewById(rootView, id);
      if (chk2 == null) {
        break missingId;
      }

      id = R.id.chk3;
      AppCompatCheckBox chk3 = ViewBindings.findChildViewById(rootView, id);
      if (chk3 == null) {
        break missingId;
      }

      id = R.id.chk4;
      AppCompatCheckBox chk4 = ViewBindings.findChildViewById(rootView, id);
      if (chk4 == null) {
        break missingId;
      }

      id = R.id.chk5;
      AppCompatCheckBox chk5 = ViewBindings.findChildViewById(rootView, id);
      if (chk5 == null) {
        break missingId;
      }

      id = R.id.chk6;
      AppCompatCheckBox chk6 = ViewBindings.findChildViewById(rootView, id);
      if (chk6 == null) {
        break missingId;
      }

      // dialogContainer is the cast root rather than a child lookup, so it cannot take the
      // missing-ID path. It also leaves id unchanged until txtReportMessage overwrites it.
      FrameLayout dialogContainer = (FrameLayout) rootView;

      id = R.id.txtReportMessage;
      AppCompatTextView txtReportMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtReportMessage == null) {
        break missingId;
      }

      return new ReportUserDialogBinding((FrameLayout) rootView, btnNo, btnYes, chk1, chk2, chk3,
          chk4, chk5, chk6, dialogContainer, txtReportMessage);
    }
    // getResourceName yields the package:type/entry name of id, so the exception text names the
    // missing view in the layout rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
