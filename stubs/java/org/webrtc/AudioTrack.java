// Stand-in for WebRTC's AudioTrack: an audio track; there is no sound behind it.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
