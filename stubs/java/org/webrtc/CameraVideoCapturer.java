// Stand-in for WebRTC's CameraVideoCapturer: a camera capturer that can switch to the next camera.
// The app passes no handlers, so the handler interfaces declare nothing.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
