// Stand-in for WebRTC's Camera1Enumerator: lists the cameras android.hardware.Camera reports (named
// as WebRTC names them), and makes capturers that start, stop and switch between those cameras
// but deliver no frames. Event and switch handlers are not called (the app passes none).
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
        return new Camera1Capturer(deviceName);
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
        private String cameraName;
        private CapturerObserver capturerObserver;
        private boolean capturing;

        Camera1Capturer(String cameraName) {
            this.cameraName = cameraName;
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
            capturing = true;
        }

        @Override
        public synchronized void stopCapture() {
            capturing = false;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        /** Does nothing with fewer than two cameras or while not capturing. */
        @Override
        public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
            String[] names = getDeviceNames();
            if (names.length < 2 || !capturing) return;
            cameraName = names[(Arrays.asList(names).indexOf(cameraName) + 1) % names.length];
        }
    }
}
