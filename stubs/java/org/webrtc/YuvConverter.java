// Stand-in for WebRTC's YuvConverter: the app only makes and releases one; with no GL textures
// to convert, it holds nothing.
package org.webrtc;

public class YuvConverter {

    public YuvConverter() {
    }

    public void release() {
    }
}
