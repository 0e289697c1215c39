// Stand-in for WebRTC's AudioDeviceModule: the audio input/output a PeerConnectionFactory is built with.
package org.webrtc.audio;

public interface AudioDeviceModule {
}
