/*
 * Implements the WebRTC SdpObserver with four empty callbacks, so an SDP create or set call can be
 * given an observer that ignores every result; the constructor appends the supplied label to the
 * class's canonical name to form tag.
 */
package com.belvovio.freevideochat.digiutils;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class CustomSdpObserver implements SdpObserver {

    private String tag = this.getClass().getCanonicalName();

    public CustomSdpObserver(String logTag) {
        tag = tag+" "+logTag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String s) {
    }

    @Override
    public void onSetFailure(String s) {
    }
}
