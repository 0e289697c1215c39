// Stand-in for WebRTC's DefaultVideoDecoderFactory: keeps its EGL context; there are no codecs behind it.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    private final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
