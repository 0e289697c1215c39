// Stand-in for WebRTC's ThreadUtils: only face detection (switched off) uses it, so it runs and waits for nothing.
package org.webrtc;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runner) {
    }

    public static void awaitUninterruptibly(CountDownLatch latch) {
    }
}
