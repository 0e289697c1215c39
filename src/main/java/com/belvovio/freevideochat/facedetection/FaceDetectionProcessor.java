/*
 * Runs ML Kit face detection in accurate mode on the frames the base class accepts. It reports
 * only the number of faces found, or the failure message, to the listener.
 */
package com.belvovio.freevideochat.facedetection;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

public class FaceDetectionProcessor extends VisionProcessorBase<List<Face>> {

    public static final String TAG = "FaceDetectionProcessor";
    /**
     * Static, so every instance shares it; it turns true on the first successful detection.
     */
    public static boolean isFaceModelDownloaded = false;
    public boolean firstImageReceived = false;
    public Context context;

    public final FaceDetector detector;
    public FaceDetectionEvents events;

    public interface FaceDetectionEvents {
        void onSuccess(int numberOfFaces);
        void onFailure(String errStr);
    }

    public FaceDetectionProcessor(FaceDetectionEvents events, long maxFps, Context context) {
        this.events = events;
        this.context = context;

        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .build();

        detector = FaceDetection.getClient(options);

        // Integer milliseconds between accepted frames: maxFps 5 gives 200 and maxFps 3 gives 333,
        // while 0 turns the interval check off in process().
        if(maxFps != 0)
            TIME_BETWEEN_FRAMES = 1000/maxFps;
        else
            TIME_BETWEEN_FRAMES = 0;
    }

    @Override
    public void stop() {
        detector.close();
    }

    @Override
    public Task<List<Face>> detectInImage(InputImage image) {
        // firstImageReceived is set here only once the model is marked downloaded; before that,
        // onSuccess sets it.
        if(isFaceModelDownloaded && !firstImageReceived) {
            firstImageReceived = true;
        }

        return detector.process(image);
    }

    @Override
    public void onSuccess(List<Face> faces, FrameMetadata frameMetadata) {
        if(!isFaceModelDownloaded) {
            isFaceModelDownloaded = true;
            firstImageReceived = true;
        }

        if(events != null)
            events.onSuccess(faces.size());
    }

    @Override
    public void onFailure(Exception e) {
        // getMessage() may be null, and the listener receives it as is.
        if(events != null)
            events.onFailure(e.getMessage());
    }

}
