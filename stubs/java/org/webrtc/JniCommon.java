// Stand-in for WebRTC's JniCommon: only face detection (switched off) asks for buffers, so it hands out none.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {

    public static ByteBuffer nativeAllocateByteBuffer(int size) {
        return null;
    }

    public static void nativeFreeByteBuffer(ByteBuffer buffer) {
    }
}
