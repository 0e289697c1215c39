// Stand-in for WebRTC's DefaultVideoDecoderFactory: there are no codecs behind it, so it keeps nothing.
package org.webrtc;

public class DefaultVideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
