// Stand-in for WebRTC's EglBase: no real EGL; it keeps the config, surface and released state and
// refuses what real EGL would refuse (a pbuffer without a pbuffer config, makeCurrent without a surface).
package org.webrtc;

import android.opengl.EGL14;

public class EglBase {

    /** Identifies an EGL context so that renderers and codecs can share it. */
    public static class Context {
        Context() {
        }
    }

    private static final int[] CONFIG_PLAIN = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
    public static final int[] CONFIG_PIXEL_BUFFER = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};

    private final int[] configAttributes;
    private final Context eglContext = new Context();
    private boolean hasSurface;
    private boolean released;

    /** sharedContext is accepted as in WebRTC; with no real EGL there is nothing to share. */
    EglBase(Context sharedContext, int[] configAttributes) {
        this.configAttributes = configAttributes.clone();
    }

    public static EglBase create() {
        return new EglBase(null, CONFIG_PLAIN);
    }

    public Context getEglBaseContext() {
        checkIsNotReleased();
        return eglContext;
    }

    public void createDummyPbufferSurface() {
        checkIsNotReleased();
        if (hasSurface) {
            throw new RuntimeException("Already has an EGLSurface");
        }
        if ((configValue(EGL14.EGL_SURFACE_TYPE) & EGL14.EGL_PBUFFER_BIT) == 0) {
            throw new RuntimeException("Failed to create pixel buffer surface with size 1x1: EGL_BAD_MATCH");
        }
        hasSurface = true;
    }

    public void makeCurrent() {
        checkIsNotReleased();
        if (!hasSurface) {
            throw new RuntimeException("No EGLSurface - can't make current");
        }
    }

    public void release() {
        checkIsNotReleased();
        hasSurface = false;
        released = true;
    }

    private int configValue(int attribute) {
        for (int i = 0; i + 1 < configAttributes.length; i += 2) {
            if (configAttributes[i] == attribute) return configAttributes[i + 1];
        }
        return 0;
    }

    private void checkIsNotReleased() {
        if (released) {
            throw new RuntimeException("This object has been released");
        }
    }
}
