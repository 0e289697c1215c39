package com.belvovio.freevideochat.facedetection;

import com.google.mlkit.common.MlKitException;

import org.webrtc.VideoFrame;

/** An interface to process video frames with ML Kit detectors. */
public interface VisionImageProcessor {
    /**
     * Processes an I420 video frame buffer, releasing it either way; returns true if the frame
     * was accepted for detection.
     */
    boolean process(VideoFrame.I420Buffer image, FrameMetadata frameMetadata) throws MlKitException;

    /** Stops the underlying machine learning model and release resources. */
    void stop();
}
