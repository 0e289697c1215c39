/*
 * Owns the locally stored purchases. It exposes the DAO's purchase list as LiveData and replaces
 * the table's contents off the calling thread. Every write goes through one shared single-thread
 * executor, so replacements run one at a time in submission order.
 */
package com.dralevo.billing.data;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NbbBillingDataSource {

    private final static Executor executor = Executors.newSingleThreadExecutor();

    public LiveData<List<NbbPurchase>> nbbPurchases;

    private static volatile NbbBillingDataSource INSTANCE = null;

    private final PurchaseDatabase purchaseDatabase;

    public static NbbBillingDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (NbbBillingDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NbbBillingDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    public void updatePurchasesInDb(final List<NbbPurchase> purchases) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Deleting and inserting in one transaction means a failed insert rolls back the
                // delete, and no reader sees the table empty between the two steps.
                purchaseDatabase.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        // clean the table, then store only the given purchases
                        purchaseDatabase.purchaseStatusDao().deleteAll();
                        purchaseDatabase.purchaseStatusDao().insertAll(purchases);
                    }
                });
            }
        });
    }

    private NbbBillingDataSource(Context context) {
        purchaseDatabase = PurchaseDatabase.getInstance(context);
        nbbPurchases = purchaseDatabase.purchaseStatusDao().getAll();
    }

    public void deleteLocalUserData() {
        // Passing an empty list leaves the table empty, through the same queued path as any other
        // update.
        updatePurchasesInDb(new ArrayList<>());
    }

}
