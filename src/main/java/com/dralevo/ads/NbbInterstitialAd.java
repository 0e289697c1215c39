package com.dralevo.ads;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * One interstitial per ad unit id, shared by every screen that asks for that id. An ad is loaded
 * ahead of time while an observing screen is created or resumed, and is used once.
 */
public class NbbInterstitialAd {

    private static final Map<String, NbbInterstitialAd> _instances = new HashMap<>();

    private final Context _context;
    private final String _adUnitId;
    private final int _interval;

    // interval-based show requests since the last one that tried an ad
    private int _intervalCounter = 0;
    private InterstitialAd _interstitialAd;
    private boolean _isLoading = false;

    /**
     * Loads an ad when the owner is created or resumed, and drops the loaded ad when the owner is
     * destroyed.
     */
    public final LifecycleObserver lifecycleObserver = (LifecycleEventObserver) (source, event) -> {
        if (event == Lifecycle.Event.ON_CREATE || event == Lifecycle.Event.ON_RESUME) {
            loadAd();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            _interstitialAd = null;
        }
    };

    /**
     * The first call for an id fixes its interval. Later calls for the same id return that
     * instance and ignore their arguments.
     */
    public static synchronized NbbInterstitialAd getInstance(Context context, String id, int interval) {
        NbbInterstitialAd instance = _instances.get(id);
        if (instance == null) {
            instance = new NbbInterstitialAd(context, id, interval);
            _instances.put(id, instance);
        }
        return instance;
    }

    private NbbInterstitialAd(Context context, String adUnitId, int interval) {
        this._context = context.getApplicationContext();
        this._adUnitId = adUnitId;
        this._interval = interval;
    }

    private boolean isPremium() {
        return NbbBilling.getInstance(_context).isPremiumSubsPurchased();
    }

    private void loadAd() {
        if (_interstitialAd != null || _isLoading || isPremium()) return;

        _isLoading = true;
        InterstitialAd.load(_context, _adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                _isLoading = false;
                _interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                _isLoading = false;
                _interstitialAd = null;
                NbbLog.i("Interstitial ad failed to load: " + loadAdError.getCode() + " " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Shows the loaded ad. The result is true once a shown ad has been dismissed, and false when
     * no ad is shown: premium member, skipped by the interval, nothing loaded, or the ad failed to
     * show. With shouldBasedOnInterval, only every interval-th such request tries an ad; other
     * requests always try.
     */
    public LiveData<Boolean> showAd(Activity activity, boolean shouldBasedOnInterval) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (isPremium()) {
            result.setValue(false);
            return result;
        }

        if (shouldBasedOnInterval) {
            _intervalCounter++;
            if (_intervalCounter < _interval) {
                result.setValue(false);
                return result;
            }
            _intervalCounter = 0;
        }

        InterstitialAd ad = _interstitialAd;
        if (ad == null) {
            result.setValue(false);
            return result;
        }

        // An interstitial shows only once, so the next request needs a newly loaded one.
        _interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                result.setValue(true);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                NbbLog.i("Interstitial ad failed to show: " + adError.getCode() + " " + adError.getMessage());
                result.setValue(false);
            }
        });
        ad.show(activity);
        return result;
    }
}
