// Stand-in for ML Kit's FaceDetector: has no model, so every image gives an empty list of faces;
// once closed, process gives a failed task, as ML Kit does.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private final FaceDetectorOptions options;
    private volatile boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new MlKitException("This detector is already closed!", MlKitException.UNAVAILABLE));
        }
        return Tasks.forResult(new ArrayList<Face>());
    }

    public void close() {
        closed = true;
    }
}
