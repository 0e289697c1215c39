/*
 * Runs a video call with one remote peer. It shows a waiting overlay, fetches room, user and ICE
 * server data from the backend, and once camera and microphone are permitted it builds the WebRTC
 * factory, camera capture and local tracks. SignallingClient callbacks drive the exchange: the
 * initiator creates the peer connection and sends an offer, the other side answers, and both trade
 * ICE candidates over the signalling channel. The call timer starts when the answer lands or a
 * "call_connect" emoji arrives, and it hides the overlay. If the waiting countdown runs out first,
 * LocalVideoActivity opens instead, and every exit goes through hangup, which disposes the WebRTC
 * objects and finishes the activity.
 */
package com.belvovio.freevideochat;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvovio.freevideochat.databinding.ActivityCallBinding;
import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.digiutils.CustomPeerConnectionObserver;
import com.belvovio.freevideochat.digiutils.CustomSdpObserver;
import com.belvovio.freevideochat.digiutils.SignallingClient;
import com.belvovio.freevideochat.digiutils.VideoCallAudioManager;
import com.belvovio.freevideochat.facedetection.BlurImageProcessor;
import com.belvovio.freevideochat.facedetection.FaceDetectionProcessor;
import com.belvovio.freevideochat.facedetection.RendererStatic;
import com.belvovio.freevideochat.facedetection.VisionRenderer;
import com.belvovio.freevideochat.nbbpreference.AppPref;
import com.belvovio.freevideochat.retro_api.ApiClient;
import com.belvovio.freevideochat.retro_api.InterfaceCalling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives signalling events plus face detection and blur callbacks; the face and blur callback
 * bodies shown here are empty.
 */
public class VideoCallActivity extends AppCompatActivity implements SignallingClient.SignalingInterface, FaceDetectionProcessor.FaceDetectionEvents, BlurImageProcessor.BlurImageEvents {

