/*
 * Gives a WebRTC peer connection a ready-made observer in which each overridden callback writes
 * its event and argument to NbbLog under one tag fixed at construction. A subclass that overrides
 * a callback loses that log line unless it calls super.
 */
package com.belvovio.freevideochat.digiutils;

import com.dralevo.log.NbbLog;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Logs every callback under the given tag and does nothing else. Subclasses override the
 * callbacks they need; WebRTC calls them on its signaling thread, not the UI thread.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {

    private final String logTag;

    public CustomPeerConnectionObserver(String logTag) {
        // A tag of "caller" becomes "CustomPeerConnectionObserver caller", so lines from several
        // peer connections can be told apart in the log.
        this.logTag = "CustomPeerConnectionObserver " + logTag;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        NbbLog.i(logTag, "onSignalingChange() " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        NbbLog.i(logTag, "onIceConnectionChange() " + iceConnectionState);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        NbbLog.i(logTag, "onConnectionChange() " + peerConnectionState);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        NbbLog.i(logTag, "onIceGatheringChange() " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // The candidate is only logged through its toString; nothing here passes it on to the
        // other peer.
        NbbLog.i(logTag, "onIceCandidate() " + iceCandidate);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        NbbLog.i(logTag, "onAddStream() " + mediaStream);
    }

    @Override
    public void onRenegotiationNeeded() {
        NbbLog.i(logTag, "onRenegotiationNeeded()");
    }
}
