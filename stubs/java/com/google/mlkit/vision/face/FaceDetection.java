// Stand-in for ML Kit's FaceDetection: face detection is switched off, so it hands out no detector.
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return null;
    }
}