    public static final int ALL_PERMISSIONS_CODE = 1;
    public static final String ARG_PARAM_EVENT_ID = "event_id";
    public static final String SAVE_REMOTE_VIDEO_TO_FILE = "fake_video_url";
    /**
     * Seconds of connected call, counted by durationRunnable and formatted with
     * Constant.formatHHMMSS in hangup(String) and onDestroy.
     */
    long call_duration = 0;
    final Handler handlerDuration = new Handler();
    /**
     * Ticks once a second on the looper the activity was built on. Each tick adds one second to
     * call_duration, and every fifth tick (at 5, 10, 15 s and so on) resets faceDetectionCounter
     * and rebuilds the drawing cache of the picture-in-picture view. It reposts itself until
     * startTimer or hangup removes the handler's callbacks.
     */
    private final Runnable durationRunnable = new Runnable() {
        public void run() {
            call_duration++;
            faceDetectionCounter++;
            if (faceDetectionCounter == 5) {
                faceDetectionCounter = 0;
                _binding.pipVideoView.setDrawingCacheEnabled(true);
                _binding.pipVideoView.buildDrawingCache();
            }
            handlerDuration.postDelayed(this, 1000);
        }
    };
    /**
     * Static, so it is shared by every instance and outlives the activity. getLoginInfo appends
     * the servers from the backend, and start adds a single default STUN server only when the list
     * is still empty.
     */
    public static List<PeerConnection.IceServer> peerIceServersList = new ArrayList<>();
    private final boolean faceDetection = false;
    /**
     * Every sink that receives remote video frames; initVideos fills it and gotRemoteStream
     * attaches each one to the remote track.
     */
    private final List<VideoSink> remoteSinks = new ArrayList<>();
    private VideoCallAudioManager audioManager;
    private final Handler handlerWaiting = new Handler();
    /**
     * Counts callWaitingCount down once per second and falls back to the local video when it
     * reaches zero. Starting at 25, it runs 25 decrementing ticks and then a 26th tick that calls
     * startLocalVideoActivity, about 26 seconds in all. hideWaitingDialog cancels it once the call
     * connects.
     */
    private final Runnable waitingRunnable = new Runnable() {
        public void run() {
            if (callWaitingCount != 0) {
                callWaitingCount--;
                handlerWaiting.postDelayed(this, 1000);
            } else {
                // call local video view
                startLocalVideoActivity();
            }
        }
    };
    private int faceDetectionCounter = 0;
    private boolean isMicOn = true;
    private boolean isFrontCameraOn = true;
    private EglBase rootEglBase;
    private PeerConnectionFactory peerConnectionFactory;
    // peerconnectionfactory is like a factory that creates all objects
    private VideoCapturer videoCapturer;
    // videocapturer is needed to make track of local stream
    // videocapturer has internal logic to read Camera data and create video frame from it
    private VideoTrack localVideoTrack;
    // we can use this track to deliver data to target EGLbase
    private AudioTrack localAudioTrack;
    /**
     * The proxies let the rendering target be set or cleared without touching the tracks; hangup
     * clears both before the views are released.
     */
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    private VideoSource videoSource;
    // videoSource is what we use to make videoTrack
    private AudioSource audioSource;
    private SurfaceTextureHelper surfaceTextureHelper;
    /** The process-wide handler in force when this screen was made; onDestroy puts it back. */
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    private PeerConnection localPeer;
    // we will track this object to add and get remote videos and audios
    SignallingClient signallingClient;
    /**
     * Ticks left in the waiting countdown, set by startTimerForCallWaiting.
     */
    private long callWaitingCount;
    private VisionRenderer visionRenderer;
    private ActivityCallBinding _binding;
    /**
     * Starts true so the first showBlurBitmap call swaps the video view for the blur image; only
     * showBlurBitmap clears it here.
     */
    private final AtomicBoolean makeBlurViewVisible = new AtomicBoolean(true);
    private final AtomicBoolean showingBlurView = new AtomicBoolean(true);
    private boolean isBlurViewControlsVisible = false;
    /**
     * _callEndEventId comes from the launching intent and carries the call duration back to the
     * caller; _reportUserEventId is replaced for every report dialog.
     */
    private String _callEndEventId, _reportUserEventId;
    private AppPref _appPref;
    /**
     * Upper bound for the wrap in startLocalVideoActivity, taken from the login response; it stays
     * 0 if login never succeeds.
     */
    private int total_video_count;

    public VideoCallActivity() {
        isMicOn = true;
        isFrontCameraOn = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates a RenderScript context and keeps it in a static field that other classes read.
        RendererStatic.renderScript = androidx.renderscript.RenderScript.create(getApplicationContext());
        _binding = ActivityCallBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());
        _appPref = AppPref.getInstance(this);
        _callEndEventId = getIntent().getStringExtra(ARG_PARAM_EVENT_ID);
        _binding.blurImageView.setVisibility(View.INVISIBLE);

        // The client must exist before getLoginInfo, because the login response writes the room
        // name into it.
        signallingClient = new SignallingClient(this);
        // The countdown starts at once, so the local video fallback still runs if the login
        // request never answers.
        showWaitingDialog();
        getLoginInfo();
        // Passing null publishes no duration here; finishing triggers onDestroy, whose
        // hangup("Destroy") publishes it.
        _binding.btnCallEnd.setOnClickListener(e -> hangup(null));
        _binding.btnReport.setOnClickListener(view -> showReportDialog(getString(R.string.report_user_message)));
        _binding.btnBlock.setOnClickListener(view -> showReportDialog(getString(R.string.block_user_message)));
        _binding.btnMic.setOnClickListener(e -> {
            // Does nothing until start has created the audio track. Disabling the track mutes it
            // without removing it from the stream.
            if (localAudioTrack != null) {
                if (isMicOn) {
                    isMicOn = false;
                    _binding.btnMic.setIconResource(R.drawable.ic_mic_off_icon);
                    localAudioTrack.setEnabled(false);
                } else {
                    isMicOn = true;
                    _binding.btnMic.setIconResource(R.drawable.ic_mic_on_icon);
                    localAudioTrack.setEnabled(true);
                }
            }
        });

