/*
 * Thin single-instance facade over NbbBillingDataSource. Its LiveData field is the data source's
 * own object, and updatePurchasesInDb forwards the list unchanged, so writes still run
 * asynchronously on the data source's executor.
 */
package com.dralevo.billing.data;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

public class NbbBillingRepository {

    public LiveData<List<NbbPurchase>> nbbPurchasesLiveData;

    private final NbbBillingDataSource billingDataSource;

    private static NbbBillingRepository INSTANCE;

    public static NbbBillingRepository getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NbbBillingRepository(context);
        }
        return INSTANCE;
    }

    private NbbBillingRepository(Context context) {
        billingDataSource = NbbBillingDataSource.getInstance(context);
        nbbPurchasesLiveData = billingDataSource.nbbPurchases;
    }

    public void updatePurchasesInDb(final List<NbbPurchase> purchases) {
        billingDataSource.updatePurchasesInDb(purchases);
    }

}
