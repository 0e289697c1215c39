// Stand-in for WebRTC's JavaAudioDeviceModule: takes the app's settings and error callbacks but
// keeps none; no AudioRecord or AudioTrack is opened, so no callback is ever called.
package org.webrtc.audio;

import android.content.Context;

/**
 * Builder setters return the builder unchanged, and the built module wraps no native audio.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {

    /**
     * Declares no constants, unlike WebRTC's, so no error code can be made.
     */
    public enum AudioRecordStartErrorCode {}

    public enum AudioTrackStartErrorCode {}

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    private JavaAudioDeviceModule() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }
}
