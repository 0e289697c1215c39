package com.dralevo.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.dralevo.log.NbbLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Standard banner placed in a caller's container.
 */
public class NbbBannerAd {

    /**
     * Creates a banner for the ad unit, adds it to the container and starts loading it. The
     * returned AdView belongs to the caller, which owns its lifecycle.
     */
    public static AdView newInstance(Context context, String adUnitId, ViewGroup container) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                NbbLog.i("Banner ad failed to load: " + loadAdError.getCode() + " " + loadAdError.getMessage());
            }
        });

        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
