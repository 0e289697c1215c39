// Stand-in for WebRTC's AudioSource: the source of an audio track; there is no microphone behind it.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
