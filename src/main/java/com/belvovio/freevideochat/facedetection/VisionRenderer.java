/*
 * Receives WebRTC video frames as a sink and feeds them to face detection and blurring, keeping
 * only the newest waiting frame. onFrame retains each frame and posts it to the render thread,
 * which converts it to I420 and puts it in the one-slot FrameProcessingRunnable. That worker
 * thread takes one frame at a time and hands it to the face processor and, when accepted, to the
 * blur processor. Each hop retains a buffer before handing it on, and the receiver releases it.
 * release() tears everything down on the render thread and blocks until that is done.
 */
package com.belvovio.freevideochat.facedetection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglBase;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;

public class VisionRenderer implements VideoSink {
    public static final String TAG = "VisionRenderer";

    public EglBase eglBase;
    public final Handler renderThreadHandler;
    public final HandlerThread renderThread;
    public YuvConverter yuvConverter;
    public VisionImageProcessor frameProcessor;
    public BlurImageProcessor blurImageProcessor;
    public Thread processingThread;
    public FrameProcessingRunnable processingRunnable;
    /**
     * The worker holds it while calling the processors, and release() holds it around the blur
     * release, so the two never overlap.
     */
    public final Object processorLock = new Object();
    /**
     * Atomic because any caller thread can set it while the worker reads it; when false, only the
     * very first frame is blurred.
     */
    public AtomicBoolean generateBlurredImg = new AtomicBoolean(true);

    /**
     * The two maxFps arguments are passed on to the processors, so 0 disables that processor's
     * interval.
     */
    public VisionRenderer(final EglBase.Context eglContext, FaceDetectionProcessor.FaceDetectionEvents faceDetectionEvents, long faceDetectionMaxFps, BlurImageProcessor.BlurImageEvents blurImageEvents, long blurMaxFps, Context context) {
        renderThread = new HandlerThread("VisionRenderer");
        renderThread.start();

        renderThreadHandler = new Handler(renderThread.getLooper());
        processingRunnable = new FrameProcessingRunnable();
        processingThread = new Thread(processingRunnable);
        processingRunnable.setActive(true);
        processingThread.start();

        frameProcessor = new FaceDetectionProcessor(faceDetectionEvents, faceDetectionMaxFps, context);
        blurImageProcessor = new BlurImageProcessor(blurImageEvents, blurMaxFps);

        // Blocks until EGL and the YuvConverter are set up on the render thread, so they belong to
        // that thread and exist before release() uses them.
        ThreadUtils.invokeAtFrontUninterruptibly(renderThreadHandler, new Runnable() {
            @Override
            public void run() {

                eglBase = EglBase.create(eglContext, EglBase.CONFIG_PIXEL_BUFFER);
                eglBase.createDummyPbufferSurface();
                eglBase.makeCurrent();

                yuvConverter = new YuvConverter();
            }
        });
    }

    @Override
    public void onFrame(final VideoFrame videoFrame) {
        // The frame outlives this call, so it stays retained until the render thread has converted
        // it; toI420() returns a buffer of its own, which is why the frame can be released right
        // after.
        videoFrame.retain();
        renderThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final VideoFrame.I420Buffer i420Buffer = videoFrame.getBuffer().toI420();
                videoFrame.release();

                processingRunnable.setNextFrame(i420Buffer, i420Buffer.getWidth(), i420Buffer.getHeight(), videoFrame.getRotation());
            }
        });
    }

    public void generateBlurredImages(boolean enable){
        generateBlurredImg.set(enable);
    }

    public class FrameProcessingRunnable implements Runnable {

        public VideoFrame.I420Buffer pendingFrameData;
        public boolean active = true;
        public int width, height;
        public int rotation;
        public boolean hasFirstBlurredImgGenerated = false;
        public final Object lock = new Object();

        FrameProcessingRunnable(){

        }

        /**
         * One-slot hand-off: a frame the worker has not yet taken is released and replaced, so
         * under load older frames are dropped and the worker always gets the latest.
         */
        public void setNextFrame(VideoFrame.I420Buffer data, int width, int height, int rotation) {
            synchronized (lock) {
                if (pendingFrameData != null) {
                    pendingFrameData.release();
                    pendingFrameData = null;
                }
                this.pendingFrameData = data;
                this.width = width;
                this.height = height;
                this.rotation = rotation;

                // Notify the processor thread if it is waiting on the next frame (see below).
                lock.notifyAll();
            }
        }

        /**
         * Setting false wakes a waiting worker so it can stop the detector and leave its loop.
         */
        public void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            VideoFrame.I420Buffer data;
            while (true) {
                synchronized (lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            // Wait for the next frame to be received, since we
                            // don't have it yet.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    // Checked before a frame is taken, so once inactive, a pending frame is
                    // released instead of processed.
                    if (!active) {
                        // Stop the frame processor, release a waiting frame and leave the loop.
                        frameProcessor.stop();
                        if (pendingFrameData != null) {
                            pendingFrameData.release();
                            pendingFrameData = null;
                        }
                        break;
                    }

                    // Clearing the slot under the lock moves this reference to the worker, so
                    // setNextFrame() cannot release it.
                    data = pendingFrameData;
                    pendingFrameData = null;
                }

                try {
                    synchronized (processorLock) {
                        // Each process() releases the buffer it is given, so every call gets a
                        // reference of its own, and the worker's own is released below.
                        // The very first frame is blurred regardless of face detection or
                        // generateBlurredImg, so a blurred image is available early.
                        if(!hasFirstBlurredImgGenerated) {
                            hasFirstBlurredImgGenerated = true;
                            // Reference count on the first frame: 1 from toI420(), 2 here and 3
                            // before face detection; each process() call drops its own reference,
                            // and the release at the bottom drops the worker's.
                            data.retain();
                            blurImageProcessor.process(data, new FrameMetadata.Builder().setWidth(width).setHeight(height).setRotation(rotation).build());
                        }

                        //blurImageProcessor generates bitmaps only for the frames
                        //that frameProcessor.process() accepted.
                        data.retain();
                        // process() returns false while a detection is still running or the
                        // interval has not passed, so after the first frame, blurring never runs
                        // more often than accepted detections.
                        if(frameProcessor.process(data, new FrameMetadata.Builder().setWidth(width).setHeight(height).setRotation(rotation).build())){
                            if(generateBlurredImg.get()) {
                                data.retain();
                                blurImageProcessor.process(data, new FrameMetadata.Builder().setWidth(width).setHeight(height).setRotation(rotation).build());
                            }
                        }
                    }
                }
                catch (Exception e){
                    // An exception skips only the rest of this frame: the buffer is still released
                    // and the loop goes on.
                    e.printStackTrace();
                }
                data.release();
            }
        }
    }

    /**
     * Must not be called on the render thread itself, since it waits for a runnable queued there.
     */
    public void release(){
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        renderThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                yuvConverter.release();
                eglBase.release();
                // quit() lets this runnable finish, and the EGL objects are released on the thread
                // that created them.
                renderThread.quit();

                // Wakes the worker so it stops the face detector and leaves the loop after its
                // current frame.
                processingRunnable.setActive(false);

                // Waits for a frame the worker is processing, so the blur is not released under it.
                synchronized (processorLock) {
                    blurImageProcessor.release();
                }

                countDownLatch.countDown();
            }
        });

        ThreadUtils.awaitUninterruptibly(countDownLatch);
    }
}
