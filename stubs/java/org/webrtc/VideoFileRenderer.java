// Stand-in for WebRTC's VideoFileRenderer: creates the output file; no frames come, so it stays empty.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFileRenderer implements VideoSink {

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        new FileOutputStream(outputFile).close();
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
