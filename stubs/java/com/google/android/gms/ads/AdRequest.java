// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); this ad service never fills:
// every ad load reports a "No fill" failure (code 3) on the main looper.
package com.google.android.gms.ads;

/**
 * Parameters of one ad request. The stand-in takes none.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
