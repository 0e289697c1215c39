// Stand-in for WebRTC's YuvHelper: copies I420 planes, in Java, into one packed buffer (Y, then U, then V).
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {

    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int size = width * height + 2 * chromaWidth * chromaHeight;
        if (dst.capacity() < size) {
            throw new IllegalArgumentException("Expected destination buffer capacity to be at least "
                    + size + " was " + dst.capacity());
        }
        ByteBuffer out = dst.duplicate();
        out.clear();
        copyPlane(srcY, srcStrideY, out, width, height);
        copyPlane(srcU, srcStrideU, out, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, out, chromaWidth, chromaHeight);
    }

    private static void copyPlane(ByteBuffer src, int stride, ByteBuffer out, int width, int height) {
        byte[] row = new byte[width];
        ByteBuffer in = src.duplicate();
        for (int y = 0; y < height; y++) {
            in.position(y * stride);
            in.get(row);
            out.put(row);
        }
    }
}
