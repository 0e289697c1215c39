// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); this ad service never fills:
// every ad load reports a "No fill" failure (code 3) on the main looper.
package com.google.android.gms.ads;

/**
 * Receives the events of a shown full-screen ad. Callbacks not overridden do nothing.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
