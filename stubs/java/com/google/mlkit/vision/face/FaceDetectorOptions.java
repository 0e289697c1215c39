// Stand-in for ML Kit's FaceDetectorOptions: face detection is switched off, so no option is kept.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private FaceDetectorOptions() {
    }

    public static class Builder {

        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return null;
        }
    }
}
