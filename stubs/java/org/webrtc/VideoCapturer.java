// Stand-in for WebRTC's VideoCapturer: a source of frames for a CapturerObserver.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    boolean isScreencast();

    void dispose();
}
