// Stand-in for WebRTC's MediaConstraints: mandatory key/value pairs (the app sets no optional ones).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();

    /** The value of the first mandatory pair with this key, or null. */
    String find(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.key.equals(key)) return pair.value;
        }
        return null;
    }
}
