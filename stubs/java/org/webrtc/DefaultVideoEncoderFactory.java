// Stand-in for WebRTC's DefaultVideoEncoderFactory: there are no codecs behind it, so it keeps nothing.
package org.webrtc;

public class DefaultVideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
