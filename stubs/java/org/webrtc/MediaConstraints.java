// Stand-in for WebRTC's MediaConstraints: the stand-in peer connection always sends and receives
// audio and video, so no constraint is read.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        public KeyValuePair(String key, String value) {
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
