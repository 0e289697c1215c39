// Stand-in for WebRTC's YuvHelper: only face detection (switched off) copies frames, so it copies nothing.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {

    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    }

    public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    }
}
