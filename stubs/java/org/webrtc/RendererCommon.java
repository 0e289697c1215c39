// Stand-in for WebRTC's RendererCommon: renderer events (the app passes none, so none are declared)
// and scaling types.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
