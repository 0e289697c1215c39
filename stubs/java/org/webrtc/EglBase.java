// Stand-in for WebRTC's EglBase: no real EGL; it hands out a context for renderers and codecs to
// share, and the surface calls that only face detection (switched off) makes do nothing.
package org.webrtc;

import android.opengl.EGL14;

public class EglBase {

    /** Identifies an EGL context so that renderers and codecs can share it. */
    public static class Context {
        Context() {
        }
    }

    public static final int[] CONFIG_PIXEL_BUFFER = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};

    private final Context eglContext = new Context();

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    /** sharedContext and configAttributes are accepted as in WebRTC; with no real EGL they change nothing. */
    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglContext;
    }

    public void createDummyPbufferSurface() {
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
