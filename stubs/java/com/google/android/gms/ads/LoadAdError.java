// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); this ad service never fills:
// every ad load reports a "No fill" failure (code 3) on the main looper.
package com.google.android.gms.ads;

/**
 * The error passed to load callbacks when an ad could not be loaded.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
