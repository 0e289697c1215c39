// Stand-in for WebRTC's VideoSource: the source of video tracks; its capturer observer gets no
// frames, so nothing goes to the tracks.
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = frame -> {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /** Holds nothing native, so there is nothing to free. */
    public void dispose() {
    }
}
