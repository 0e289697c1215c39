// Stand-in for WebRTC's JniCommon: "native" byte buffers are plain direct buffers that the garbage collector frees.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {

    public static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    /** Nothing to free by hand: the buffer came from allocateDirect and goes with its last reference. */
    public static void nativeFreeByteBuffer(ByteBuffer buffer) {
    }
}
