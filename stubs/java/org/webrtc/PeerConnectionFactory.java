// Stand-in for WebRTC's PeerConnectionFactory: makes the stand-in sources, tracks, streams and peer
// connections. Like WebRTC, it needs initialize() first, and it owns one signaling thread on which
// all observer callbacks of its peer connections run, in order.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PeerConnectionFactory {
    private static volatile InitializationOptions initializationOptions;

    /** The stand-in has no field trials or tracer for these options to change. */
    public static class InitializationOptions {
        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    /** Factory-wide options; the stand-in has no network or encryption for them to change. */
    public static class Options {
    }

    /** The stand-in sends no media, so it keeps no audio device or codecs. */
    public static class Builder {
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory videoEncoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory videoDecoderFactory) {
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

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(this, observer);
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

    /** Like WebRTC, it needs a source: a null one throws. */
    public VideoTrack createVideoTrack(String id, VideoSource source) {
        Objects.requireNonNull(source, "source");
        return new VideoTrack(id);
    }

    /** Holds nothing native; the signaling thread ends by itself once idle. */
    public void dispose() {
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
