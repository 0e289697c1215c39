// Stand-in for WebRTC's PeerConnectionFactory: makes the stand-in sources, tracks, streams and peer
// connections. Like WebRTC, it needs initialize() first, and it owns one signaling thread on which
// all observer callbacks of its peer connections run, in order.
package org.webrtc;

import android.content.Context;
import android.util.Log;

import org.webrtc.audio.AudioDeviceModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PeerConnectionFactory {
    private static final String TAG = "PeerConnectionFactory";
    private static volatile InitializationOptions initializationOptions;

    public static class InitializationOptions {
        final Context applicationContext;
        final String fieldTrials;
        final boolean enableInternalTracer;

        private InitializationOptions(Builder builder) {
            applicationContext = builder.applicationContext;
            fieldTrials = builder.fieldTrials;
            enableInternalTracer = builder.enableInternalTracer;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private String fieldTrials = "";
            private boolean enableInternalTracer;

            private Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                this.enableInternalTracer = enableInternalTracer;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(this);
            }
        }
    }

    /** Factory-wide options; the stand-in has no network or encryption for them to change. */
    public static class Options {
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDeviceModule;
        private DefaultVideoEncoderFactory videoEncoderFactory;
        private DefaultVideoDecoderFactory videoDecoderFactory;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initializationOptions == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    /** One thread at most, so tasks run in order; it ends after a second without work. */
    final ExecutorService signalingThread = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "signaling_thread");
                thread.setDaemon(true);
                return thread;
            });

    private PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
        initializationOptions = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The stand-in records no trace, so there is never a capture to stop. */
    public static void stopInternalTracingCapture() {
    }

    /** Returns null, as WebRTC does, when an ICE server URL has no stun:, stuns:, turn: or turns: scheme. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        for (PeerConnection.IceServer server : rtcConfig.iceServers) {
            for (String url : server.urls) {
                if (!url.matches("(stuns?|turns?):.+")) {
                    Log.e(TAG, "Invalid ICE server URL: " + url);
                    return null;
                }
            }
        }
        return new PeerConnection(this, rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /** A null source gives a track that never gets frames (WebRTC itself would throw here). */
    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        if (source != null) {
            source.addTrack(track);
        }
        return track;
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
