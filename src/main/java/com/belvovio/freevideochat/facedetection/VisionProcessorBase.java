package com.belvovio.freevideochat.facedetection;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.JniCommon;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

/**
 * Abstract base class for ML Kit frame processors. Subclasses need to implement {@link
 * #onSuccess(Object, FrameMetadata)} to define what they want to with the detection results and
 * {@link #detectInImage(InputImage)} to specify the detector object.
 *
 * @param <T> The type of the detected feature.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    /**
     * Native copy of the frame under detection, freed in the task listeners. Only one frame is in
     * flight, because shouldThrottle makes process() refuse frames until a listener runs.
     */
    public ByteBuffer data;
    /**
     * Minimum ms between accepted frames, where 0 disables the limit. The default of 1000 allows
     * one frame per second.
     */
    public long TIME_BETWEEN_FRAMES = 1000;
    public long lastFrameTime = 0;
    public final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    public VisionProcessorBase() {

    }

    @Override
    public void stop() {
        // Subclasses may override this to release resources.
    }

    public abstract Task<T> detectInImage(InputImage image);

    public abstract void onSuccess(T results, FrameMetadata frameMetadata);

    public abstract void onFailure(Exception e);

    /**
     * Returns false, releasing i420Buffer, when a frame is still in detection or the interval has
     * not passed. On acceptance the buffer is released here once its planes are copied.
     */
    @Override
    public boolean process(final VideoFrame.I420Buffer i420Buffer, final FrameMetadata frameMetadata) {
        if (shouldThrottle.get()) {
            i420Buffer.release();
            return false;
        }

        if(TIME_BETWEEN_FRAMES != 0){
            long currentTime = System.currentTimeMillis();
            if(currentTime < lastFrameTime + TIME_BETWEEN_FRAMES) {
                i420Buffer.release();
                return false;
            }
            lastFrameTime = currentTime;
        }

        // 3/2 bytes per pixel, e.g. 1280x720 gives 1382400 bytes. V is copied before U, the plane
        // order of YV12.
        data = JniCommon.nativeAllocateByteBuffer(i420Buffer.getHeight() * i420Buffer.getWidth() * 3 / 2);

        YuvHelper.I420Copy(
                i420Buffer.getDataY(), i420Buffer.getStrideY(),
                i420Buffer.getDataV(), i420Buffer.getStrideV(),
                i420Buffer.getDataU(), i420Buffer.getStrideU(),
                data,
                i420Buffer.getWidth(), i420Buffer.getHeight()
        );

        i420Buffer.release();

        // Rewound so ML Kit reads from the first byte.
        data.rewind();

        final InputImage image = InputImage.fromByteBuffer(data, frameMetadata.getWidth(), frameMetadata.getHeight(), frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_YV12);
        detectInVisionImage(image, frameMetadata);

        return true;
    }

    private void detectInVisionImage(InputImage image, final FrameMetadata metadata) {
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                // Freed before the flag is cleared, while data still refers to
                                // this frame. Once cleared, the next accepted frame reassigns the
                                // field.
                                JniCommon.nativeFreeByteBuffer(data);
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, metadata);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                JniCommon.nativeFreeByteBuffer(data);
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });

        // Refuses further frames until one of the listeners clears the flag.
        shouldThrottle.set(true);
    }

}
