// Stand-in for WebRTC's AudioTrack: a track of kind "audio"; there is no sound behind it.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
