/*
 * Loads the native library in a static initializer and exposes its functions as static native
 * methods; init and charToByteArray hold the only Java logic. If the library fails to load, the
 * process exits, so none of these methods runs without the library. init sets log visibility, runs
 * the native initialization with the device SDK level, logs the result, and starts a background
 * thread that resolves the app-specific top directory without waiting for it.
 */
package com.dralevo.core;

import android.content.Context;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.dralevo.log.BZLogUtil;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbFileUtils;

public class Core {

    static {
        try {
            System.loadLibrary("dralevo");
        } catch (UnsatisfiedLinkError | MissingLibraryException e) {
            // Either failure ends the process at once, before any native method can be called.
            System.exit(0);
        }
    }

    public static int init(Context context, boolean isDebug) {
        BZLogUtil.setShowLog(isDebug);
        int result = initNative(context, isDebug, android.os.Build.VERSION.SDK_INT);
        NbbLog.i("DraleVo", result + "");

        // init returns before this thread finishes, so callers cannot rely on the directory lookup
        // having completed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NbbFileUtils.getAppSpecificTopDir(context);
            }
        }).start();
        return result;
    }

    /**
     * Each char is cut to its low 8 bits, so 'A' (0x41) gives 0x41 and U+0141 also gives 0x41; the
     * output is always as long as the input.
     */
    public static byte[] charToByteArray(char[] x) {
        byte[] bs = new byte[x.length];
        for (int i = 0; i < x.length; i++) {
            bs[i] = (byte) x[i];
        }
        return bs;
    }

    /**
     * Only init calls this, and it passes the running SDK level as the last argument.
     */
    private static native int initNative(Context context, boolean isDebug, int skdVersionCode);
    public static native String test(String value1);
    public static native byte[] nbbHash(byte[] value);
    public static native byte[] nbbHashWithSeed(byte[] value, long seed);
    public static native byte[] byte2hex(byte[] value);
    public static native byte[] hex2byte(byte[] value);
    public static native String s3(String key, String s2);
    public static native String re(int type);
    public static native String getBillingKey();

    public static native byte[] encrypt(byte[] value);
    public static native byte[] decrypt(byte[] value);
    public static native byte[] encrypt2(byte[] value);
    public static native byte[] decrypt2(byte[] value);
    public static native byte[] encrypt3(byte[] value);
    public static native byte[] decrypt3(byte[] value);
    public static native byte[] w(String value1, String value2);
    public static native String m(String value1, String value2);
    public static native byte CRC8(byte[] bytes);
    public static native short CRC16(byte[] bytes);
    public static native long CRC64(byte[] bytes);
    public static native int CRC32(byte[] bytes);


    public static native byte[] decryptFile(String keyStr);
    public static native byte[] decryptFile2(String keyStr);
    public static native byte[] decryptFile3(String keyStr);

}
