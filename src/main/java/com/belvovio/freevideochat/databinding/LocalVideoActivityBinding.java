/*
 * Binds the local_video_activity layout, whose root is a RelativeLayout, to typed fields. The
 * fields are five MaterialButtons, a CameraView, a nested RelativeLayout and an ExoPlayer
 * StyledPlayerView. inflate creates the view tree and hands it to bind. bind resolves each child
 * by ID and either builds the binding or throws a NullPointerException that names the first absent
 * view.
 */
package com.belvovio.freevideochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.button.MaterialButton;
import com.belvovio.freevideochat.R;
import com.otaliastudios.cameraview.CameraView;

public final class LocalVideoActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnBlock;

  @NonNull
  public final MaterialButton btnCallEnd;

  @NonNull
  public final MaterialButton btnMic;

  @NonNull
  public final MaterialButton btnReport;

  @NonNull
  public final MaterialButton btnSwitchCamera;

  /**
   * CameraView and StyledPlayerView come from outside libraries, so the layout must declare these
   * exact classes. A plain View under these IDs fails the typed assignment in bind.
   */
  @NonNull
  public final CameraView camera;

  /**
   * This field is found among the children of the root, so it is a different view from getRoot().
   * No field in this binding refers to the root itself.
   */
  @NonNull
  public final RelativeLayout localVideoLayout;

  @NonNull
  public final StyledPlayerView playerView;

  private LocalVideoActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnBlock, @NonNull MaterialButton btnCallEnd,
      @NonNull MaterialButton btnMic, @NonNull MaterialButton btnReport,
      @NonNull MaterialButton btnSwitchCamera, @NonNull CameraView camera,
      @NonNull RelativeLayout localVideoLayout, @NonNull StyledPlayerView playerView) {
    this.rootView = rootView;
    this.btnBlock = btnBlock;
    this.btnCallEnd = btnCallEnd;
    this.btnMic = btnMic;
    this.btnReport = btnReport;
    this.btnSwitchCamera = btnSwitchCamera;
    this.camera = camera;
    this.localVideoLayout = localVideoLayout;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalVideoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalVideoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because true would make LayoutInflater return parent instead of the
    // new view. parent, when given, only supplies LayoutParams, and when attachToParent is true it
    // must be non-null for the addView call.
    View root = inflater.inflate(R.layout.local_video_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalVideoActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and whichever ID is first found missing is left in id for the
    // error message. Example: a layout without R.id.camera passes the five button checks and fails
    // on the sixth.
    missingId: {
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

      id = R.id.camera;
      CameraView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.local_video_layout;
      RelativeLayout localVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (localVideoLayout == null) {
        break missingId;
      }

      id = R.id.playerView;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException if the layout root is not a RelativeLayout,
      // which is the type getRoot declares.
      return new LocalVideoActivityBinding((RelativeLayout) rootView, btnBlock, btnCallEnd, btnMic,
          btnReport, btnSwitchCamera, camera, localVideoLayout, playerView);
    }
    // This is reached only through a break, so id always holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
