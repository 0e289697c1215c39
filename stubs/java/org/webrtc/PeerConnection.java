// Stand-in for WebRTC's PeerConnection, with no network or media, for the settings that the app
// gives (one bundled transport, every track sent and received). Its SDP lists the local streams'
// tracks; a remote SDP's a=msid lines make the remote stream. A local description brings host ICE
// candidates, and both descriptions bring ICE CONNECTED. Peers in one process know each other by
// their ice-ufrag, so closing one reports DISCONNECTED to the other. As in WebRTC, every observer
// callback runs on the factory's signaling thread, in the order of the calls that caused it.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRenegotiationNeeded();
    }

    /** The stand-in contacts no STUN or TURN server, so it keeps none of their details. */
    public static class IceServer {
        public static Builder builder(String url) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    /** The app's settings, which the stand-in follows without reading them. */
    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    private static final Map<String, PeerConnection> PEERS_BY_UFRAG = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(50000);

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final String iceUfrag = UUID.randomUUID().toString().substring(0, 8);
    private volatile boolean closed;

    // Touched only on the signaling thread.
    private final List<MediaStream> localStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteUfrag;
    private boolean connected;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        PEERS_BY_UFRAG.put(iceUfrag, this);
    }

    public boolean addStream(final MediaStream stream) {
        post(() -> {
            localStreams.add(stream);
            observer.onRenegotiationNeeded();
        });
        return true;
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp())));
    }

    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp())));
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            boolean first = localDescription == null;
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            if (first) {
                for (String address : hostAddresses()) {
                    observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 "
                            + address + " " + NEXT_PORT.getAndIncrement() + " typ host"));
                }
            }
            maybeConnect();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            remoteDescription = sdp;
            MediaStream stream = null;
            String kind = null;
            for (String line : sdp.description.split("\r\n")) {
                if (line.startsWith("a=ice-ufrag:")) {
                    remoteUfrag = line.substring(12);
                } else if (line.startsWith("m=")) {
                    kind = line.substring(2, line.indexOf(' '));
                } else if (line.startsWith("a=msid:")) {
                    String[] ids = line.substring(7).split(" ");
                    if (stream == null) stream = new MediaStream(ids[0]);
                    if (kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                        stream.addTrack(new AudioTrack(ids[1]));
                    } else {
                        stream.addTrack(new VideoTrack(ids[1]));
                    }
                }
            }
            if (stream != null) observer.onAddStream(stream);
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    /** The stand-in needs no remote candidates to connect; false only once closed. */
    public boolean addIceCandidate(final IceCandidate candidate) {
        return !closed;
    }

    public void close() {
        if (closed) return;
        closed = true;
        PEERS_BY_UFRAG.remove(iceUfrag, this);
        post(() -> {
            PeerConnection remote = remoteUfrag == null ? null : PEERS_BY_UFRAG.get(remoteUfrag);
            if (remote != null) {
                remote.post(() -> {
                    if (!remote.closed && remote.connected) {
                        remote.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                    }
                });
            }
        });
    }

    /** Closes the connection; there is nothing native to free. */
    public void dispose() {
        close();
    }

    private void post(Runnable task) {
        factory.signalingThread.execute(task);
    }

    private void maybeConnect() {
        if (localDescription != null && remoteDescription != null && !connected) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** An audio and a video section, each listing the local tracks of its kind as "a=msid:stream track". */
    private String writeSdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\na=ice-ufrag:").append(iceUfrag).append("\r\n");
        for (String kind : new String[]{MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND}) {
            boolean audio = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96").append("\r\n");
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
                    sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }

    /** Each local IPv4 address, or loopback if there is none. */
    private static List<String> hostAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) continue;
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address) addresses.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            // No interfaces to list: fall back to loopback below.
        }
        if (addresses.isEmpty()) {
            addresses.add(InetAddress.getLoopbackAddress().getHostAddress());
        }
        return addresses;
    }
}
