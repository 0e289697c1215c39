/*
 * Plays the video at Constant.local_video_url full-screen without controls, alongside a camera
 * preview and call buttons. A handler loop counts elapsed seconds from onCreate. When the screen
 * is destroyed, whether by the end button, the video ending or a confirmed report, that count is
 * formatted and sent through NbbEvent2 under the event id passed in the intent. Report and block
 * open the same confirmation dialog. Once confirmed, the screen calls the block API, or simply
 * closes when Constant.isBlockingAllow is false. The mic button toggles a flag and its icon, and
 * the camera button flips between front and back cameras with a spin animation.
 */
package com.belvovio.freevideochat;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.belvovio.freevideochat.databinding.LocalVideoActivityBinding;
import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.retro_api.ApiClient;
import com.belvovio.freevideochat.retro_api.InterfaceCalling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.controls.Facing;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalVideoActivity extends AppCompatActivity {

    private LocalVideoActivityBinding _binding;
    private String _reportUserEventId;
    private String _callEndEventId;
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent screenshot or records
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        _binding = LocalVideoActivityBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        // finish() only schedules closing, so the rest of onCreate still runs after a missing or
        // empty URL.
        if (Constant.local_video_url == null || Constant.local_video_url.equals(""))
            finish();
        // This caller-supplied id receives the formatted duration in onDestroy; without it no
        // duration is sent.
        _callEndEventId = getIntent().getStringExtra("event_id");

        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        // Binding the camera to this activity ties opening and closing the camera to the
        // activity's lifecycle.
        _binding.camera.setLifecycleOwner(this);

        NbbLog.i("VideoURL" + Constant.local_video_url);

        _binding.btnCallEnd.setOnClickListener(v -> finish());
        _binding.btnReport.setOnClickListener(v -> showReportDialog(getString(R.string.report_user_message)));
        // Report and block share one dialog and one submit path; only the message shown differs.
        _binding.btnBlock.setOnClickListener(v -> showReportDialog(getString(R.string.block_user_message)));

        _binding.btnMic.setOnClickListener(view -> {
            if (isMute) {
                isMute = false;
                _binding.btnMic.setIconResource(R.drawable.ic_mic_on_icon);
            } else {
                isMute = true;
                _binding.btnMic.setIconResource(R.drawable.ic_mic_off_icon);
            }
        });
        _binding.btnSwitchCamera.setOnClickListener(view -> {
            toggleCamera();
        });

        // Timing starts here, before the player is built, so the count covers the whole time on
        // screen rather than playback alone.
        startTimer();

        // Decoder fallback lets the player try another decoder when the preferred one fails to
        // initialise.
        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(getApplicationContext())
                        .setEnableDecoderFallback(true);

        player = new ExoPlayer.Builder(getApplicationContext(), renderersFactory).build();

        //embeddedPlayer
        _binding.playerView.setKeepContentOnPlayerReset(true);
        // No playback controls are shown, and zoom resize fills the view by cropping instead of
        // letterboxing.
        _binding.playerView.setUseController(false);
        _binding.playerView.setPlayer(player);
        _binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The end of the video closes the screen, which in turn sends the duration from
                // onDestroy.
                if (playbackState == Player.STATE_ENDED)
                    finish();
            }
        });

        if (player.isPlaying()) {
            player.stop();
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(Constant.local_video_url));
        player.setMediaItem(mediaItem);
        // Playback starts on its own once prepare() has made the player ready.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    final Handler handlerDuration = new Handler();
    /**
     * Elapsed seconds, only changed by durationRunnable and reset by startTimer, both on the
     * handler's thread.
     */
    long call_duration = 0;


    /**
     * Each run adds one second and schedules itself again one second later, so the loop keeps
     * going until its callbacks are removed.
     */
    private final Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {
            call_duration += 1;
            handlerDuration.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDestroy() {
        // The dialog is dismissed, the timer stopped and the player released (so the video does
        // not play on after the screen closes) before the duration is sent. The duration is
        // formatted, so 65 seconds becomes "00:01:05".
        ReportUserDialog.dismissDialog(getSupportFragmentManager());
        handlerDuration.removeCallbacksAndMessages(null);
        player.release();
        // Skipped when the screen was opened without an event id.
        if (_callEndEventId != null && !_callEndEventId.isEmpty())
            NbbEvent2.getInstance().setEvent(_callEndEventId, Constant.formatHHMMSS(call_duration));
        super.onDestroy();
    }

    private void toggleCamera() {
        // Switching is refused while a picture or a video is being captured.
        if (_binding.camera.isTakingPicture() || _binding.camera.isTakingVideo()) return;
        // toggleFacing returns the new facing, so BACK means the switch has just gone to the rear
        // camera.
        Facing facing = _binding.camera.toggleFacing();
        switch (facing) {
            case BACK: //if current camera is back
                NbbLog.i("back camera");
                performRotateAnimation(_binding.btnSwitchCamera, false);
                break;

            case FRONT: //if current camera is front
                NbbLog.i("front camera");
                performRotateAnimation(_binding.btnSwitchCamera, true);
                break;
        }
    }

    /**
     * The mic icon follows this flag: true shows the mic-off icon.
     */
    boolean isMute = false;

    public void startTimer() {
        call_duration = 0;
        // Removing pending callbacks first keeps a restart from running two counting loops at
        // once.
        handlerDuration.removeCallbacksAndMessages(null);
        handlerDuration.postDelayed(durationRunnable, 1000);
    }

    private void showReportDialog(String desc) {
        // A fresh id for each opening; the observer listens only to this id and is tied to this
        // activity.
        _reportUserEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(_reportUserEventId).observe(LocalVideoActivity.this, data -> {
            if (data == null) return;
            // RESULT_YES: the user confirmed the report in the dialog
            if (NbbEvent2.getInt(data) == ReportUserDialog.RESULT_YES) {
                if (Constant.isBlockingAllow) {
                    submitReport();
                } else {
                    // Without the API call, confirming closes the screen at once and shows the
                    // success toast.
                    finish();
                    Toast.makeText(LocalVideoActivity.this, getResources().getString(R.string.report_user_success_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ReportUserDialog.showDialog(getSupportFragmentManager(), _reportUserEventId, desc);
    }

    void submitReport() {
        InterfaceCalling apiInterface = ApiClient.getClient().create(InterfaceCalling.class);
        // Sends the current Constant.userID with this device's ANDROID_ID. The screen closes and
        // the same toast appears whether the request succeeds or fails.
        Call<VideoCallUserModel> call = apiInterface.blockedUser(Constant.userID, Constant.getDeviceId(LocalVideoActivity.this));
        call.enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                finish();
                Toast.makeText(LocalVideoActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                finish();
                Toast.makeText(LocalVideoActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void performRotateAnimation(View view, boolean isFrontCameraOn) {
        // Rotate 360 degree when toggle facing(camera switch)
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ROTATION, isFrontCameraOn ? 0 : 360, isFrontCameraOn ? 360 : 0));
        animator.setDuration(1000);
        animator.start();
    }

}
