// Stand-in for ML Kit's FaceDetector: face detection is switched off, so it has no model and does nothing.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class FaceDetector {
    private FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        return null;
    }

    public void close() {
    }
}
