// Stand-in for WebRTC's YuvConverter: only face detection (switched off) makes and releases one; with
// no GL textures to convert, it holds nothing.
package org.webrtc;

public class YuvConverter {

    public void release() {
    }
}
