// Stand-in for WebRTC's CapturerObserver: where a capturer hands its frames (a VideoSource's input).
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
