// Stand-in for WebRTC's DefaultVideoEncoderFactory: keeps its settings; there are no codecs behind it.
package org.webrtc;

public class DefaultVideoEncoderFactory {
    private final EglBase.Context eglContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public String toString() {
        return "DefaultVideoEncoderFactory(intelVp8=" + enableIntelVp8Encoder + ", h264High=" + enableH264HighProfile + ")";
    }
}
