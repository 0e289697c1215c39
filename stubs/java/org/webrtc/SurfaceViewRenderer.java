// Stand-in for WebRTC's SurfaceViewRenderer: a real SurfaceView (so layouts can declare it) that
// is initialized and released in turn and keeps the mirror flag; no frames come, so nothing is
// drawn. isMirror() is extra, so tests can read the mirror flag.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean initialized;
    private volatile boolean mirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (initialized) {
            throw new IllegalStateException("Already initialized");
        }
        initialized = true;
    }

    /** init may be called again after this. Calling it twice is harmless. */
    public synchronized void release() {
        initialized = false;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
