// Stand-in for WebRTC's Camera1Enumerator: lists the cameras android.hardware.Camera reports (named
// as WebRTC names them), and makes capturers that start, stop and switch between those cameras
// but deliver no frames. Switch callbacks run on the caller's thread.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

import java.util.Arrays;

public class Camera1Enumerator implements CameraEnumerator {

    /** captureToTexture is accepted as in WebRTC; the stand-in captures nothing either way. */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = cameraInfo(i);
            String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            names[i] = "Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return cameraInfo(cameraIndex(deviceName)).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        cameraIndex(deviceName);
        return new Camera1Capturer(deviceName, eventsHandler);
    }

    private int cameraIndex(String deviceName) {
        int index = Arrays.asList(getDeviceNames()).indexOf(deviceName);
        if (index < 0) {
            throw new IllegalArgumentException("No such camera: " + deviceName);
        }
        return index;
    }

    private static Camera.CameraInfo cameraInfo(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info;
    }

    private class Camera1Capturer implements CameraVideoCapturer {
        private final CameraEventsHandler eventsHandler;
        private String cameraName;
        private CapturerObserver capturerObserver;
        private boolean capturing;

        Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler) {
            this.cameraName = cameraName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (capturerObserver == null) {
                throw new RuntimeException("CameraCapturer must be initialized before calling startCapture.");
            }
            if (capturing) return;
            capturing = true;
            if (eventsHandler != null) eventsHandler.onCameraOpening(cameraName);
        }

        @Override
        public synchronized void stopCapture() {
            if (!capturing) return;
            capturing = false;
            if (eventsHandler != null) eventsHandler.onCameraClosed();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
            String[] names = getDeviceNames();
            String error = null;
            if (names.length < 2) {
                error = "No camera to switch to.";
            } else if (!capturing) {
                error = "switchCamera: camera is not running.";
            }
            if (error != null) {
                if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError(error);
                return;
            }
            int next = (Arrays.asList(names).indexOf(cameraName) + 1) % names.length;
            if (eventsHandler != null) eventsHandler.onCameraClosed();
            cameraName = names[next];
            if (eventsHandler != null) eventsHandler.onCameraOpening(cameraName);
            if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(isFrontFacing(cameraName));
        }
    }
}
