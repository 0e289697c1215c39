/*
 * Binds the warning_dialog layout, a FrameLayout root holding one MaterialButton and one
 * AppCompatTextView. bind looks up only these two IDs and reuses the root itself as
 * dialogContainer. If a lookup finds nothing, bind throws a NullPointerException that names the
 * missing resource.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;

public final class WarningDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnAccept;

  /**
   * This is the same object as rootView. It is exposed publicly under this name, while getRoot()
   * returns it through the ViewBinding interface.
   */
  @NonNull
  public final FrameLayout dialogContainer;

  @NonNull
  public final AppCompatTextView txtWarningTitle;

  private WarningDialogBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnAccept,
      @NonNull FrameLayout dialogContainer, @NonNull AppCompatTextView txtWarningTitle) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.dialogContainer = dialogContainer;
    this.txtWarningTitle = txtWarningTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies LayoutParams, because inflating with attachToRoot true
    // would return parent instead of the new root. When attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.warning_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If txtWarningTitle is missing, id was changed from R.id.btnAccept to R.id.txtWarningTitle
    // just before the failed lookup, so the message names the title view, not the button.
    missingId: {
      id = R.id.btnAccept;
      MaterialButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // The root is cast instead of searched for, so this step never breaks out. The cast throws
      // ClassCastException if the layout root is not a FrameLayout.
      FrameLayout dialogContainer = (FrameLayout) rootView;

      id = R.id.txtWarningTitle;
      AppCompatTextView txtWarningTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtWarningTitle == null) {
        break missingId;
      }

      return new WarningDialogBinding((FrameLayout) rootView, btnAccept, dialogContainer,
          txtWarningTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
