// Stand-in for WebRTC's VideoFrame: no stand-in makes frames, so it carries nothing; only face
// detection (switched off) reads buffers.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoFrame {

    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    private VideoFrame() {
    }

    public Buffer getBuffer() {
        return null;
    }

    public int getRotation() {
        return 0;
    }

    public void retain() {
    }

    public void release() {
    }
}
