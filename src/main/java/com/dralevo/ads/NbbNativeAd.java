package com.dralevo.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.HashMap;
import java.util.Map;

/**
 * One native ad per ad unit id, shared by every screen that asks for that id. The caller loads it
 * and, on success, shows it in a container of its own.
 */
public class NbbNativeAd {

    private static final Map<String, NbbNativeAd> _instances = new HashMap<>();

    private final Context _context;
    private final String _adUnitId;

    private NativeAd _nativeAd;

    /**
     * Destroys the loaded ad when the owner is destroyed.
     */
    public final LifecycleObserver lifecycleObserver = (LifecycleEventObserver) (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroyAd();
        }
    };

    /**
     * Later calls for the same id return the first instance.
     */
    public static synchronized NbbNativeAd getInstance(Context context, String id) {
        NbbNativeAd instance = _instances.get(id);
        if (instance == null) {
            instance = new NbbNativeAd(context, id);
            _instances.put(id, instance);
        }
        return instance;
    }

    private NbbNativeAd(Context context, String adUnitId) {
        this._context = context.getApplicationContext();
        this._adUnitId = adUnitId;
    }

    private void destroyAd() {
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }
    }

    /**
     * The result is true once an ad is loaded, false when loading failed or for a premium member.
     * With forceReload a new ad is requested even if one is loaded; the loaded one is kept until
     * the new one arrives. Without it a loaded ad is reused.
     */
    public LiveData<Boolean> loadAd(boolean forceReload) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (NbbBilling.getInstance(_context).isPremiumSubsPurchased()) {
            destroyAd();
            result.setValue(false);
            return result;
        }

        if (!forceReload && _nativeAd != null) {
            result.setValue(true);
            return result;
        }

        AdLoader adLoader = new AdLoader.Builder(_context, _adUnitId)
                .forNativeAd(nativeAd -> {
                    destroyAd();
                    _nativeAd = nativeAd;
                    result.setValue(true);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        NbbLog.i("Native ad failed to load: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                        result.setValue(false);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        return result;
    }

    /**
     * Replaces the container's content with a view of the loaded ad (headline, body, call to
     * action) and makes the container visible. Does nothing when no ad is loaded.
     */
    public void showAd(ViewGroup container) {
        if (_nativeAd == null) return;

        Context context = container.getContext();
        NativeAdView adView = new NativeAdView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView headlineView = new TextView(context);
        headlineView.setText(_nativeAd.getHeadline());
        content.addView(headlineView);
        adView.setHeadlineView(headlineView);

        // Body and call to action are optional assets of a native ad.
        if (_nativeAd.getBody() != null) {
            TextView bodyView = new TextView(context);
            bodyView.setText(_nativeAd.getBody());
            content.addView(bodyView);
            adView.setBodyView(bodyView);
        }

        if (_nativeAd.getCallToAction() != null) {
            Button callToActionView = new Button(context);
            callToActionView.setText(_nativeAd.getCallToAction());
            content.addView(callToActionView);
            adView.setCallToActionView(callToActionView);
        }

        adView.addView(content);
        adView.setNativeAd(_nativeAd);

        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }
}
