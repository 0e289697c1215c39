/*
 * Holds typed references to every view of the guide_page layout, whose root is a FrameLayout. The
 * form views are one checkbox, one text input, two spinners, several buttons, image and text
 * views, and five ConstraintLayout guidelines. You get an instance from inflate, which builds the
 * view tree and passes it to bind, or by calling bind directly on a tree that already exists. bind
 * resolves each child by ID in a fixed order and builds the binding only when all of them exist;
 * otherwise it throws a NullPointerException that names the first missing ID. After construction
 * every public field points at a live, non-null view.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;

public final class GuidePageBinding implements ViewBinding {
  /**
   * This is the same FrameLayout object that guidePages refers to. It stays private and is handed
   * out through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainerEndCall;

  @NonNull
  public final MaterialButton btnAccept;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final MaterialButton btnContinueCall;

  @NonNull
  public final MaterialButton btnReportEndCallUI;

  @NonNull
  public final ConstraintLayout callEndDurationUI;

  @NonNull
  public final AppCompatCheckBox chkTerms;

  @NonNull
  public final AppCompatEditText edtDisplayName;

  /**
   * The five Guideline fields are bound like any other view, so removing any one of them from the
   * layout makes bind throw.
   */
  @NonNull
  public final Guideline guideLineBottomAppName;

  @NonNull
  public final Guideline guideLineBottomProfilePicture;

  @NonNull
  public final Guideline guideLineCenterVertical;

  @NonNull
  public final Guideline guideLineLoadingBottomHorizontal;

  @NonNull
  public final Guideline guideLineLoadingTopHorizontal;

  /**
   * This field is not found by ID lookup: bind assigns the root view itself here, so it always
   * equals getRoot().
   */
  @NonNull
  public final FrameLayout guidePages;

  @NonNull
  public final AppCompatImageView imgAppIcon;

  @NonNull
  public final AppCompatImageView imgUserInfoIcon;

  @NonNull
  public final LinearLayout linOtherDetail;

  @NonNull
  public final AppCompatSpinner spinnerAge;

  @NonNull
  public final AppCompatSpinner spinnerGender;

  @NonNull
  public final ConstraintLayout termsPage;

  @NonNull
  public final AppCompatTextView txtAppName;

  @NonNull
  public final AppCompatTextView txtDuration;

  @NonNull
  public final TextView txtTermsAndPrivacy;

  @NonNull
  public final ConstraintLayout userInfoPage;

  /**
   * The constructor is private, so instances come only from bind, which passes a non-null view for
   * every parameter. Because the fields are final, a binding keeps pointing at the same views for
   * its whole lifetime.
   */
  private GuidePageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainerEndCall,
      @NonNull MaterialButton btnAccept, @NonNull MaterialButton btnContinue,
      @NonNull MaterialButton btnContinueCall, @NonNull MaterialButton btnReportEndCallUI,
      @NonNull ConstraintLayout callEndDurationUI, @NonNull AppCompatCheckBox chkTerms,
      @NonNull AppCompatEditText edtDisplayName, @NonNull Guideline guideLineBottomAppName,
      @NonNull Guideline guideLineBottomProfilePicture, @NonNull Guideline guideLineCenterVertical,
      @NonNull Guideline guideLineLoadingBottomHorizontal,
      @NonNull Guideline guideLineLoadingTopHorizontal, @NonNull FrameLayout guidePages,
      @NonNull AppCompatImageView imgAppIcon, @NonNull AppCompatImageView imgUserInfoIcon,
      @NonNull LinearLayout linOtherDetail, @NonNull AppCompatSpinner spinnerAge,
      @NonNull AppCompatSpinner spinnerGender, @NonNull ConstraintLayout termsPage,
      @NonNull AppCompatTextView txtAppName, @NonNull AppCompatTextView txtDuration,
      @NonNull TextView txtTermsAndPrivacy, @NonNull ConstraintLayout userInfoPage) {
    this.rootView = rootView;
    this.adContainerEndCall = adContainerEndCall;
    this.btnAccept = btnAccept;
    this.btnContinue = btnContinue;
    this.btnContinueCall = btnContinueCall;
    this.btnReportEndCallUI = btnReportEndCallUI;
    this.callEndDurationUI = callEndDurationUI;
    this.chkTerms = chkTerms;
    this.edtDisplayName = edtDisplayName;
    this.guideLineBottomAppName = guideLineBottomAppName;
    this.guideLineBottomProfilePicture = guideLineBottomProfilePicture;
    this.guideLineCenterVertical = guideLineCenterVertical;
    this.guideLineLoadingBottomHorizontal = guideLineLoadingBottomHorizontal;
    this.guideLineLoadingTopHorizontal = guideLineLoadingTopHorizontal;
    this.guidePages = guidePages;
    this.imgAppIcon = imgAppIcon;
    this.imgUserInfoIcon = imgUserInfoIcon;
    this.linOtherDetail = linOtherDetail;
    this.spinnerAge = spinnerAge;
    this.spinnerGender = spinnerGender;
    this.termsPage = termsPage;
    this.txtAppName = txtAppName;
    this.txtDuration = txtDuration;
    this.txtTermsAndPrivacy = txtTermsAndPrivacy;
    this.userInfoPage = userInfoPage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This overload inflates with no parent, so the layout_ attributes of the root are not turned
   * into LayoutParams and the root is left detached until the caller places it.
   */
  @NonNull
  public static GuidePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return parent instead of
    // the new root, and bind would then search the wrong view. parent is still passed so that the
    // root gets LayoutParams suited to it.
    View root = inflater.inflate(R.layout.guide_page, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing child ID throws only after the root has already been
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static GuidePageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before searching. The first null result breaks out of this
    // block with id still naming that view, and later IDs are never checked. Example: if
    // edtDisplayName is absent, the seven lookups before it succeed, id holds R.id.edtDisplayName,
    // and the exception below names that entry.
    missingId: {
      id = R.id.ad_container_end_call;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself. Its generic result is cast to the type of the local variable, so a view of a
      // different class under this ID fails with ClassCastException instead of null.
      FrameLayout adContainerEndCall = ViewBindings.findChildViewById(rootView, id);
      if (adContainerEndCall == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      MaterialButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      MaterialButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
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

      id = R.id.callEndDurationUI;
      ConstraintLayout callEndDurationUI = ViewBindings.findChildViewById(rootView, id);
      if (callEndDurationUI == null) {
        break missingId;
      }

      id = R.id.chkTerms;
      AppCompatCheckBox chkTerms = ViewBindings.findChildViewById(rootView, id);
      if (chkTerms == null) {
        break missingId;
      }

      id = R.id.edtDisplayName;
      AppCompatEditText edtDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (edtDisplayName == null) {
        break missingId;
      }

      id = R.id.guideLineBottomAppName;
      Guideline guideLineBottomAppName = ViewBindings.findChildViewById(rootView, id);
      if (guideLineBottomAppName == null) {
        break missingId;
      }

      id = R.id.guideLineBottomProfilePicture;
      Guideline guideLineBottomProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (guideLineBottomProfilePicture == null) {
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

      // The root itself is used here rather than a lookup, so this step has no missing-ID case.
      // This cast, and the one in the return below, throw ClassCastException if the layout root is
      // not a FrameLayout.
      FrameLayout guidePages = (FrameLayout) rootView;

      id = R.id.imgAppIcon;
      AppCompatImageView imgAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAppIcon == null) {
        break missingId;
      }

      id = R.id.imgUserInfoIcon;
      AppCompatImageView imgUserInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgUserInfoIcon == null) {
        break missingId;
      }

      id = R.id.linOtherDetail;
      LinearLayout linOtherDetail = ViewBindings.findChildViewById(rootView, id);
      if (linOtherDetail == null) {
        break missingId;
      }

      id = R.id.spinnerAge;
      AppCompatSpinner spinnerAge = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAge == null) {
        break missingId;
      }

      id = R.id.spinnerGender;
      AppCompatSpinner spinnerGender = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGender == null) {
        break missingId;
      }

      id = R.id.termsPage;
      ConstraintLayout termsPage = ViewBindings.findChildViewById(rootView, id);
      if (termsPage == null) {
        break missingId;
      }

      id = R.id.txtAppName;
      AppCompatTextView txtAppName = ViewBindings.findChildViewById(rootView, id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      AppCompatTextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtTermsAndPrivacy;
      TextView txtTermsAndPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (txtTermsAndPrivacy == null) {
        break missingId;
      }

      id = R.id.userInfoPage;
      ConstraintLayout userInfoPage = ViewBindings.findChildViewById(rootView, id);
      if (userInfoPage == null) {
        break missingId;
      }

      // This line is reached only when all 23 lookups succeeded, so every field of the new binding
      // is non-null.
      return new GuidePageBinding((FrameLayout) rootView, adContainerEndCall, btnAccept,
          btnContinue, btnContinueCall, btnReportEndCallUI, callEndDurationUI, chkTerms,
          edtDisplayName, guideLineBottomAppName, guideLineBottomProfilePicture,
          guideLineCenterVertical, guideLineLoadingBottomHorizontal, guideLineLoadingTopHorizontal,
          guidePages, imgAppIcon, imgUserInfoIcon, linOtherDetail, spinnerAge, spinnerGender,
          termsPage, txtAppName, txtDuration, txtTermsAndPrivacy, userInfoPage);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, ending in something
    // like id/chkTerms, so the message names the view rather than an integer. Throwing here
    // instead of returning a partial binding keeps the @NonNull contract on every field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
