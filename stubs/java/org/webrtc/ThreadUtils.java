// Stand-in for WebRTC's ThreadUtils: run on a handler's thread and wait, and wait on a latch, ignoring interrupts.
package org.webrtc;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    /** Runs the runnable on the handler's thread, ahead of what is queued there, and waits for it. */
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runner) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runner.run();
            return;
        }
        final RuntimeException[] thrown = new RuntimeException[1];
        final CountDownLatch done = new CountDownLatch(1);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.run();
                } catch (RuntimeException e) {
                    thrown[0] = e;
                }
                done.countDown();
            }
        });
        awaitUninterruptibly(done);
        if (thrown[0] != null) {
            throw new RuntimeException(thrown[0]);
        }
    }

    public static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
