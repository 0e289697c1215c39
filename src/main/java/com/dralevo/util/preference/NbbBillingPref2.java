/*
 * Stores a purchased flag per SKU in a private preferences file, behind a double-checked lazy
 * singleton. A SKU that was never written reads as not purchased. setPurchased writes through
 * apply(), so the new value is readable at once.
 */
package com.dralevo.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class NbbBillingPref2 {

    private static volatile NbbBillingPref2 _instance;

    private final SharedPreferences pref;

    private static final Object LOCK = new Object();

    public static NbbBillingPref2 getInstance(Context context) {
        if (_instance == null) {
            synchronized (LOCK) {
                if (_instance == null) _instance = new NbbBillingPref2(context);
            }
        }
        return _instance;
    }

    private NbbBillingPref2(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("nbb_billing_prefs", Context.MODE_PRIVATE);
    }

    public boolean getIsPurchased(String sku) {
        return pref.getBoolean(sku, false);
    }

    public void setPurchased(String sku, boolean isPurchased) {
        pref.edit().putBoolean(sku, isPurchased).apply();
    }

}
