// Stand-in for WebRTC's SdpObserver: the results of createOffer/createAnswer and of setting a description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
