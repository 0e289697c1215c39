// Stand-in for WebRTC's PeerConnection, with no network or media. It keeps the offer/answer state
// machine, writes plain SDP from the local streams' tracks, makes the remote stream from the remote
// SDP's m= and a=msid lines, reports host ICE candidates once a local description is set, and
// reports ICE CONNECTED once both descriptions are set. Peers in one process know each other by
// their ice-ufrag, so closing one reports DISCONNECTED to the other. As in WebRTC, every observer
// callback runs on the factory's signaling thread, in the order of the calls that caused it.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** One m= section: its kind, mid, direction and "streamId trackId" msids. */
    private static class Media {
        final String kind;
        String mid;
        String direction = "sendrecv";
        final List<String> msids = new ArrayList<>();

        Media(String kind, String mid) {
            this.kind = kind;
            this.mid = mid;
        }

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }
    }

    private static final Map<String, PeerConnection> PEERS_BY_UFRAG = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(50000);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final String iceUfrag = randomString(8);
    private final String icePwd = randomString(24);
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private volatile boolean closed;

    // Touched only on the signaling thread.
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private int sessionVersion = 1;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private List<Media> localMedia;
    private List<Media> remoteMedia;
    private String remoteUfrag;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
        PEERS_BY_UFRAG.put(iceUfrag, this);
    }

    public boolean addStream(final MediaStream stream) {
        if (closed) return false;
        post(() -> {
            localStreams.add(stream);
            observer.onRenegotiationNeeded();
        });
        return true;
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            List<Media> sections = new ArrayList<>();
            for (String kind : new String[]{MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND}) {
                List<String> msids = localMsids(kind);
                String offerToReceive = constraints.find(kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
                boolean receive = offerToReceive != null ? Boolean.parseBoolean(offerToReceive) : !msids.isEmpty();
                if (!msids.isEmpty() || receive) {
                    sections.add(localSection(kind, kind, msids, receive));
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(sections)));
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
                return;
            }
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state.");
                return;
            }
            List<Media> sections = new ArrayList<>();
            for (Media remote : remoteMedia) {
                List<String> msids = remote.receives() ? localMsids(remote.kind) : new ArrayList<>();
                sections.add(localSection(remote.kind, remote.mid, msids, remote.sends()));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(sections)));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            List<Media> media = parseSdp(sdp.description);
            String error = checkDescription(sdp, media, true);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: " + error);
                return;
            }
            localDescription = sdp;
            localMedia = media;
            setSignalingState(nextState(sdp.type, true));
            sdpObserver.onSetSuccess();
            gatherCandidates();
            maybeConnect();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            List<Media> media = parseSdp(sdp.description);
            String error = checkDescription(sdp, media, false);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: " + error);
                return;
            }
            remoteDescription = sdp;
            remoteMedia = media;
            remoteUfrag = attribute(sdp.description, "a=ice-ufrag:");
            setSignalingState(nextState(sdp.type, false));
            for (MediaStream stream : addRemoteTracks(media)) {
                observer.onAddStream(stream);
            }
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    /** Stores the candidate; false only once closed. */
    public boolean addIceCandidate(final IceCandidate candidate) {
        if (closed) return false;
        post(() -> remoteCandidates.add(candidate));
        return true;
    }

    public void close() {
        if (closed) return;
        closed = true;
        PEERS_BY_UFRAG.remove(iceUfrag, this);
        post(() -> {
            PeerConnection remote = remoteUfrag == null ? null : PEERS_BY_UFRAG.get(remoteUfrag);
            if (remote != null) {
                remote.remoteClosed(iceUfrag);
            }
            signalingState = SignalingState.CLOSED;
            observer.onSignalingChange(SignalingState.CLOSED);
            setIceConnectionState(IceConnectionState.CLOSED, PeerConnectionState.CLOSED);
        });
    }

    private void remoteClosed(final String ufrag) {
        post(() -> {
            if (!closed && ufrag.equals(remoteUfrag) && iceConnectionState == IceConnectionState.CONNECTED) {
                setIceConnectionState(IceConnectionState.DISCONNECTED, PeerConnectionState.DISCONNECTED);
            }
        });
    }

    private void post(Runnable task) {
        factory.signalingThread.execute(task);
    }

    private String checkDescription(SessionDescription sdp, List<Media> media, boolean local) {
        if (closed) return "PeerConnection is closed.";
        if (media == null) return "Failed to parse SessionDescription.";
        if (nextState(sdp.type, local) == null) return "Called in wrong state: " + signalingState;
        return null;
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        SignalingState offered = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState answered = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (type == SessionDescription.Type.OFFER && (signalingState == SignalingState.STABLE || signalingState == offered)) {
            return offered;
        }
        if (type == SessionDescription.Type.ANSWER && signalingState == answered) {
            return SignalingState.STABLE;
        }
        return null;
    }

    private void setSignalingState(SignalingState state) {
        if (state == signalingState) return;
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void setIceConnectionState(IceConnectionState state, PeerConnectionState connectionState) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
        observer.onConnectionChange(connectionState);
    }

    /** Host candidates for each local IPv4 address (loopback if there is none), UDP and, if allowed, TCP. */
    private void gatherCandidates() {
        if (iceGatheringState != IceGatheringState.NEW) return;
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(iceGatheringState);
        int sections = config.bundlePolicy == BundlePolicy.MAXBUNDLE ? Math.min(1, localMedia.size()) : localMedia.size();
        for (int index = 0; index < sections; index++) {
            for (String address : hostAddresses()) {
                String mid = localMedia.get(index).mid;
                observer.onIceCandidate(new IceCandidate(mid, index, candidate("udp", address, NEXT_PORT.getAndIncrement(), 126, "")));
                if (config.tcpCandidatePolicy == TcpCandidatePolicy.ENABLED) {
                    observer.onIceCandidate(new IceCandidate(mid, index, candidate("tcp", address, 9, 90, " tcptype active")));
                }
            }
        }
        if (config.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
            iceGatheringState = IceGatheringState.COMPLETE;
            observer.onIceGatheringChange(iceGatheringState);
        }
    }

    private String candidate(String protocol, String address, int port, int typePreference, String extra) {
        long priority = ((long) typePreference << 24) + (65535L << 8) + 255;
        int foundation = (protocol + address).hashCode() & Integer.MAX_VALUE;
        return "candidate:" + foundation + " 1 " + protocol + " " + priority + " " + address + " " + port
                + " typ host" + extra + " generation 0 ufrag " + iceUfrag;
    }

    private void maybeConnect() {
        if (localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE
                || iceConnectionState != IceConnectionState.NEW) {
            return;
        }
        setIceConnectionState(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING);
        setIceConnectionState(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED);
    }

    /** Adds a track for each msid of the sending sections; returns the streams that are new. */
    private List<MediaStream> addRemoteTracks(List<Media> media) {
        List<MediaStream> added = new ArrayList<>();
        for (Media section : media) {
            if (!section.sends()) continue;
            for (String msid : section.msids) {
                String[] ids = msid.split(" ");
                String trackId = ids.length > 1 ? ids[1] : ids[0];
                MediaStream stream = remoteStreams.get(ids[0]);
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                    remoteStreams.put(ids[0], stream);
                    added.add(stream);
                }
                if (section.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                    if (findTrack(stream.audioTracks, trackId) == null) stream.addTrack(new AudioTrack(trackId));
                } else if (section.kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                    if (findTrack(stream.videoTracks, trackId) == null) stream.addTrack(new VideoTrack(trackId));
                }
            }
        }
        return added;
    }

    private static MediaStreamTrack findTrack(List<? extends MediaStreamTrack> tracks, String id) {
        for (MediaStreamTrack track : tracks) {
            if (track.id().equals(id)) return track;
        }
        return null;
    }

    private List<String> localMsids(String kind) {
        List<String> msids = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            List<? extends MediaStreamTrack> tracks = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? stream.audioTracks : stream.videoTracks;
            for (MediaStreamTrack track : tracks) {
                msids.add(stream.getId() + " " + track.id());
            }
        }
        return msids;
    }

    private static Media localSection(String kind, String mid, List<String> msids, boolean receive) {
        Media section = new Media(kind, mid);
        boolean send = !msids.isEmpty();
        section.direction = send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
        section.msids.addAll(msids);
        return section;
    }

    private String writeSdp(List<Media> sections) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\nt=0 0\r\n");
        StringBuilder mids = new StringBuilder();
        for (Media section : sections) {
            mids.append(' ').append(section.mid);
        }
        sdp.append("a=group:BUNDLE").append(mids).append("\r\n");
        for (Media section : sections) {
            sdp.append("m=").append(section.kind).append(" 9 UDP/TLS/RTP/SAVPF ")
                    .append(section.kind.equals("audio") ? "111" : "96").append("\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
            sdp.append("a=mid:").append(section.mid).append("\r\n");
            sdp.append("a=").append(section.direction).append("\r\n");
            if (config.rtcpMuxPolicy == RtcpMuxPolicy.REQUIRE) {
                sdp.append("a=rtcp-mux\r\n");
            }
            for (String msid : section.msids) {
                sdp.append("a=msid:").append(msid).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /** The m= sections of an SDP text, or null if it does not start with "v=0". */
    private static List<Media> parseSdp(String sdp) {
        if (sdp == null || !sdp.startsWith("v=0")) return null;
        List<Media> sections = new ArrayList<>();
        Media section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String kind = line.substring(2).split(" ")[0];
                section = new Media(kind, String.valueOf(sections.size()));
                sections.add(section);
            } else if (section == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                section.mid = line.substring(6).trim();
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                section.direction = line.substring(2);
            } else if (line.startsWith("a=msid:")) {
                section.msids.add(line.substring(7).trim());
            }
        }
        return sections;
    }

    private static String attribute(String sdp, String prefix) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(prefix)) return line.substring(prefix.length()).trim();
        }
        return null;
    }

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

    private static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return result.toString();
    }
}
