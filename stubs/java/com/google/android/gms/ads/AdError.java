// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); this ad service never fills:
// every ad load reports a "No fill" failure (code 3) on the main looper.
package com.google.android.gms.ads;

/**
 * An error reported by the ad service.
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
