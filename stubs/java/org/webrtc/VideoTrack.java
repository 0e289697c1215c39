// Stand-in for WebRTC's VideoTrack: a video track; no frames come to it, so sinks are not kept.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
    }
}
