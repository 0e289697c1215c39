// Stand-in for WebRTC's SurfaceViewRenderer: a real SurfaceView (so layouts can declare it) that
// takes frames between init and release and reports the first frame and size changes to its
// events; nothing is drawn. isMirror() is extra, so tests can read the mirror flag.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Object lock = new Object();
    private boolean initialized;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private volatile boolean mirror;
    private volatile boolean enableHardwareScaler;
    private volatile RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (lock) {
            if (initialized) {
                throw new IllegalStateException("Already initialized");
            }
            initialized = true;
            this.rendererEvents = rendererEvents;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
        }
    }

    /** Frames are dropped after this; init may be called again. Calling it twice is harmless. */
    public void release() {
        synchronized (lock) {
            initialized = false;
            rendererEvents = null;
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        enableHardwareScaler = enabled;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (lock) {
            if (!initialized) return;
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                if (rendererEvents != null) rendererEvents.onFirstFrameRendered();
            }
            int width = frame.getBuffer().getWidth();
            int height = frame.getBuffer().getHeight();
            if (width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation) {
                frameWidth = width;
                frameHeight = height;
                frameRotation = frame.getRotation();
                if (rendererEvents != null) rendererEvents.onFrameResolutionChanged(width, height, frameRotation);
            }
        }
    }
}
