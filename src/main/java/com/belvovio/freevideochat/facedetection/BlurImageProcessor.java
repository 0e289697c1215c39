package com.belvovio.freevideochat.facedetection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.JniCommon;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

/**
 * Produces blurred bitmaps of camera frames on its own HandlerThread. Only one frame is worked on
 * at a time, and frames that arrive meanwhile are dropped.
 */
public class BlurImageProcessor {
    public static final String TAG = "BlurImageProcessor";
    public final HandlerThread processingThread;
    public final Handler processingThreadHandler;
    public final AtomicBoolean shouldThrottle = new AtomicBoolean(false);
    public final long TIME_BETWEEN_FRAMES;

    public long lastFrameTime = 0;
    public BlurImageEvents events;

    public interface BlurImageEvents {
        void onBlurImageReady(Bitmap bitmap);
    }

    /**
     * A maxFps of 0 turns the time limit off. Otherwise frames closer together than 1000/maxFps ms
     * are dropped, e.g. maxFps 5 gives 200 ms, and integer division makes maxFps 3 give 333.
     */
    public BlurImageProcessor(BlurImageEvents events, long maxFps) {
        this.events = events;

        processingThread = new HandlerThread("BlurImageProcessor");
        processingThread.start();
        processingThreadHandler = new Handler(processingThread.getLooper());

        if(maxFps != 0)
            TIME_BETWEEN_FRAMES = 1000/maxFps;
        else
            TIME_BETWEEN_FRAMES = 0;
    }

    /**
     * Runs on the processing thread. Packs the I420 planes as NV21 into one native buffer of
     * width*height*3/2 bytes: a full Y plane plus the quarter-size V and U planes interleaved,
     * e.g. 640x480 gives 460800. The frame's buffer is released once it is copied.
     */
    public void createBitmap(final VideoFrame.I420Buffer i420Buffer, final FrameMetadata frameMetadata) {
        ByteBuffer data;
        data = JniCommon.nativeAllocateByteBuffer(i420Buffer.getHeight() * i420Buffer.getWidth() * 3 / 2);

        // NV12 with U and V swapped is NV21.
        YuvHelper.I420ToNV12(
                i420Buffer.getDataY(), i420Buffer.getStrideY(),
                i420Buffer.getDataV(), i420Buffer.getStrideV(),
                i420Buffer.getDataU(), i420Buffer.getStrideU(),
                data,
                i420Buffer.getWidth(), i420Buffer.getHeight()
        );
        i420Buffer.release();

        data.rewind();

        Bitmap bitmap = getBitmap(data, frameMetadata);
        // getBitmap copied the bytes out, so the native buffer is freed whether or not it decoded.
        JniCommon.nativeFreeByteBuffer(data);
        if(bitmap != null) {
            // Blurring needs the shared RenderScript context, so the frame is dropped here while
            // no instance exists.
            if(RendererStatic.instance == null){
                shouldThrottle.set(false);
                return;
            }

            final Allocation input = Allocation.createFromBitmap(RendererStatic.renderScript, bitmap);
            final Allocation output = Allocation.createTyped(RendererStatic.renderScript, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(RendererStatic.renderScript, Element.U8_4(RendererStatic.renderScript));
            // ScriptIntrinsicBlur accepts radii above 0 up to 25.
            script.setRadius(20);
            script.setInput(input);
            script.forEach(output);

            // The blurred pixels overwrite the decoded bitmap, so listeners receive that same
            // Bitmap object.
            output.copyTo(bitmap);
            input.destroy();
            output.destroy();
            script.destroy();

            if(events != null){
                events.onBlurImageReady(bitmap);
            }
        }

        // Cleared only after delivery (or once the frame is dropped), so process() accepts the
        // next frame only once this one has been handed over.
        shouldThrottle.set(false);
    }


    /**
     * Reads the bytes as NV21 at the metadata's size, encodes them to JPEG at quality 100, decodes
     * the result and rotates it by the metadata's rotation. Returns null if any step throws.
     */
    public static Bitmap getBitmap(ByteBuffer data, FrameMetadata frameMetadata) {
        data.rewind();

        // The limit spans the whole packed frame, so every plane is copied into bytes.
        int size= data.limit();
        byte[] bytes= new byte[size];
        data.get(bytes, 0, bytes.length);

        try {
            YuvImage yuvImage= new YuvImage(bytes, ImageFormat.NV21, frameMetadata.getWidth(), frameMetadata.getHeight(), null);

            ByteArrayOutputStream out= new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, frameMetadata.getWidth(), frameMetadata.getHeight()), 100, out);

            byte[] imageBytes= out.toByteArray();
            Bitmap bitmap= BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            out.close();

            return rotateBitmap(bitmap, frameMetadata.getRotation(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The rotation is applied before the mirror. The original is recycled when a new bitmap is
     * returned, so callers must use only the result.
     */
    private static Bitmap rotateBitmap(
            Bitmap original, int rotationDegrees, boolean flipX, boolean flipY) {
        Matrix matrix= new Matrix();

        // Rotate the image back to straight.
        matrix.postRotate(rotationDegrees);

        // Mirror the image along the X or Y axis.
        matrix.postScale(flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f);
        Bitmap rotatedBitmap=
                Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        // Recycle the old bitmap if it has changed.
        if (rotatedBitmap != original) {
            original.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * When the previous frame is still pending or the interval has not passed, the buffer is
     * released here and the frame dropped. lastFrameTime moves only when a frame passes the
     * interval check.
     */
    public void process(final VideoFrame.I420Buffer i420Buffer, final FrameMetadata frameMetadata) {
        if (shouldThrottle.get()) {
            i420Buffer.release();
            return;
        }

        if(TIME_BETWEEN_FRAMES != 0){
            long currentTime = System.currentTimeMillis();
            if(currentTime < lastFrameTime + TIME_BETWEEN_FRAMES) {
                i420Buffer.release();
                return;
            }
            lastFrameTime = currentTime;
        }

        // Set before posting, so frames arriving while this one waits in the queue are dropped
        // rather than queued behind it.
        shouldThrottle.set(true);

        processingThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                createBitmap(i420Buffer, frameMetadata);
            }
        });
    }

    /**
     * quitSafely() lets a frame that was already posted run, so its buffers are released, and then
     * ends the thread.
     */
    public void release(){
        processingThread.quitSafely();
    }

}
