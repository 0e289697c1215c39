// Stand-in for WebRTC's AudioSource: the source of an audio track; there is no microphone behind it.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    /** Holds nothing native, so there is nothing to free. */
    public void dispose() {
    }
}