        _binding.btnSwitchCamera.setOnClickListener(e -> {
            // The flag, the mirroring and the message to the peer change even when no capturer
            // exists; the peer uses the flag in onCameraSwitchNode to mirror its remote view.
            // switchCamera gets no completion handler.
            isFrontCameraOn = !isFrontCameraOn;
            _binding.pipVideoView.setMirror(isFrontCameraOn);
            signallingClient.emitChatSwitchCameramsg(isFrontCameraOn);
            if (videoCapturer != null) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
            performRotateAnimation(_binding.btnSwitchCamera, isFrontCameraOn);
        });
        // While connecting, this button only shows a toast.
        _binding.btnConnecting.setOnClickListener(e -> Toast.makeText(this, R.string.wait_when_connecting, Toast.LENGTH_SHORT).show());
    }

    // this code is to render videos in layouts
    // using  surfaceviewrenderer
    private void initVideos() {
        // The proxy goes in first so remote frames can reach the fullscreen view through
        // setTarget.
        remoteSinks.add(remoteProxyRenderer);
        // start calls initVideos first because the codec factories and the SurfaceTextureHelper
        // need this EGL context.
        rootEglBase = EglBase.create();
        _binding.pipVideoView.init(rootEglBase.getEglBaseContext(), null);
        _binding.pipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        _binding.fullscreenVideoView.init(rootEglBase.getEglBaseContext(), null);
        _binding.fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // Keeps the small local view drawn above the fullscreen surface.
        _binding.pipVideoView.bringToFront();
        _binding.pipVideoView.setZOrderMediaOverlay(true);
        _binding.pipVideoView.setEnableHardwareScaler(true);
        _binding.fullscreenVideoView.setEnableHardwareScaler(false);
        // When the intent carries a path, remote frames are also written to that file as a second
        // sink.
        String saveRemoteVideoToFile = getIntent().getStringExtra(SAVE_REMOTE_VIDEO_TO_FILE);
        // optionally also write the remote video to a file
        if (saveRemoteVideoToFile != null) {
            try {

                VideoFileRenderer videoFileRenderer = new VideoFileRenderer(saveRemoteVideoToFile, 0, 0, rootEglBase.getEglBaseContext());
                remoteSinks.add(videoFileRenderer);
            } catch (IOException e) {
                // An unopenable file is rethrown unchecked, so the error propagates out of start.
                throw new RuntimeException("Failed to open video file for output: " + saveRemoteVideoToFile, e);
            }
        }
    }

    @Override
    public void onBlurImageReady(Bitmap bitmap) {
    }

    /**
     * The first call while the flag is set hides the video and shows the blur views; later calls
     * only replace the bitmap.
     */
    private void showBlurBitmap(Bitmap blurBitmap) {

        _binding.blurImageView.setImageBitmap(blurBitmap);
        if (makeBlurViewVisible.get()) {
            makeBlurViewVisible.set(false);
            _binding.blurImageView.setVisibility(View.VISIBLE);
            _binding.fullscreenVideoView.setVisibility(View.GONE);
            _binding.blurView.setVisibility(View.VISIBLE);
        }
    }

    private void showFullscreenAfterBlur() {

        _binding.fullscreenVideoView.setVisibility(View.VISIBLE);
        // The video view shows at once, while the blur image stays on screen for another 250 ms.
        new Handler().postDelayed(() -> _binding.blurImageView.setVisibility(View.INVISIBLE), 250);
        _binding.blurView.setVisibility(View.INVISIBLE);
    }

    private static void unusedSuccessAction() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts only when exactly two results are both granted, matching the CAMERA and
        // RECORD_AUDIO request in getLoginInfo. Any other result, including an empty array from an
        // interrupted request, closes the screen.
        if (requestCode == ALL_PERMISSIONS_CODE && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            finish();
        }
    }

    /**
     * Each dialog gets a fresh event id, observed for this activity's lifecycle; a result of
     * ReportUserDialog.RESULT_YES means the user confirmed.
     */
    private void showReportDialog(String message) {

        // A fresh id per dialog keeps answers from an earlier dialog separate. The observer is
        // bound to this activity's lifecycle, and null data or any answer other than RESULT_YES
        // does nothing.
        _reportUserEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(_reportUserEventId).observe(this, data -> {
            if (data == null) return;
            if (NbbEvent2.getInt(data) == ReportUserDialog.RESULT_YES) {
                // isBlockingAllow comes from block_status in the login response.
                if (Constant.isBlockingAllow) {
                    submitReport();
                } else {
                    hangup(null);
                    Toast.makeText(this, getResources().getString(R.string.report_user_success_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ReportUserDialog.showDialog(getSupportFragmentManager(), _reportUserEventId, message);
    }

    void submitReport() {
        // Reports Constant.userID, set from the login response, together with this device's id.
        // Both callbacks hang up and show the same toast, so the user sees the same outcome
        // whether the request succeeds or fails.
        ApiClient.getClient().create(InterfaceCalling.class).blockedUser(Constant.userID, Constant.getDeviceId(this)).enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                hangup(null);
                Toast.makeText(VideoCallActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                hangup(null);
                Toast.makeText(VideoCallActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // this code is to start a video call

    public void start() {
        initVideos();
        // For example, when login returned no stun_server entries the list is empty, so exactly
        // one default STUN server is used.
        if (peerIceServersList == null || peerIceServersList.size() == 0) {
            peerIceServersList = new ArrayList<>();
            peerIceServersList.add(PeerConnection.IceServer
                    .builder("stun:stun.l.google.com:19302")
                    .createIceServer());
        }
        // A callback from init that reaches onTryToStart is harmless here, because onTryToStart
        // waits for localVideoTrack; start calls it again at the end for the initiator.
        signallingClient.init(this);
        PeerConnectionFactory.initialize(PeerConnectionFactory
                .InitializationOptions.builder(this)
                .setFieldTrials("WebRTC-IntelVP8/Enabled/")
                .setEnableInternalTracer(false)
                .createInitializationOptions());
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The encoder shares the EGL context and enables the Intel VP8 and H.264 high profile
        // options.
        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        AudioDeviceModule adm = createJavaAudioDevice();
        peerConnectionFactory = PeerConnectionFactory
                .builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .createPeerConnectionFactory();

        // A false argument to Camera1Enumerator makes it capture into byte buffers rather than
        // textures. A null result means there is no camera, and the code below copes with that.
        videoCapturer = createCameraCapture(new Camera1Enumerator(false));

        MediaConstraints audioConstraints = new MediaConstraints();
        // Capture is set up only when a camera was found; without one the video track stays
        // empty.
        videoSource = peerConnectionFactory.createVideoSource(videoCapturer != null && videoCapturer.isScreencast());
        if (videoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
            videoCapturer.initialize(surfaceTextureHelper, this, videoSource.getCapturerObserver());
        }
        // "100", "101" and the stream id "102" are local labels for the tracks and stream.
        localVideoTrack = peerConnectionFactory.createVideoTrack("100", videoSource);

        //create an AudioSource instance
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);
        // start capturing video 1024x 720 fps -> 30
        if (videoCapturer != null) {
            // Requests 1024x720 at 30 fps.
            videoCapturer.startCapture(1024, 720, 30);
        }
        // The local track feeds the pip view directly rather than through localProxyVideoSink, so
        // clearing the proxy does not stop the local preview.
        localVideoTrack.addSink(_binding.pipVideoView);
        // to show the video stream captured locally
        setSwappedFeeds();
        // Only the initiator tries to connect right away; the other side builds its connection
        // when the offer arrives.
        if (signallingClient.isInitiator) {
            onTryToStart();
        }
    }


    /**
     * The remote video fills the screen and the local preview sits in the small view, mirrored
     * because capture starts on the front camera.
     */
    private void setSwappedFeeds() {
        localProxyVideoSink.setTarget(_binding.pipVideoView);
        remoteProxyRenderer.setTarget(_binding.fullscreenVideoView);
        _binding.fullscreenVideoView.setMirror(false);
        _binding.pipVideoView.setMirror(true);
    }

    @Override
    public void onTryToStart() {
        runOnUiThread(() -> {
            // All three guards must pass: not started yet, local media ready and channel ready.
            // Setting isStarted makes later calls skip, so only one peer connection is built.
            if (!signallingClient.isStarted && localVideoTrack != null && signallingClient.isChannelReady) {
                createPeerConnection();
                signallingClient.isStarted = true;
                if (signallingClient.isInitiator) {
                    doCall();

                }
            }
        });
    }

    // this to create a peerConnection instance
    private void createPeerConnection() {
        // Built from the shared ICE list with TCP candidates off, audio and video bundled on one
        // transport, RTCP multiplexed, and gathering kept running after the first candidates.
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(peerIceServersList);
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        configuration.keyType = PeerConnection.KeyType.ECDSA;
        localPeer = peerConnectionFactory.createPeerConnection(configuration,  //RTCConfiguration parameter
                new CustomPeerConnectionObserver("localPeerCreation") {
                    @Override
                    public void onIceCandidate(IceCandidate iceCandidate) {
                        super.onIceCandidate(iceCandidate);
                        // Every locally gathered candidate is sent to the peer through the
                        // IceCandidate overload of onIceCandidateReceived.
                        onIceCandidateReceived(iceCandidate);
                    }

                    @Override
                    public void onAddStream(MediaStream mediaStream) {
                        super.onAddStream(mediaStream);

                        gotRemoteStream(mediaStream);
                    }

                    @Override
                    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                        super.onIceConnectionChange(iceConnectionState);
                        if (iceConnectionState != null) {
                            // Only the DISCONNECTED state ends the call here; it is matched by its
                            // name.
                            if (iceConnectionState.toString().equals("DISCONNECTED")) {
                                runOnUiThread(() -> hangup(null));

                            }
                        }
                    }
                });
        // The tracks are added right after creation, before any offer or answer, so the session
        // description includes them.
        addStreamToLocalPeer();
    }

    //Adding the CameraStream to our PeerConnection
    private void addStreamToLocalPeer() {
        //creating local mediastream
        final MediaStream stream = peerConnectionFactory.createLocalMediaStream("102");
        stream.addTrack(localAudioTrack);
        stream.addTrack(localVideoTrack);
        localPeer.addStream(stream);

    }

    private void doCall() {
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        // The offer asks to receive both audio and video from the peer.
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        localPeer.createOffer(new CustomSdpObserver("localCreateOffer") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                // The offer becomes the local description and is then sent over signalling; errors
                // from setting it only reach the logging observer.
                localPeer.setLocalDescription(new CustomSdpObserver("localSetLocalDesc"), sessionDescription);
                signallingClient.emitMessage(sessionDescription);
            }
        }, sdpMediaConstraints);
    }

    /**
     * Received remote peer's media stream. we will get the first video track and render it
     */
    private void gotRemoteStream(MediaStream stream) {
        //we have remote video stream. add to the renderer.
        final VideoTrack videoTrack = stream.videoTracks.get(0);
        // The sinks are attached on the UI thread.
        runOnUiThread(() -> {
            try {
                for (VideoSink videoSink : remoteSinks) {
                    videoTrack.addSink(videoSink);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * SignallingCallback - called when the room is created - i.e. you are the initiator
     */
    @Override
    public void onCreatedRoom() {
        // The room creator and the joiner both send the same message over the channel.
        signallingClient.emitMessage("got user media");
    }

    /**
     * SignallingCallback - called when you join the room - you are a participant
     */
    @Override
    public void onJoinedRoom() {
        signallingClient.emitMessage("got user media");
    }

    /**
     * SignallingCallback - called when a remote peer joined the room
     */
    @Override
    public void onNewPeerJoined() {
    }

    /**
     * SignallingCallback - called when the remote peer sends an ICE candidate; it is added to localPeer
     */
    @Override
    public void onIceCandidateReceived(JSONObject data) {
        try {
            if (localPeer != null) {
                // The JSON keys map to the candidate's sdpMid (id), m-line index (label) and SDP
                // text (candidate). Candidates that arrive before localPeer exists are dropped.
                localPeer.addIceCandidate(new IceCandidate(
                        data.getString("id"),
                        data.getInt("label"),
                        data.getString("candidate")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewEmoji(JSONObject data) {
        try {
            if (data != null) {
                String emoji_name = data.getString("emoji_name");
                // The non-initiator starts its timer here, when the initiator sends "call_connect"
                // from onAnswerReceived.
                if (emoji_name.equals("call_connect")) {
                    // now start the timer
                    startTimer();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewMessage(JSONObject data) {
    }

    @Override
    public void onCameraSwitchNode(JSONObject data) {
        if (data != null) {
            try {
                boolean cameraFlag = data.getBoolean("cameraFlag");
                // Mirrors the remote view by the peer's front-camera flag, which the peer sends
                // from its switch-camera button.
                _binding.fullscreenVideoView.setMirror(cameraFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SignallingCallback - Remote peer hung up
     */
    @Override
    public void onRemoteHangUp(String msg) {
        // Hangs up on the UI thread because hangup releases views.
        runOnUiThread(() -> hangup(null));
    }

    /**
     * SignallingCallback - called when remote peer sends offer
     */
    @Override
    public void onOfferReceived(final JSONObject data) {
        runOnUiThread(() -> {
            // The non-initiator builds its peer connection here. runOnUiThread runs inline when
            // called on the UI thread, so onTryToStart finishes and localPeer is set before the
            // check below. If the channel is not ready, localPeer stays null and the offer is
            // ignored.
            if (!signallingClient.isInitiator && !signallingClient.isStarted) {
                onTryToStart();
            }

            try {
                if (localPeer != null) {
                    localPeer.setRemoteDescription(new CustomSdpObserver("localSetRemote"),
                            new SessionDescription(SessionDescription.Type.OFFER, data.getString("sdp")));
                    doAnswer();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void doAnswer() {
        // Answers only after the remote offer is set, with no extra constraints; the answer
        // becomes the local description and is sent back over signalling.
        localPeer.createAnswer(new CustomSdpObserver("localCreateAns") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                if (localPeer != null) {
                    localPeer.setLocalDescription(new CustomSdpObserver("localSetLocal"), sessionDescription);
                    signallingClient.emitMessage(sessionDescription);
                }
            }
        }, new MediaConstraints());
    }

    /**
     * SignallingCallback - called when remote peer sends answer to your offer
     */
    @Override
    public void onAnswerReceived(JSONObject data) {
        try {
            // The type is lowercased because fromCanonicalForm expects forms such as "answer"; an
            // upper-case "ANSWER" becomes "answer".
            localPeer.setRemoteDescription(new CustomSdpObserver("localSetRemote"),
                    new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type")
                            .toLowerCase()), data.getString("sdp")));
            // Tells the peer the call is connected, so its onNewEmoji starts its timer, and then
            // starts this side's timer.
            signallingClient.emitChatEmoji("call_connect", 1, signallingClient.roomName);
            startTimer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local IceCandidate gathered
     */
    public void onIceCandidateReceived(IceCandidate iceCandidate) {
        //send the ice candidate to the other peer.
        signallingClient.emitIceCandidate(iceCandidate);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * hangup(null) - To physically hang up the call , no save
     * hangup(action) - To hang up the call , save the effective duration of chat
     * */
    private void hangup(String action) {
        NbbLog.i(action);

        // For example, null and "fake" publish nothing, while "Destroy" publishes call_duration,
        // formatted by Constant.formatHHMMSS, when a call-end event id exists.
        if (action != null && !action.equalsIgnoreCase("fake")) {
            if (_callEndEventId != null && !_callEndEventId.isEmpty()) {
                NbbEvent2.getInstance().setEvent(_callEndEventId, Constant.formatHHMMSS(call_duration));
            }
        }

        hangup();
    }

    /**
     * Stops both tickers first so their runnables don't touch released views, then detaches the
     * remote proxy before the peer closes and the renderers are released, and then disposes the
     * WebRTC objects; finish runs even if a step throws.
     */
    private void hangup() {
        try {
            handlerDuration.removeCallbacksAndMessages(null);
            handlerWaiting.removeCallbacksAndMessages(null);
            remoteProxyRenderer.setTarget(null);
            localProxyVideoSink.setTarget(null);
            // Nulling what is closed or disposed lets a second hangup, such as the one from
            // onDestroy, skip it.
            if (localPeer != null) {
                localPeer.close();
                localPeer.dispose();
                localPeer = null;
            }
            // The signalling channel closes after the peer connection and before the views are
            // released.
            signallingClient.close();
            _binding.pipVideoView.release();
            _binding.fullscreenVideoView.release();
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (audioManager != null) {
                audioManager.stop();
                audioManager = null;
            }

            if (visionRenderer != null) {
                visionRenderer.release();
                visionRenderer = null;
            }
            if (peerConnectionFactory != null) {
                peerConnectionFactory.dispose();
                peerConnectionFactory = null;
            }
            if (rootEglBase != null) {
                rootEglBase.release();
                rootEglBase = null;
            }
            PeerConnectionFactory.stopInternalTracingCapture();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        ReportUserDialog.dismissDialog(getSupportFragmentManager());

        // Kept in Constant so the next getLoginInfo call sends this call's duration and user id.
        Constant.lastCallDuration = Constant.formatHHMMSS(call_duration);
        Constant.lastCallUserId = Constant.userID;
        // Puts back the process-wide uncaught exception handler that was in force when this screen
        // was made.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        // Passing "Destroy" publishes the call duration before the teardown runs again.
        hangup("Destroy");
        super.onDestroy();
    }

    private VideoCapturer createCameraCapture(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (final String deviceName : deviceNames) {
            // Front cameras are tried first; if createCapturer returns null for one, the loop
            // moves on to the next device.
            if (enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Front facing camera not found, try something else
        for (final String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    AudioDeviceModule createJavaAudioDevice() {
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String s) {

            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {

            }

            @Override
            public void onWebRtcAudioRecordError(String s) {

            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {

            @Override
            public void onWebRtcAudioTrackError(String s) {

            }

            @Override
            public void onWebRtcAudioTrackInitError(String s) {

            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {

            }
        };

        // Turns off the hardware echo canceler and noise suppressor. The error callbacks above are
        // empty, so audio device errors are not acted on here.
        return JavaAudioDeviceModule.builder(this)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    // fetches room, user and ice server info for this device
    void getLoginInfo() {
        // Sends the device id, a fixed string, and the previous call's duration and user id that
        // onDestroy stored in Constant.
        ApiClient.getClient().create(InterfaceCalling.class).getLoginInformation(Constant.getDeviceId(this), "Live-Talk-Studio ", Constant.lastCallDuration, Constant.lastCallUserId).enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                VideoCallUserModel model = response.body();
                if (model != null) {
                    // The room name must be set before start, which runs signallingClient.init.
                    signallingClient.roomName = model.room_id;
                    NbbLog.e("ROOM NAME ::" + model.room_id);
                    Constant.userID = model.user_id;
                    total_video_count=model.video_count;
                    Constant.local_video_url = model.video_link;
                    Constant.isBlockingAllow = model.block_status;
                    ArrayList<StunServerModel> stun_server = model.stun_server;
                    if (stun_server != null && stun_server.size() > 0) {
                        for (int i = 0; i < stun_server.size(); i++) {
                            StunServerModel stunServer = stun_server.get(i);
                            // Each backend entry becomes an IceServer with its URL, username and
                            // password, appended to the static list.
                            peerIceServersList.add(PeerConnection.IceServer
                                    .builder(stunServer.getUrl())
                                    .setUsername(stunServer.getUsername())
                                    .setPassword(stunServer.getPassword())
                                    .createIceServer());
                        }

                    }
                    // With both permissions already granted the call starts now; otherwise it
                    // starts from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(VideoCallActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VideoCallActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        start();
                    } else {
                        ActivityCompat.requestPermissions(VideoCallActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, ALL_PERMISSIONS_CODE);
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                // Failure is only logged; the waiting countdown still runs out and opens the local
                // video.
                NbbLog.e("ROOM", "EEEE" + t.getMessage());
            }
        });
    }

    public void startTimer() {

        // Points both proxies at their views again in case they were cleared.
        localProxyVideoSink.setTarget(_binding.pipVideoView);
        remoteProxyRenderer.setTarget(_binding.fullscreenVideoView
        );
        // hideWaitingDialog also cancels the waiting countdown, so the local video fallback cannot
        // fire after a connect.
        runOnUiThread(this::hideWaitingDialog);
        audioManager = VideoCallAudioManager.create(getApplicationContext());
        audioManager.start((audioDevice, availableAudioDevices) -> {

        });
        // now start duration count
        call_duration = 0;
        // Removing pending ticks first means a second startTimer call, such as from both the
        // answer and the emoji path, still leaves one ticker running.
        handlerDuration.removeCallbacksAndMessages(null);
        handlerDuration.postDelayed(durationRunnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void showWaitingDialog() {
        _binding.constraintWaiting.setVisibility(View.VISIBLE);
        startTimerForCallWaiting();
    }

    void hideWaitingDialog() {
        _binding.constraintWaiting.setVisibility(View.GONE);
        handlerWaiting.removeCallbacksAndMessages(null);

    }

    public void startTimerForCallWaiting() {
        // For example, a count of 25 gives about 26 seconds before startLocalVideoActivity runs.
        callWaitingCount = Constant.getRandomNoBetweenTwoNo(20, 30);
        handlerWaiting.removeCallbacksAndMessages(null);
        handlerWaiting.postDelayed(waitingRunnable, 1000);
    }

    void startLocalVideoActivity() {
        // pick the next video in sequence, wrapping around
        int videoCounter = _appPref.getVideoCounter();
        videoCounter=videoCounter+1;
        if(videoCounter>total_video_count){
            videoCounter=1;
        }
        String ext="";
        String video_link = Constant.local_video_url;
        // Needs Constant.local_video_url, normally set by getLoginInfo. Only the file name is
        // rewritten: for "dir/3.mp4" the extension is "mp4" and the result is "dir/4.mp4". A name
        // with no dot, or only a leading one, gets an empty extension and becomes "dir/4.".
        String video_short=video_link.substring(video_link.lastIndexOf("/")+1);
        int extensionPosition = video_short.lastIndexOf('.');
        if(extensionPosition>0){
            ext=video_short.substring(extensionPosition+1);
        }
        video_link=video_link.substring(0,video_link.length()-video_short.length())+videoCounter+"."+ext;
        Constant.local_video_url=video_link;
        _appPref.setVideoCounter(videoCounter);
        Intent intent = new Intent(this, LocalVideoActivity.class);
        intent.putExtra(ARG_PARAM_EVENT_ID, _callEndEventId);
        startActivity(intent);
        // "fake" publishes nothing; the onDestroy that follows the finish then calls
        // hangup("Destroy").
        hangup("fake");
        // finish this activity

    }

    private void performRotateAnimation(View v, boolean toFrontCamera) {
        // Turning to the front camera rotates 0 to 360 degrees, and turning back rotates 360 to 0,
        // so the spin direction alternates over one second.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("rotation", toFrontCamera ? 0F : 360F, toFrontCamera ? 360F : 0F));
        rotationAnimator.setDuration(1000L);
        rotationAnimator.start();
    }

    @Override
    public void onSuccess(int faceCount) {
    }

    @Override
    public void onFailure(String error) {

    }


    /**
     * Implementation detail: a VideoSink that can be updated with a new VideoSink on the fly.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                frame.getBuffer();
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

}
