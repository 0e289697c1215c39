package org.webrtc;

/**
 * Makes an EglBase that shares sharedContext, with the given EGL config attributes, through
 * WebRTC's public EglBase.create.
 */
public class EglBaseCustom {

    public static EglBase m9329c(EglBase.Context sharedContext, int[] configAttributes) {
        return EglBase.create(sharedContext, configAttributes);
    }
}
