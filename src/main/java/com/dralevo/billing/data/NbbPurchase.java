/*
 * Room entity for one stored purchase row in the purchases table, plus a converter from Play
 * Billing Purchase objects.
 */
package com.dralevo.billing.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Entity(tableName = "purchases")
public class NbbPurchase {

    /**
     * While it is 0, Room treats the key as unset on insert and assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int primaryKey = 0;

    public String sku;

    public String purchaseToken;

    /**
     * A null list gives an empty list; otherwise each Purchase yields one row holding only its
     * first SKU and its token.
     */
    public static List<NbbPurchase> fromList(final List<Purchase> purchaseList) {
        List<NbbPurchase> nbbPurchaseList = new ArrayList<>();
        if (purchaseList == null) {
            return new LinkedList<>();
        }
        for (Purchase purchase : purchaseList) {
            NbbPurchase nbbPurchase = new NbbPurchase();
            nbbPurchase.sku = purchase.getSkus().get(0);
            nbbPurchase.purchaseToken = purchase.getPurchaseToken();
            nbbPurchaseList.add(nbbPurchase);
        }
        return nbbPurchaseList;
    }

}
