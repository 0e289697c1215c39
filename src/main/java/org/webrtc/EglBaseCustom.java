package org.webrtc;

/**
 * Lives in the WebRTC package so it can reach EglBase's package-private constructor: makes an
 * EglBase that shares sharedContext, with the given EGL config attributes.
 */
public class EglBaseCustom {

    public static EglBase m9329c(EglBase.Context sharedContext, int[] configAttributes) {
        return new EglBase(sharedContext, configAttributes);
    }
}
