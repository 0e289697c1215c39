// Stand-in for WebRTC's VideoFileRenderer: writes the frames it gets to a .y4m file as raw I420.
// Unlike WebRTC it does not scale: a size of 0x0 takes the first frame's size, and frames of
// another size are skipped.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream videoOutFile;
    private int outputFileWidth;
    private int outputFileHeight;
    private boolean headerWritten;
    private boolean released;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        if ((outputFileWidth % 2) == 1 || (outputFileHeight % 2) == 1) {
            throw new IllegalArgumentException("Does not support uneven width or height");
        }
        this.outputFileWidth = outputFileWidth;
        this.outputFileHeight = outputFileHeight;
        videoOutFile = new FileOutputStream(outputFile);
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (released) return;
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            int width = i420.getWidth();
            int height = i420.getHeight();
            if (!headerWritten) {
                if (outputFileWidth == 0 || outputFileHeight == 0) {
                    outputFileWidth = width;
                    outputFileHeight = height;
                }
                write("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n");
                headerWritten = true;
            }
            if (width != outputFileWidth || height != outputFileHeight) return;
            ByteBuffer data = ByteBuffer.allocate(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2));
            YuvHelper.I420Copy(i420.getDataY(), i420.getStrideY(), i420.getDataU(), i420.getStrideU(),
                    i420.getDataV(), i420.getStrideV(), data, width, height);
            write("FRAME\n");
            videoOutFile.write(data.array());
        } catch (IOException e) {
            throw new RuntimeException("Error writing video to disk", e);
        } finally {
            i420.release();
        }
    }

    public synchronized void release() {
        if (released) return;
        released = true;
        try {
            videoOutFile.close();
        } catch (IOException e) {
            throw new RuntimeException("Error closing output file", e);
        }
    }

    private void write(String text) throws IOException {
        videoOutFile.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
