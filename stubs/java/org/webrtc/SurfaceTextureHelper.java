// Stand-in for WebRTC's SurfaceTextureHelper: the stand-in camera makes no frames, so there is no
// texture or capture thread behind it; it only stands for the helper a capturer is given.
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    /** There is no texture or thread to free. */
    public void dispose() {
    }
}
