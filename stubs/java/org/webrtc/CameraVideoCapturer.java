// Stand-in for WebRTC's CameraVideoCapturer: a camera capturer that can switch to the next camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraOpening(String cameraName);

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** switchEventsHandler may be null. */
    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
